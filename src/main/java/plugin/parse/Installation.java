/*
 * Gives a ParseInstallation the Object wrapper's Lua interface, plus getInstallationId. The
 * constructor passes the same instance to the base class, so parseObject and parseInstallation
 * always refer to one installation. fetch is overridden to run on the installation reference; the
 * final no-argument fetch in Object reaches this override too.
 */
package plugin.parse;

import com.naef.jnlua.LuaValueProxy;
import com.parse.ParseInstallation;

/*
@docs Data.Installation:Object
 */
public class Installation extends Object {
    /**
     * The same instance as the base class's parseObject, kept with its exact type so that
     * installation-only SDK calls need no cast.
     */
    protected ParseInstallation parseInstallation;

    public Installation(
        TaskDispatcher taskDispatcher, ParseInstallation parseInstallation) {

        super(taskDispatcher, parseInstallation);
        this.parseInstallation = parseInstallation;
    }

    /*
    @docs Installation:fetch: Async<Object>
    @desc callbacks.done: param.exception:Table, param.object:ParseObject
     */
    @Override
    public void fetch(LuaValueProxy callbacksProxy) {
        CallbackTable callbacks = CallbackTable.createFromProxy(callbacksProxy);
        parseInstallation.fetchInBackground(Util.createGetCallback(taskDispatcher, callbacks));
    }

    /*
    @docs Installation:getInstallationId: -> string
     */
    public String getInstallationId() { return parseInstallation.getInstallationId(); }
}
