/*
 * Receives install-referrer broadcasts, URL-decodes the "referrer" extra as UTF-8, and saves it in
 * the private "OmniataReferrer" preferences under "referrer". LuaLoader's init later reads and
 * removes it.
 */
package plugin.omniata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("Corona", "REFERER!!!! " + referrer + " == " + intent.getData());
        // A broadcast without the referrer extra has nothing to store.
        if (referrer == null) {
            return;
        }
        try {
            // Only the whole string is decoded here; LuaLoader decodes each key and value again.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException ex){
            return;
        }
        Log.d("Corona", "REFERERRR: " + referrer);
        // commit writes synchronously, so the value is stored before onReceive returns.
        context.getSharedPreferences("OmniataReferrer", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
    }
}
