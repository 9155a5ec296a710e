/*
 * Wraps a Parse relation so Lua can hold it, and Util.unWrapObject can hand the same relation back
 * to Parse calls.
 */
package plugin.parse;

import com.parse.ParseObject;
import com.parse.ParseRelation;

/*
@docs Data.Relation
 */
public class Relation<T extends ParseObject> implements Wrapped {
    protected ParseRelation<T> parseRelation;

    public Relation(TaskDispatcher taskDispatcher, ParseRelation<T> parseRelation) {
        this.parseRelation = parseRelation;
    }

    @Override
    public java.lang.Object unwrap() { return parseRelation; }
}
