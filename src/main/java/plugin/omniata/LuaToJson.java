/*
 * Converts a Lua string argument holding JSON into a JSONObject for the Omniata functions. Invalid
 * JSON is raised as a Lua error. The optional variant returns null for a nil or absent argument.
 */
package plugin.omniata;

import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaToJson {

	public LuaToJson(){

	}
	
	/**
	 * checkString also raises if the argument is not a string; '{"a":1}' yields an object with a =
	 * 1.
	 */
	public static JSONObject convertTableFromString(LuaState L, int arg_index){
		try {
			return new JSONObject(L.checkString(arg_index));
		} catch (JSONException e) {
			throw new LuaRuntimeException("Unable to create JSONObject from string", e);
		}
	}
	
	public static JSONObject convertTableFromStringOptional(LuaState L, int arg_index){
		if(L.isNoneOrNil(arg_index)){
			return null;
		}else{
			return convertTableFromString(L, arg_index);
		}
	}

	
}
