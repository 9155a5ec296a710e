// Stand-in for the Facebook SDK's app link data (the SDK is not served):
// fetchDeferredAppLinkData answers on another thread with this install's deferred app link, kept
// in the app's shared preferences "com.facebook.applinks" under "deferred_link" (none unless set
// there), or with null.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(final Context context, final CompletionHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String link = context.getSharedPreferences("com.facebook.applinks", Context.MODE_PRIVATE)
                        .getString("deferred_link", null);
                handler.onDeferredAppLinkDataFetched(link != null ? new AppLinkData(Uri.parse(link)) : null);
            }
        }).start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
