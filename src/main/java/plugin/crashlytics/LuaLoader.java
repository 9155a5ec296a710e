package plugin.crashlytics;

import android.content.Context;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import io.fabric.sdk.android.Fabric;

/**
 This class implements the Corona plugin.
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class LuaLoader implements JavaFunction {

    /**
     Defines the Lua static library function names and registers them under the given library name.
     @param luaState The Lua state that the Lua function arguments and results are kept on. Cannot be null.
     @return Returns 1 on success.
     */
    @Override
    public int invoke(LuaState luaState) {
        //noinspection rawtypes
        NamedJavaFunction[] customInits = {
                new initFunction(),
                new logFunction(),
                new setStringFunction(),
                new setBoolFunction(),
                new setFloatFunction(),
                new setIntFunction(),
                new setUserIdentifierFunction(),
                new setUserNameFunction(),
                new setUserEmailFunction(),

                new logLuaExceptionFunction(),
        };

        // The library name comes from the first argument that "require" passes to the loader.
        String libName = luaState.toString(1);
        luaState.register(libName, customInits);
        // Returning 1 leaves the registered library table on the stack as the module value.
        return 1;
    }

    /**
     Generates an Exception from Lua error message and stack trace, so it can be sent to Crashlytics analytics.
     */
    @SuppressWarnings("rawtypes")
    private class logLuaExceptionFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "logLuaException";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {

            // Both arguments must be strings; checkString raises a Lua error otherwise, before any
            // exception is built.
            String message = luaState.checkString(1);
            // The second argument is the JSON trace text; invalid JSON gives an error with an
            // empty stack trace, not a failure.
            String stackTrace = luaState.checkString(2);
            LuaError luaException = new LuaError(message, stackTrace);

            // The error is logged as a non-fatal exception; the app keeps running and nothing is
            // returned to Lua.
            Crashlytics.logException(luaException);
            return 0;
        }
    }

    /**
     Stores a String identifying the user e-mail with all future crash reports.
     */
    @SuppressWarnings("rawtypes")
    private class setUserEmailFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "setUserEmail";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            // A non-string argument raises a Lua error and the stored e-mail is left unchanged.
            Crashlytics.setUserEmail(luaState.checkString(1));
            return 0;
        }
    }

    /**
     Stores a String identifying the user name with all future crash reports.
     */
    @SuppressWarnings("rawtypes")
    private class setUserNameFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "setUserName";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            Crashlytics.setUserName(luaState.checkString(1));
            return 0;
        }
    }

    /**
     Stores a String identifying the user id with all future crash reports.
     */
    @SuppressWarnings("rawtypes")
    private class setUserIdentifierFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "setUserIdentifier";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            Crashlytics.setUserIdentifier(luaState.checkString(1));
            return 0;
        }
    }

    /**
     Stores an int (32 bits) associated with a String key
     */
    @SuppressWarnings("rawtypes")
    private class setIntFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "setInt";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            String key = luaState.checkString(1); //Key
            // checkInteger rejects values that are not numbers; the result is a 32-bit Java int.
            int value = luaState.checkInteger(2); //Integer
            Crashlytics.setInt(key, value);
            return 0;
        }
    }

    /**
     Stores a float (32 bits) associated with a String key
     */
    @SuppressWarnings("rawtypes")
    private class setFloatFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "setFloat";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            String key = luaState.checkString(1); //Key
            // Lua numbers are doubles, so narrowing to float loses precision past about 7
            // significant digits; 0.1 is stored as 0.100000001.
            float value = (float)luaState.checkNumber(2); //Float
            Crashlytics.setFloat(key, value);
            return 0;
        }
    }

    /**
     Stores a boolean associated with a String key
     */
    @SuppressWarnings("rawtypes")
    private class setBoolFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "setBool";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            String key = luaState.checkString(1); //Key
            // checkBoolean requires a real boolean; nil or a number raises a Lua error instead of
            // coercing.
            boolean value = luaState.checkBoolean(2); //Boolean
            Crashlytics.setBool(key, value);
            return 0;
        }
    }

    /**
     Stores a String on Crashlytics repository
     */
    @SuppressWarnings("rawtypes")
    private class setStringFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "setString";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            String key = luaState.checkString(1); //Key
            String value = luaState.checkString(2); //Value
            Crashlytics.setString(key, value);
            return 0;
        }
    }

    /**
     Adds a log message on the Crashlytics repository
     */
    @SuppressWarnings("rawtypes")
    private class logFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "log";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            String msg = luaState.checkString(1);
            // Every message is logged at DEBUG level under the "Corona" tag.
            Crashlytics.log(Log.DEBUG, "Corona", msg);
            return 0;
        }
    }

    /**
     Inits the Lua Plugin and connect this plugin with Crashlytics
     */
    @SuppressWarnings("rawtypes")
    private class initFunction implements NamedJavaFunction {

        /**
         Gets the name of the Lua function as it is called from Lua scripts. Cannot return null.
         */
        @Override
        public String getName() {
            return "init";
        }

        /**
         Called whenever this function was invoked from the running Lua scripts.
         @param luaState The Lua state that the Lua function arguments are kept on. Cannot be null.
         @return Returns the number of values on the given 'luaState' stack to be returned to Lua.
         */

        @Override
        public int invoke(LuaState luaState) {
            // The Corona activity is used as the Fabric context, so init must run while that
            // activity exists.
            Context _context = CoronaEnvironment.getCoronaActivity();
            // The other functions call Crashlytics directly and expect this call to have run
            // first.
            Fabric.with(new Fabric.Builder(_context).kits(new Crashlytics()).build());
            return 0;
        }
    }
}
