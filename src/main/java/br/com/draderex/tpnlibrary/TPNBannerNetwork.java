package br.com.draderex.tpnlibrary;

import com.naef.jnlua.LuaState;

/**
 * A network that BannerWrapper exposes to Lua; the Lua arguments are read from the state.
 */
public interface TPNBannerNetwork {

	/**
	 * The banner's arguments, such as its position, are read from L.
	 */
	void showBanner(LuaState L);

	void hideBanner();

	void setAutorefresh(boolean enable);
}
