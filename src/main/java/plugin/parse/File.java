/*
 * Wraps a ParseFile for use from Lua. Name, URL and cancel go straight to the underlying file.
 * getData and save build a CallbackTable from the Lua callbacks proxy, run the SDK's background
 * call, and report the outcome with the task dispatcher. unwrap gives other plugin code the
 * underlying ParseFile.
 */
package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

/*
@docs File:Object
 */
public class File implements Wrapped {
    protected TaskDispatcher taskDispatcher;
    protected ParseFile parseFile;

    public File(TaskDispatcher taskDispatcher, ParseFile parseFile) {
        this.taskDispatcher = taskDispatcher;
        this.parseFile = parseFile;
    }

    /*
    @docs File:ParseObject:cancel: -> nil
     */
    public void cancel() {
        parseFile.cancel();
    }

    /*
    @docs File:ParseObject:getData: Async<ByteArray>
     */
    public void getData(LuaValueProxy callbacksProxy) {
        final CallbackTable callbacks = CallbackTable.createFromProxy(callbacksProxy);
        parseFile.getDataInBackground( new GetDataCallback() {
            @Override
            public void done(byte[] data, ParseException e) {
                // The bytes are wrapped in a ByteArray and passed together with the exception, so
                // the same callback receives both the success and the failure case.
                callbacks.callCallback(taskDispatcher, e, new ByteArray(data));
            }
        });
    }

    /*
    @docs File:ParseObject:getName: -> string
     */
    public String getName() {
        return parseFile.getName();
    }

    /*
    @docs File:ParseObject:getUrl: -> Url
     */
    public String getUrl() {
        return parseFile.getUrl();
    }

    /*
    @docs File:ParseObject:save: Async<nil>
     */
    public void save(LuaValueProxy callbacksProxy) {
        final CallbackTable callbacks = CallbackTable.createFromProxy(callbacksProxy);
        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // A save reports only the exception, with no result value.
                callbacks.callCallback(taskDispatcher, e);
            }
        });
    }

    // ----------------------------------------------------------------------------

    @Override
    public java.lang.Object unwrap() { return parseFile; }
}
