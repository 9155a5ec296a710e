/*
 * Bridges values between Lua and Java for the Parse plugin by sitting in front of the converter
 * that was installed before it. Going to Lua, Parse SDK objects are wrapped in the plugin's
 * classes (User, Role, Object, File and so on) and the wrapper is passed back through
 * convertJavaObject. Maps and collections become tables, exceptions become code/message tables,
 * and dates become seconds. Going to Java, Lua tables become ArrayList or HashMap, or a
 * CallbackTable when a method asks for one. getTypeDistance tells jnlua's overload resolution that
 * tables fit those parameter types; every other value goes to the parent converter.
 */
package plugin.parse;

import com.naef.jnlua.Converter;
import com.naef.jnlua.LuaState;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseRole;
import com.parse.ParseSession;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CustomConverter implements Converter {
    /**
     * Handed to every wrapper that convertJavaObject creates, so async operations on those
     * wrappers can report back through the plugin.
     */
    private TaskDispatcher taskDispatcher;

    /**
     * The converter that was active when this one was installed; it receives every value and type
     * that the branches here do not handle.
     */
    private Converter parentConverter;

    public CustomConverter(TaskDispatcher taskDispatcher, Converter parentConverter) {
        this.taskDispatcher = taskDispatcher;
        this.parentConverter = parentConverter;
    }

    // Allows forcing generic typecast
    @SuppressWarnings("unchecked")
    private ParseRelation<ParseObject> convertToRelation(java.lang.Object obj) {
        return (ParseRelation<ParseObject>) obj;
    }

    /**
     * Turns a top-relative index into an absolute one, so it still points at the same slot after
     * values are pushed. Example: with 5 values on the stack, -1 becomes 5; positive indexes are
     * returned unchanged.
     */
    public static int normalizeIndex(LuaState localState, int index) {
        return index < 0 ? index + localState.getTop() + 1 : index;
    }

    /**
     * Copies the sequence part of a table, slots 1 through its Lua length, into a list. rawGet is
     * used, so metamethods are bypassed.
     */
    public static ArrayList<java.lang.Object> toArray(
            LuaState localState, int index) {

        // rawGet pushes each element, which would shift a negative index off its table after the
        // first push.
        index = normalizeIndex(localState, index);
        int size = localState.length(index);
        ArrayList<java.lang.Object> list = new ArrayList<java.lang.Object>(size);
        for (int i=0; i<size; i++) {
            localState.rawGet(index, i+1);
            list.add(localState.toJavaObject(-1, java.lang.Object.class));
            // Pops the element so the stack is back to its starting height before the next rawGet.
            localState.pop(1);
        }

        return list;
    }

    /**
     * Copies every key/value pair of a table into a map with string keys. If two keys stringify to
     * the same text, such as 1 and "1", the pair visited last by next() wins.
     */
    public static HashMap<String, java.lang.Object> toMap(
            LuaState localState, int index) {

        index = normalizeIndex(localState, index);
        HashMap<String, java.lang.Object> map = new HashMap<String, java.lang.Object>();
        // A nil key on top starts the next() traversal from the first pair.
        localState.pushNil();
        while (localState.next(index)) {
            // checkString raises a Lua error on a key that is neither a string nor a number. It
            // reads a copy of the key, since converting a numeric key in place would break the
            // next() traversal.
            localState.pushValue(-2);
            map.put(
                    localState.checkString(-1),
                    localState.toJavaObject(-2, java.lang.Object.class));

            // Only the copy and the value are popped, so the key stays on the stack for the next
            // call to next().
            localState.pop(2);
        }

        return map;
    }

    @Override
    public void convertJavaObject(LuaState luaState, java.lang.Object object){
        // JSON nulls coming from Parse data reach Lua as nil rather than as a Java object.
        if (JSONObject.NULL.equals(object)) {
            luaState.pushNil();
        }
        else if (object instanceof CustomLuaValue) {
            ((CustomLuaValue)object).pushTo(luaState);
        }
        else if (object instanceof ParseUser) {
            // ParseUser, ParseRole, ParseSession and ParseInstallation all extend ParseObject, so
            // they have to be tested before the generic ParseObject branch or they would get the
            // plain Object wrapper.
            convertJavaObject(luaState, new User(taskDispatcher, (ParseUser)object));
        }
        else if (object instanceof ParseRole) {
            convertJavaObject(luaState, new Role(taskDispatcher, (ParseRole)object));
        }
        else if (object instanceof ParseSession) {
            convertJavaObject(luaState, new Session(taskDispatcher, (ParseSession)object));
        }
        else if (object instanceof ParseInstallation) {
            convertJavaObject(luaState, new Installation(taskDispatcher, (ParseInstallation)object));
        }
        else if (object instanceof ParseObject) {
            convertJavaObject(luaState, new Object(taskDispatcher, (ParseObject)object));
        }
        else if (object instanceof ParseACL) {
            convertJavaObject(luaState, new ACL(taskDispatcher, (ParseACL)object));
        }
        else if (object instanceof ParseFile) {
            convertJavaObject(luaState, new File(taskDispatcher, (ParseFile)object));
        }
        else if (object instanceof ParseQuery) {
            // Queries are never passed to Lua; this case is only a safeguard.
            throw new IllegalStateException("ParseQuery should not be sent to Lua");
        }
        else if (object instanceof ParseRelation) {
            convertJavaObject(luaState, new Relation<ParseObject>(taskDispatcher, convertToRelation(object)));
        }
        else if (object instanceof ParseException) {
            // A ParseException reaches Lua as a table of the form {code = <int>, message =
            // <string>}.
            ParseException parseException = (ParseException)object;
            luaState.newTable(0, 2);
            luaState.pushInteger(parseException.getCode());
            luaState.setField(-2, "code");
            luaState.pushString(parseException.getMessage());
            luaState.setField(-2, "message");
        }
        else if (object instanceof Map) {
            // Keys and values are pushed through pushJavaObject, so nested maps, lists and Parse
            // objects are converted by this same chain. setTable(-3) is used because the key and
            // value sit above the table.
            Map map = (Map)object;
            luaState.newTable();
            Iterator<Map.Entry> iterator = ((Set<Map.Entry>)map.entrySet()).iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                luaState.pushJavaObject(entry.getKey());
                luaState.pushJavaObject(entry.getValue());
                luaState.setTable(-3);
            }
        }
        else if (object instanceof Collection) {
            // Builds a 1-based Lua sequence in iteration order; the array part is preallocated to
            // the collection's size.
            Collection array = (Collection)object;
            luaState.newTable(array.size(), 0);
            int arrayIndex = 1;
            Iterator<java.lang.Object> iterator = array.iterator();
            while (iterator.hasNext()) {
                luaState.pushJavaObject(iterator.next());
                luaState.rawSet(-2, arrayIndex);
                arrayIndex++;
            }
        }
        else if (object instanceof java.util.Date){
            Date date = (Date)object;
            // Milliseconds become fractional seconds since the epoch. Example: a getTime() of 1500
            // becomes 1.5.
            luaState.pushNumber(date.getTime() / 1000.0);
        }
        else {
            parentConverter.convertJavaObject(luaState, object);
        }
    }

    @Override
    public <T> T convertLuaValue(
            LuaState luaState, int index, Class<T> type)
    {
        // The branch depends on the requested type and on whether the value is a table. A table
        // requested as a List or Collection becomes an ArrayList, and one requested as a Map
        // becomes a HashMap. As a plain Object, a table with length > 0 becomes a list, and any
        // keyed fields beside the sequence are dropped. An empty table becomes an empty HashMap.
        java.lang.Object object = null;
        if (type == CallbackTable.class) {
            // Return a wrapper for the callbacks table.
            object = CallbackTable.createFromStack(luaState, index);
        } else if (luaState.isTable(index) && Collection.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) {
            // Turn table into an ArrayList.
            return (T)toArray(luaState, index);
        } else if (luaState.isTable(index) && Map.class.isAssignableFrom(type) && type.isAssignableFrom(HashMap.class)) {
            // Turn table into a HashMap.
            return (T)toMap(luaState, index);
        } else if (luaState.isTable(index) && type == java.lang.Object.class) {
            // Turn into a list or map based on the table length.
            return luaState.length(index) > 0 ? (T)toArray(luaState, index) :
                    (T)toMap(luaState, index);
        } else {
            // Anything that is not a table, and tables requested as other types, are converted by
            // the parent.
            object = parentConverter.convertLuaValue(
                    luaState, index, type);
        }

        return (T)object;
    }

    @Override
    public int getTypeDistance(LuaState luaState, int index, Class<?> type) {
        int distance = Integer.MAX_VALUE;
        if (type == CallbackTable.class) {
            // A CallbackTable parameter accepts only a table, at distance 1; any other value is
            // marked as no match.
            distance = luaState.isTable(index) ? 1 : Integer.MAX_VALUE;
        } else if (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
            // Collection and Map parameters also accept only tables. This means a non-table value
            // is never matched to them, even if the parent converter could convert it.
            distance = luaState.isTable(index) ? 1 : Integer.MAX_VALUE;
        } else {
            distance = parentConverter.getTypeDistance(
                    luaState, index, type);
        }
        return distance;
    }
}
