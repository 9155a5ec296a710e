package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A more-games network that MoreGamesWrapper exposes to Lua; the Lua arguments are read from the
 * state.
 */
public interface TPNMoreGamesNetwork {

	void showMoreGames(LuaState L);

	/**
	 * Lets the network cache its more-games screen before showMoreGames asks.
	 */
	void enableMoreGamesCache(LuaState L);
}
