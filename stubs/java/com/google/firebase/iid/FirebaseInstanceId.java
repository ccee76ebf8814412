// Stand-in for Firebase's instance id (Google's service, not served here): the token is made once
// per install and kept; making it starts the app's token service as Firebase does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        Context context = FirebaseApp.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
            context.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName()));
        }
        return token;
    }
}
