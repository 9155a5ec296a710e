// Stand-in for Fabric (not served): with starts the kits its Builder was given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        // Each call starts every kit again, unlike Fabric, which sets itself up only once.
        for (Kit kit : fabric.kits) {
            kit.onStart(fabric.context);
        }
        return fabric;
    }

    public static class Builder {

        private final Context context;
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits);
        }
    }
}
