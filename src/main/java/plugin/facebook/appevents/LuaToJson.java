package plugin.facebook.appevents;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 This class creates JSON objects from JSON-formatted strings passed from Lua
 @see org.json.JSONObject
 */
public class LuaToJson {

    /**
     Creates a JSONObject instance from a JSON-formatted string on the Lua stack.
     @param luaState The Lua state that keeps the string value
     @param arg The stack index of the string to be converted to a JSONObject
     @return A JSONObject created from the string
     @throws LuaRuntimeException if the string is not valid JSON
     @see org.json.JSONObject
     */
    public static JSONObject convertTableFromString(LuaState luaState, int arg) {

        try {
            // checkString raises a Lua error for a non-string argument, so the JSON parse only
            // ever sees a string.
            return new JSONObject(luaState.checkString(arg));
        } catch ( JSONException e ) {
            // Wrapping the parse error reports bad JSON to the Lua caller as a Lua error that
            // keeps the cause.
            throw new LuaRuntimeException("Unable to create JSONObject from string", e);
        }

    }

    /**
     Creates a JSONObject instance from a JSON-formatted string on the Lua stack.
     If the arg element is nil or none, it returns null.
     @param luaState The Lua state that keeps the string value
     @param arg The stack index of the string to be converted to a JSONObject
     @return A JSONObject created from the string. 'Null' if the index is none or nil
     @see org.json.JSONObject
     */
    public static JSONObject convertTableFromStringOptional(LuaState luaState, int arg) {

        // nil or a missing argument gives null; any other value must be valid JSON text or the
        // call raises a Lua error.
        if( !luaState.isNoneOrNil(arg) ) {

            //Accordingly to documentation, should receive a string
            return convertTableFromString(luaState, arg);
        }

        return null;
    }

}
