/*
 * Registers plugin.parse.AnonymousUtils with isLinked, which returns to Lua whether a User
 * argument's ParseUser is linked through Parse anonymous login.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

public class AnonymousUtilsClass implements PluginClass {
	
	public AnonymousUtilsClass(TaskDispatcher taskDispatcher) {
	}
	
	public void PushClass(LuaState luaState) {
		luaState.register("plugin.parse." + this.getName(), new NamedJavaFunction[] { new IsLinkedFunction() });
    }

    @Override
    public String getName() {
        return "AnonymousUtils";
    }
	
	private class IsLinkedFunction implements NamedJavaFunction {
    	@Override
    	public String getName() {
    		return "isLinked";
    	}
    	
    	@Override
    	public int invoke(LuaState luaState) {
    		// A nil argument gives false instead of an error; a non-User object fails the cast.
    		User user = (User)luaState.toJavaObject(1, java.lang.Object.class);
    		boolean isLinked = user != null && ParseAnonymousUtils.isLinked((ParseUser)user.unwrap());
    		luaState.pushBoolean(isLinked);
    		return 1;
    	} 
    }
}
