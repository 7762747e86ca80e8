// Stand-in for Google's InstanceID, which no registry serves: hands out a random token per (entity, scope), kept in its own SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFS = "stand_in_instance_id";
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * No network call, unlike the real one, which gets tokens from Google's servers; here random
     * hex is stored locally.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            token = builder.toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
