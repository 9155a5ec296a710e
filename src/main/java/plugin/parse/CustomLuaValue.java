package plugin.parse;

import com.naef.jnlua.LuaState;

/**
 * A value that CustomConverter pushes into Lua as itself chooses, not as a userdata.
 */
public interface CustomLuaValue {
    /**
     * Pushes this value's own Lua form onto luaState's stack.
     */
    void pushTo(LuaState luaState);
}
