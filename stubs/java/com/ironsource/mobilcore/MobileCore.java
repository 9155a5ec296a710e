// Stand-in for the MobileCore SDK (the ad SDK is not served by any registry), a test network that
// always fills: a loaded interstitial is reported ready to the listener later on the main looper.
// A shown interstitial is a placeholder dialog, a solid box with the word "Ad", that closes by
// itself after SHOW_MS unless the back key closes it first.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public final class MobileCore {

    public enum AD_UNITS {
        INTERSTITIAL
    }

    public enum AD_UNIT_TRIGGER {
        MAIN_MENU
    }

    public enum LOG_TYPE {
        PRODUCTION
    }

    private static final long SHOW_MS = 5000;

    private static AdUnitEventListener listener;
    private static boolean ready;

    private MobileCore() {
    }

    /** A fresh start: nothing is loaded yet. */
    public static void init(Activity activity, String developerHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        ready = false;
    }

    public static void registerAdUnitEventListener(AdUnitEventListener adUnitEventListener) {
        listener = adUnitEventListener;
    }

    /** No trigger is turned off on the test network. */
    public static boolean isTriggerDisabled(AD_UNITS unit, AD_UNIT_TRIGGER trigger) {
        return false;
    }

    public static void loadAdUnit(final AD_UNITS unit) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdUnitEvent(unit, AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY, null);
            }
        });
    }

    public static boolean isReady(AD_UNITS unit) {
        return ready;
    }

    public static void showInterstitial(Activity activity, final AD_UNIT_TRIGGER trigger, final CallbackResponse callback) {
        ready = false;
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setBackgroundColor(Color.YELLOW);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnCancelListener(d -> callback.onConfirmation(trigger, CallbackResponse.TYPE.INTERSTITIAL_BACK));
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
                callback.onConfirmation(trigger, CallbackResponse.TYPE.INTERSTITIAL_CLOSE);
            }
        }, SHOW_MS);
    }
}
