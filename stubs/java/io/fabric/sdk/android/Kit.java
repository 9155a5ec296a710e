// Stand-in for a Fabric kit (Fabric is not served): what Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called by Fabric.with for each of its kits. */
    protected abstract void onStart(Context context);
}
