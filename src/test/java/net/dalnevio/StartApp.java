/*
 * Robolectric run that finds the launcher activity through the package manager, drives it through
 * its lifecycle, lets the main looper run for a while, then prints the visible texts of the
 * window, of any showing dialog, and the names in the files directory. It signs the package first
 * so that signature checks see a certificate.
 */
package net.dalnevio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android starts the manifest's launcher activity, against the server at the
 * server_url setting, and prints what the screen shows: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.signApp(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the launch intent, so a change of launcher needs no edit here;
        // asSubclass fails if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();
        WebView webView = controller.get().findViewById(R.id.webView);
        // Read after create only, so the printed URL is the one chosen while creating, before
        // start or resume can load another.
        String page = shadowOf(webView).getLastLoadedUrl();
        Activity activity = controller.start().postCreate(null).resume().visible().get();
        // Fifteen rounds of 300 ms real sleep plus one second of looper time each give background
        // requests to the test server time to answer and post their results.
        for (int second = 0; second < 15; second++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        System.out.println("== " + launcher.getSimpleName());
        System.out.println("WebView loaded: " + page);
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("== files: " + String.join(", ", context.getFilesDir().list()));
    }

    /**
     * Depth-first walk: an invisible view is skipped with its whole subtree, and only non-empty
     * TextView texts are printed, which includes Buttons and EditTexts.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
