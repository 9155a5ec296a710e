/*
 * Holds a byte array and pushes it to Lua as a string of those raw bytes.
 */
package plugin.parse;

import com.naef.jnlua.LuaState;

public class ByteArray implements CustomLuaValue {
	private byte[] array;

	public ByteArray(byte[] bytes) {
		this.array = bytes;
	}
	
	@Override
	public void pushTo(LuaState luaState) {
		luaState.pushString(array);
	}
}
