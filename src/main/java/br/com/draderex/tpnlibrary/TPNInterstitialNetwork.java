package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that InterstitialWrapper exposes to Lua; the Lua arguments are read from the state.
 */
public interface TPNInterstitialNetwork {

	void cacheInterstitial(LuaState L);

	void showInterstitial(LuaState L);

	/**
	 * Whether an interstitial is cached for the arguments read from L.
	 */
	boolean hasInterstitialReady(LuaState L);
}
