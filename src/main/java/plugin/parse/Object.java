/*
 * Wraps a ParseObject for Lua, and Installation extends it. Most operations come as overload
 * chains: the shorter forms pass null to the full form that takes a callbacks proxy, and several
 * of them are final, so a subclass overrides only the full form. Async operations turn the proxy
 * into a CallbackTable and report the exception together with this wrapper, or the fetched object,
 * through the task dispatcher. get and set treat objectId specially, and get also treats the
 * createdAt and updatedAt timestamps as special keys. unwrap returns the underlying ParseObject.
 */
package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.DeleteCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

/*
@docs Data.Object
 */
public class Object implements Wrapped {
    /**
     * Protected so that subclasses can issue their own SDK calls with the same dispatcher and
     * object.
     */
    protected TaskDispatcher taskDispatcher;
    protected ParseObject parseObject;

    public Object(TaskDispatcher taskDispatcher, ParseObject parseObject) {
        this.parseObject = parseObject;
        this.taskDispatcher = taskDispatcher;
    }

    /**
     * Creates a new, unsaved ParseObject of the given class.
     */
    public Object(TaskDispatcher taskDispatcher, String className) {
        this(taskDispatcher, new ParseObject(className));
    }

    /*
    @docs Object:ParseObject:destroy: -> nil|Table
     */
    public void destroy() {
        // Deletes without a callback, so neither success nor failure is reported back to Lua.
        parseObject.deleteInBackground();
    }

    /**
     * Shared by destroy and unpin; either callback receives this wrapper.
     */
    private DeleteCallback createDeleteCallback(
            final CallbackTable callbacks, final Object self) {

        return new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                callbacks.callCallback(taskDispatcher, e, self);
            }
        };
    }

    /*
    @docs Object:ParseObject:destroy: Async<Object>
    @desc callbacks.done: param.exception:Table, param.object:ParseObject
     */
    public void destroy(LuaValueProxy callbacksProxy) {
        CallbackTable callbacks = CallbackTable.createFromProxy(callbacksProxy);
        parseObject.deleteInBackground(createDeleteCallback(callbacks, this));
    }

    /*
    @docs Object:ParseObject:fetch: -> Object
     */
    public final void fetch() {
        // Final and forwarding null, so overriding the proxy form, as Installation does, covers
        // both forms of fetch.
        fetch(null);
    }

    /*
    @docs Object:ParseObject:fetch: Async<Object>
    @desc callbacks.done: param.exception:Table, param.object:ParseObject
     */
    public void fetch(LuaValueProxy callbacksProxy) {
        CallbackTable callbacks = CallbackTable.createFromProxy(callbacksProxy);
        // The callback is built by Util.createGetCallback from the dispatcher and the callbacks
        // table.
        parseObject.fetchInBackground(Util.createGetCallback(taskDispatcher, callbacks));
    }

    /*
    @docs Object:ParseObject:fetchFromLocalDatastore: -> Object
     */
    public final void fetchFromLocalDatastore() {
        fetchFromLocalDatastore(null);
    }

    /*
    @docs Object:ParseObject:fetchFromLocalDatastore: Async<Object>
    @desc callbacks.done: param.exception:Table, param.object:ParseObject
     */
    public void fetchFromLocalDatastore(LuaValueProxy callbacksProxy) {
        CallbackTable callbacks = CallbackTable.createFromProxy(callbacksProxy);
        parseObject.fetchFromLocalDatastoreInBackground(
            Util.createGetCallback(taskDispatcher, callbacks));
    }

    /*
    @docs Object:ParseObject:get: -> var
    @desc retrieves value for key with special keys objectId, createdAt, and updatedAt
     */
    public java.lang.Object get(String key) {
        // objectId, createdAt and updatedAt are read from the SDK's accessors and not from the
        // data map. Example: get("createdAt") returns a Date, which CustomConverter hands to Lua
        // as epoch seconds.
        return key.equals("objectId") ? parseObject.getObjectId() :
                key.equals("createdAt") ? parseObject.getCreatedAt() :
                        key.equals("updatedAt") ? parseObject.getUpdatedAt() :
                                parseObject.get(key);
    }

    public ParseACL getACL() {
        return parseObject.getACL();
    }

    /*
    @docs Object:ParseObject:pin: -> nil
     */
    public final void pin() {
        pin(null, null);
    }

    /*
    @docs Object:ParseObject:pin: Async<nil>
     */
    public final void pin(String name) {
        pin(name, null);
    }

    /*
    @docs Object:ParseObject:pin: Async<nil>
     */
    public void pin(String name, LuaValueProxy callbacksProxy) {
        // A null name pins to the SDK's default pin; a non-null name pins under that label. Both
        // report through the save callback.
        SaveCallback callback = createSaveCallback(CallbackTable.createFromProxy(callbacksProxy), this);
        if (name == null) {
            parseObject.pinInBackground(callback);
        } else {
            parseObject.pinInBackground(name, callback);
        }
    }

    /*
    @docs Object:ParseObject:pinSync: -> nil
     */
    public void pinSync() throws ParseException {
        pinSync(null);
    }

    /*
    @docs Object:ParseObject:pinSync: -> nil
     */
    public void pinSync(String name) throws ParseException {
        // Runs the pin synchronously on the calling thread, and SDK failures propagate as
        // ParseException.
        if (name == null) {
            parseObject.pin();
        } else {
            parseObject.pin(name);
        }
    }

    /*
    @docs Object:ParseObject:relation: -> Relation
     */
    public Relation<ParseObject> relation(String key) {
        // Builds a new Relation wrapper on each call around the SDK relation for the key.
        return new Relation<ParseObject>(taskDispatcher, parseObject.getRelation(key));
    }

    /*
    @docs Object:ParseObject:save: -> nil|Table
     */
    public final void save() {
        save(null, null);
    }

    /*
    @docs Object:ParseObject:save: -> nil|Table
     */
    public final void save(java.lang.Object args) {
        save(args, null);
    }

    /*
    @docs Object:ParseObject:save: -> nil|Table
     */
    public void save(java.lang.Object args, LuaValueProxy callbacksProxy) {
        CallbackTable callbacks = CallbackTable.createFromProxy(callbacksProxy);
        // Any non-nil args raises IllegalArgumentException, and no save is started.
        if (args != null) {
            throw new IllegalArgumentException("args argument must be nil");
        }
        parseObject.saveInBackground(createSaveCallback(callbacks, this));
    }

    /*
    @docs Object:ParseObject:saveEventually: -> nil
     */
    public final void saveEventually() {
        saveEventually(null);
    }

    /*
    @docs Object:ParseObject:saveEventually: Async<Object>
    @desc callbacks.done: param.exceptions:Table, param.object:Parseobject
     */
    public void saveEventually(LuaValueProxy callbacksProxy) {
        CallbackTable callbacks = CallbackTable.createFromProxy(callbacksProxy);
        // The save is queued with the SDK's saveEventually and reports through the same save
        // callback as save.
        parseObject.saveEventually(createSaveCallback(callbacks, this));
    }

    /**
     * The save callback receives the exception and this wrapper, so Lua gets back the object it
     * saved.
     */
    private SaveCallback createSaveCallback(
            final CallbackTable callbacks, final Object self) {

        return new SaveCallback() {
            @Override
            public void done(ParseException e) {
                callbacks.callCallback(taskDispatcher, e, self);
            }
        };
    }

    /*
    @docs Object:ParseObject:set: -> nil
     */
    public void set(String key, java.lang.Object object) {
        // objectId is set through setObjectId rather than stored as a field, and a value that is
        // not a String fails the cast.
        if (key.equals("objectId")) {
            parseObject.setObjectId((String) object);
        } else {
            // The value passes through Util.unWrapObject before it is stored with put.
            parseObject.put(key, Util.unWrapObject(object));
        }
    }

    public void setACL(ACL acl) {
        // Stores the ParseACL held inside the ACL wrapper.
        parseObject.setACL(acl.parseACL);
    }

    @Override
    public String toString() { return getClass().getName() + "[" + parseObject.getClassName() + "]"; }

    /*
    @docs Object:ParseObject:unpin: -> nil
     */
    public void unpin() {
        unpin(null, null);
    }

    /*
    @docs Object:ParseObject:unpin: -> nil
     */
    public void unpin(String name) {
        unpin(name, null);
    }

    /*
    @docs Object:ParseObject:unpin: Async<nil>
     */
    public void unpin(String name, LuaValueProxy callbacksProxy) {
        // Unpinning reports through the delete callback. As with pin, a null name selects the
        // default pin.
        DeleteCallback callback = createDeleteCallback(
                    CallbackTable.createFromProxy(callbacksProxy),
                    this
                );
        if (name == null) {
            parseObject.unpinInBackground(callback);
        } else {
            parseObject.unpinInBackground(name, callback);
        }
    }

    // ----------------------------------------------------------------------------

    @Override
    public java.lang.Object unwrap() { return parseObject; }
}
