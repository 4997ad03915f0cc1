/*
 * Stand-in for the Facebook sign-in SDK (a sign-in service, not rebuilt here): it signs this
 * install's user in locally and hands back what the app sends on to its own server, an access
 * token, the user's id and the token's expiry. The user id stays the same for the install.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.UUID;

public class FacebookSignIn {

    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

    public final String token;
    public final String userId;
    public final Date expires;

    private FacebookSignIn(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static FacebookSignIn signIn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("com.facebook.signin", Context.MODE_PRIVATE);
        String userId = pref.getString("user_id", null);
        if (userId == null) {
            userId = String.valueOf(100000000000000L + (UUID.randomUUID().getMostSignificantBits() & 0xFFFFFFFFFFL));
            pref.edit().putString("user_id", userId).commit();
        }
        return new FacebookSignIn(UUID.randomUUID().toString().replace("-", ""), userId,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
    }
}
