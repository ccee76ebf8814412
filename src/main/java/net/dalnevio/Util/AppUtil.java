/*
 * Static helpers shared across the app. One private preferences file holds string values such as
 * the visit counter and the push flag, and any missing key reads back as "". Other helpers read
 * site settings from string resources, copy server cookies into the WebView's cookie store,
 * convert dp to pixels and decode scaled-down bitmaps. AlertPush shows the push dialog; its answer
 * goes through savePush, which also redraws NoticeMain when that is the caller.
 */
package net.dalnevio.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.dalnevio.R;
import net.dalnevio.notice.NoticeMain;

public class AppUtil {
    private static final String TAG = "dalnevio";
    private static final String PREFERENCES = "net.dalnevio";

    public static String GetSharedPreferences(Context context, String key) {
        // Every stored value is a String. A missing key returns "", which visitCount and AlertPush
        // treat as their default.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void SetSharedPreferences(Context context, String key, String value) {
        // apply() writes to disk in the background, but the next read in this process sees the new
        // value at once.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The app's option of that name from the settings resource, "" when there is none.
     */
    public static String getMyData(Context context, String key) {
        // Looks the key up as a string resource name at runtime. getIdentifier returns 0 for an
        // unknown name, so, for example, getMyData(ctx, "HideProgressBar") gives "" when no such
        // resource exists.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getSiteUrl(Context context) {
        return context.getString(R.string.site_url);
    }

    /**
     * Whether the URL is on the site's host, the only pages that may open with the page bridge.
     */
    public static boolean isSiteUrl(Context context, String url) {
        // Only hosts are compared, so scheme, port and path are ignored: an http and an https
        // address on the same host match, but a subdomain does not.
        return Uri.parse(getSiteUrl(context)).getHost().equals(Uri.parse(url).getHost());
    }

    /**
     * Hands the server's Set-Cookie values to the WebView's cookies for the site.
     */
    public static void setCookieDataFromApi(Context context, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String cookie : cookies) {
            // Each Set-Cookie string is stored on its own, against the site URL.
            cookieManager.setCookie(getSiteUrl(context), cookie);
        }
        // flush() writes the cookies to storage now instead of waiting for CookieManager's own
        // sync.
        cookieManager.flush();
    }

    public static void PrintLogInfo(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * WebView debugging follows the log level of the app's tag (setprop log.tag.dalnevio DEBUG).
     */
    public static boolean isWebviewDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static int GetPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The name of the running Android version, e.g. "VANILLA_ICE_CREAM".
     */
    public static String getCodename() {
        // Checks each public static field of VERSION_CODES against SDK_INT and returns the first
        // matching name. If none matches, it returns "Android".
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "Android";
    }

    public static void CheckFolder(Context context) {
        // mkdirs() returns false when a folder already exists and the result is ignored, so repeat
        // calls change nothing.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        context.getFilesDir().mkdirs();
    }

    public static void visitCount(Context context) {
        String count = GetSharedPreferences(context, "visit_count");
        // A missing count starts at 1; otherwise the stored number goes up by one, so "4" becomes
        // "5". A stored value that is not a number makes parseInt throw.
        SetSharedPreferences(context, "visit_count", String.valueOf("".equals(count) ? 1 : Integer.parseInt(count) + 1));
    }

    /**
     * The last segment of a path or URL.
     */
    public static String GetFilename(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole string comes back: "a/b.jpg"
        // gives "b.jpg", and "b.jpg" stays "b.jpg".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String GetDateTime(long time, String format) {
        // SimpleDateFormat formats in the device's default locale and time zone.
        return new SimpleDateFormat(format).format(new Date(time));
    }

    public static Bitmap decodeSampledBitmapFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image's size into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size while one more halving still meets both requested sizes. A
        // 4000x3000 file asked for at 1000x1000 gets 2 (2000x1500); 4 is not taken because the
        // height would drop to 750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // The second pass decodes the real pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Keeps the push on/off flag ("" counts as on); the notice settings' push row shows it again.
     */
    public static void savePush(Context context, String pushYN) {
        SetSharedPreferences(context, "PushYN", pushYN);
        // Only a NoticeMain context gets its list redrawn; any other caller just has the flag
        // saved.
        if (context instanceof NoticeMain) {
            ((NoticeMain) context).callAdapter();
        }
    }

    /**
     * The push on/off dialog: positive turns push on, negative turns it off.
     */
    public static void AlertPush(final Context context) {
        String pushFlag = GetSharedPreferences(context, "PushYN");
        // The first line reflects the current state: "N" picks the negative message, and anything
        // else, "" included, picks the positive one. The push explanation follows on a new line.
        String message = context.getString("N".equals(pushFlag) ? R.string.message_alert_negative : R.string.message_alert_positive)
                + "\r\n" + context.getString(R.string.message_alert_push);
        // Each button saves its own value, so either choice overwrites the flag. Closing the
        // dialog any other way leaves the flag as it was.
        new AlertHelper(context).alertMessage(R.string.notice_title, message, R.string.notice_push_positive, R.string.notice_push_negative,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        savePush(context, "Y");
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        savePush(context, "N");
                    }
                });
    }
}
