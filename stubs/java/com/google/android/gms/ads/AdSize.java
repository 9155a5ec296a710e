// Stand-in for AdMob's banner sizes (the ad SDK is not served by any registry).
package com.google.android.gms.ads;

public enum AdSize {
    BANNER, FULL_BANNER, LEADERBOARD
}
