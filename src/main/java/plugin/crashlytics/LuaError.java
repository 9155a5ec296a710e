package plugin.crashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Throwable to proxy Lua error messages through Crashlytics SDK.
 */
class LuaError extends Throwable {

    private String message;
    private StackTraceElement[] stackTrace;

    /**
     @param message the actual Lua error message
     @param stackTraceJson a serialized JSON array of objects with the following fields: {"location", "file", "line"}
     */
    public LuaError(String message, String stackTraceJson) {
        this.message = message;
        // A malformed or non-array JSON string yields an empty trace rather than an exception, so
        // a bad trace never blocks reporting the message.
        stackTrace = generateStackTrace(safeToJSONArray(stackTraceJson));
    }

    /**
     Assembles a StackTraceElement by iterating over the items in the given 'stackTraceArray'.
     */
    private StackTraceElement[] generateStackTrace(JSONArray stackTraceArray) {
        int count = stackTraceArray.length();
        StackTraceElement[] stackTraceElements = new StackTraceElement[count];
        // One bad entry only replaces its own slot with an "Unknown" frame; the array length
        // always equals the JSON array length, so no slot is left null.
        for (int i = 0; i < count; i++) {
            try {
                JSONObject fileEntry = stackTraceArray.getJSONObject(i);
                String function = fileEntry.getString("location");
                String fileName = fileEntry.getString("file");
                int lineNumber = fileEntry.getInt("line");
                // "Lua" fills the declaring-class slot so Crashlytics groups these frames apart
                // from Java frames.
                stackTraceElements[i] = new StackTraceElement("Lua", function, fileName, lineNumber);
            } catch (JSONException exception) {
                exception.printStackTrace();
                stackTraceElements[i] = new StackTraceElement("Unknown", "", "", 0);
            }
        }
        return stackTraceElements;
    }

    /**
     Utility which converts the given JSON-formatted String to a JSONArray instance.
     @return Returns a JSONArray instance of the given string. Returns an empty one if it fails.
     */
    private static JSONArray safeToJSONArray(String jsonString) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException exception) {
            exception.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    @Override
    public String getLocalizedMessage() {
        return message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        // The stored trace is returned as is, without a copy, so a caller that changes the array
        // changes this error's trace.
        return stackTrace;
    }
}
