/*
 * A User is an Object built over a Parse user, also kept in a field of its own type.
 */
package plugin.parse;

import com.parse.ParseUser;

/*
@docs Data.User:Object
 */
public class User extends Object {
    protected ParseUser parseUser;

    public User(TaskDispatcher taskDispatcher, ParseUser parseUser) {
        super(taskDispatcher, parseUser);
        this.parseUser = parseUser;
    }
}
