/*
 * Registers the Lua table plugin.parse.ACL with a single function, new, that creates a ParseACL
 * and returns it to Lua.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.parse.ParseACL;

public class ACLClass implements PluginClass {
	
	public ACLClass(TaskDispatcher taskDispatcher) {
	}
	
	public void PushClass(LuaState luaState) {
		luaState.register("plugin.parse." + this.getName(), new NamedJavaFunction[] { new NewFunction() });
    }

    @Override
    public String getName() {
        return "ACL";
    }
	
	private class NewFunction implements NamedJavaFunction {
    	@Override
    	public String getName() {
    		return "new";
    	}
    	
    	@Override
    	public int invoke(LuaState luaState) {
    		ParseACL parseACL;
    		
    		// With no argument the ACL is empty; otherwise argument 1 must convert to a User,
    		// whose ParseUser seeds the ACL.
    		if (luaState.isNoneOrNil(1)) {
    			parseACL = new ParseACL();
    		} else {
    			User user = luaState.toJavaObject(1, User.class);
    			parseACL = new ParseACL(user.parseUser);
    		}
    		
    		// The raw ParseACL is pushed, not an ACL wrapper.
    		luaState.pushJavaObject(parseACL);
    		return 1;
    	} 
    }
}
