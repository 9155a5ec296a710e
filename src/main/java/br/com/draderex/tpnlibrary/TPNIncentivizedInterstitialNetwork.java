package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A rewarded network that IncentivizedInterstitialWrapper exposes to Lua; the Lua arguments are
 * read from the state.
 */
public interface TPNIncentivizedInterstitialNetwork {

	void cacheIncentivizedInterstitial(LuaState L);

	void showIncentivizedInterstitial(LuaState L);

	/**
	 * Whether a rewarded video is cached and can be shown right now.
	 */
	boolean hasIncentivizedInterstitialReady(LuaState L);
}
