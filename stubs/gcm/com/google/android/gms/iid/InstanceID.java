// Stand-in for Google Play services' InstanceID (not served by any registry); only what this app calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out one token per sender and scope for this install. A token is made once at random and
 * kept in the app's private preferences, so it survives restarts. Making one needs the network, as
 * the real token comes from Google's servers; offline that fails with SERVICE_NOT_AVAILABLE.
 */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.tokens";

    private final SharedPreferences prefs;
    private final ConnectivityManager connectivity;

    private InstanceID(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String senderId, String scope) throws IOException {
        String key = senderId + "|" + scope;
        synchronized (InstanceID.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network == null || !network.isConnected())
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
