// Stand-in for Firebase's FirebaseInstanceId (FCM is a server that can't be had here): a token
// generated once and kept in the app's preferences (in memory until a Firebase service has run).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    static Context context;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here; the real getToken can return null while the token is still being generated.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = context != null ? context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE) : null;
        if (token == null && prefs != null) token = prefs.getString("token", null);
        if (token == null) token = UUID.randomUUID().toString();
        if (prefs != null) prefs.edit().putString("token", token).apply();
        return token;
    }
}
