// Stand-in for the Omniata SDK's channel response handler (the SDK is not served).
package com.omniata.android.sdk;

import org.json.JSONArray;

public interface OmniataChannelResponseHandler {

    void onSuccess(int channelId, JSONArray messages);

    void onError(int channelId, Exception e);
}
