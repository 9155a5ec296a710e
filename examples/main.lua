-- The game's main Lua file for the simulated device: bash run.sh examples/main.lua

print("cache cleared: " .. tostring(TPNFunctions.clearCachedData()))
print("rooted: " .. tostring(TPNRootCheck.isRooted()))

-- Posted when their alarms fire; the second as a summary of both.
TPNNativeLocalNotifications.scheduleNotification(5, {alert = "Feed the dog"})
TPNNativeLocalNotifications.scheduleNotification(60, {alert = "Walk the dog", iconColor = {1, 0.5, 0, 1},
    led = {timeOn = 500, timeOff = 500}, useLargeIcon = true})

local progress = require("plugin.dialogue.progressbar")
progress.setActivityIndicator(true)

print("advertising id: " .. tostring(TPNNativeInfo.getAdvertisingId()))
Runtime:addEventListener("notification", function(event)
    if event.type == "remoteRegistration" then print("push token: " .. event.token) end
end)

-- Hits are written to the log when the dispatch period (10 s from newTracker) has elapsed.
TPNGoogleAnalytics.newTracker("UA-000000-1")
TPNGoogleAnalytics.setScreenName("Home")
TPNGoogleAnalytics.sendEventHit("dog", "feed", "bone", 1)

TPNGooglePlus.init("br.com.draderex.myvirtualdog")
TPNGooglePlus.createPlusOneButton(10, 20, 0, 1)

local crashlytics = require("plugin.crashlytics")
crashlytics.init()
crashlytics.setString("dog", "Rex")

local appevents = require("plugin.facebook.appevents")
appevents.init()
appevents.track("level", '{"n": 2}')
appevents.fetchDeferredAppLink(function(link) print("deferred link: " .. tostring(link and link.original)) end)

local omniata = require("plugin.omniata")
omniata.init("api-key", "user-1", "org")
omniata.setChannelCallback(function(messages) print("channel 7: " .. tostring(messages)) end)
omniata.channel(7)

-- Ads from the test networks: an AdMob banner stays on the overlay; a Chartboost interstitial
-- cached before init is shown once loaded, then closed.
local adx = _G[TPNAdXFactory.new()]
adx.init("banner-unit", "interstitial-unit")
adx.showBanner(0, 0, "phone")
TPNChartboost.registerInterstitialLoadedCallback(function(loaded, location)
    print("chartboost loaded: " .. tostring(loaded) .. " " .. tostring(location))
    TPNChartboost.showInterstitial(location)
end)
TPNChartboost.registerInterstitialClosedCallback(function() print("chartboost closed") end)
TPNChartboost.cacheInterstitial("Home")
TPNChartboost.init("app-id", "app-signature")

local leadbolt = require("plugin.leadbolt")
leadbolt.init{listener = function(event) print("leadbolt: " .. event.type .. " " .. event.phase) end}
leadbolt.startSession("app-fireworks-id")
leadbolt.loadModule("inapp")

-- Parse, against the local backend that run.sh starts.
local parse = require("plugin.parse")
parse.init("virtualpet", "virtualpet-client-key")
local score = parse.Object.new("GameScore")
score:set("score", 10)
score:save(nil, {success = function(saved) print("score saved: " .. saved:get("objectId")) end,
    error = function(e) print("score not saved: " .. e.message) end})
parse.Cloud.run("hello", {name = "Rex"}, {success = function(result) print("cloud: " .. result) end})
