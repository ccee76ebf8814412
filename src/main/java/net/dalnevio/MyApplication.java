/*
 * Initializes Firebase when the app process starts, and keeps a static slot that other code can
 * fill with the current activity.
 */
package net.dalnevio;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {

    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
