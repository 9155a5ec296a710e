-- The game's main Lua file for the simulated device: bash run.sh examples/main.lua

print("cache cleared: " .. tostring(TPNFunctions.clearCachedData()))
print("rooted: " .. tostring(TPNRootCheck.isRooted()))

-- Posted when their alarms fire; the second as a summary of both.
TPNNativeLocalNotifications.scheduleNotification(5, {alert = "Feed the dog"})
TPNNativeLocalNotifications.scheduleNotification(60, {alert = "Walk the dog", iconColor = {1, 0.5, 0, 1},
    led = {timeOn = 500, timeOff = 500}, useLargeIcon = true})

local progress = require("plugin.dialogue.progressbar")
progress.setActivityIndicator(true)

-- Parse, against the local backend that run.sh starts.
local parse = require("plugin.parse")
parse.init("virtualpet", "virtualpet-client-key")
local score = parse.Object.new("GameScore")
score:set("score", 10)
score:save(nil, {success = function(saved) print("score saved: " .. saved:get("objectId")) end,
    error = function(e) print("score not saved: " .. e.message) end})
parse.Cloud.run("hello", {name = "Rex"}, {success = function(result) print("cloud: " .. result) end})
