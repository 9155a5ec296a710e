package plugin.parse;

import com.naef.jnlua.LuaState;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers between Lua values and Parse SDK objects.
 */
public class Util {
    /**
     * A callback that hands the fetched object, or the error first, to the callback table.
     */
    public static GetCallback<ParseObject> createGetCallback(
            final TaskDispatcher taskDispatcher, final CallbackTable callbacks) {

        return new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // The error goes first, and both are passed even when one is null.
                callbacks.callCallback(taskDispatcher, e, parseObject);
            }
        };
    }

    /** The Parse SDK object of a wrapper; any other value as it is. */
    public static java.lang.Object unWrapObject(java.lang.Object object) {
        // Values that are not wrapped, null included, come back unchanged.
        return object instanceof Wrapped ? ((Wrapped) object).unwrap() : object;
    }

    /** The Lua table at index as a map for Parse, wrapped values unwrapped. */
    public Map<String, java.lang.Object> toMap(LuaState luaState, int index) {
        Map<String, java.lang.Object> map = new HashMap<String, java.lang.Object>();
        // CustomConverter.toMap reads the Lua table; keys are kept and only the values are
        // unwrapped.
        for (Map.Entry<String, java.lang.Object> entry : CustomConverter.toMap(luaState, index).entrySet()) {
            map.put(entry.getKey(), unWrapObject(entry.getValue()));
        }
        return map;
    }
}
