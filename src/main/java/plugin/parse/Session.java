/*
 * A Session is an Object built over a Parse session, also kept in a field of its own type.
 */
package plugin.parse;

import com.parse.ParseSession;

/*
@docs Data.Session:Object
 */
public class Session extends Object {
    protected ParseSession parseSession;

    public Session(TaskDispatcher taskDispatcher, ParseSession parseSession) {
        super(taskDispatcher, parseSession);
        this.parseSession = parseSession;
    }
}
