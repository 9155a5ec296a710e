// Stand-in for the support library's MultiDex, which the served registry lacks. Android 5 and
// later load a multidex app's secondary dex files themselves, so install has nothing to do.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    /**
     * Unlike the support library, this loads nothing even before Android 5.
     */
    public static void install(Context context) {
    }
}
