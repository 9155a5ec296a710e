/*
 * Defines one permission-name string constant, reachable as Manifest.permission.C2D_MESSAGE.
 */
package br.com.draderex.myvirtualdog;

public final class Manifest
{
	public static final class permission {
		public static final String C2D_MESSAGE="br.com.draderex.myvirtualdog.permission.C2D_MESSAGE";
	} 
}
