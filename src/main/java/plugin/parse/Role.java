/*
 * A Role is an Object built over a Parse role, also kept in a field of its own type.
 */
package plugin.parse;

import com.parse.ParseRole;

/*
@docs Data.Role:Object
 */
public class Role extends Object {
    protected ParseRole parseRole;

    public Role(TaskDispatcher taskDispatcher, ParseRole parseRole) {
        super(taskDispatcher, parseRole);
        this.parseRole = parseRole;
    }
}
