/*
 * Robolectric tests of MainWeb as the activity the app starts in. They cover which URL it loads
 * for a launch, an extra or a deep link; how it stores and sends push tokens; what its first
 * resume fetches; how a refused app check ends it; its menus, popups and exit; and its file
 * chooser and downloads. Each test builds MainWeb against the TestServer rule, which answers paths
 * from its answers map and records requests in order. Results are mostly read through lastLoaded
 * after idling the main looper.
 */
package net.dalnevio.browser;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;



import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import net.dalnevio.R;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.message.MyFirebaseInstanceIDService;
import net.dalnevio.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds its own MainWeb, so preferences or server answers set beforehand decide how
 * that activity starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWebTest {
    @Rule
    public final TestServer server = new TestServer();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only create is run, so the URL returned is the one chosen during creation.
     */
    private String startedUrl(Intent intent) {
        return lastLoaded(Robolectric.buildActivity(MainWeb.class, intent).create().get());
    }

    @Test
    public void startLoadsTheSiteTheTargetUrlOrTheDeepLink() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(context.getString(R.string.site_url), startedUrl(launch));

        assertEquals("https://www.sample-site.example/event", startedUrl(new Intent(launch).putExtra("target_url", "https://www.sample-site.example/event")));

        // As a query this URI gives type=notice, web_url=board/view?id=3 and no=5; the expected
        // URL is site_url, then web_url, then &no=5, then &type=notice, so the other parameters
        // follow web_url with type last.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("dalnevio://open?type=notice&web_url=board/view?id=3&no=5"));
        assertEquals(context.getString(R.string.site_url) + "board/view?id=3&no=5&type=notice", startedUrl(deepLink));
        // a link may open only the site's own pages, which the page bridge serves
        Intent offSite = new Intent(Intent.ACTION_VIEW, Uri.parse("dalnevio://open?web_url=https://other.example/page"));
        // Only the host is compared, so any path on the site's host passes.
        assertEquals("www.sample-site.example", Uri.parse(startedUrl(offSite)).getHost());

        // a dynamic link opens once, not again on each return to the app
        ActivityController<MainWeb> linked = Robolectric.buildActivity(MainWeb.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dalnevio://open?link=https://www.sample-site.example/promo"))).setup();
        assertEquals("https://www.sample-site.example/promo", lastLoaded(linked.get()));
        // After pause and resume of the same activity, the last URL must no longer be the promo
        // link.
        linked.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotEquals("https://www.sample-site.example/promo", lastLoaded(linked.get()));
    }

    @Test
    public void pushTokenIsSavedAndARefreshedOneIsSentOn() throws Exception {
        server.answers.put("api/saveToken", "{\"result\":\"Y\"}");
        // A token left in new_token is sent on start; once saveToken succeeds it is moved to
        // my_token and new_token is emptied, as the next two checks show.
        AppUtil.SetSharedPreferences(context, "new_token", "stored-token");
        MainWeb mainWeb = Robolectric.buildActivity(MainWeb.class).setup().get();
        // waitUntil idles the main looper for up to about five seconds, because the request and
        // its answer run off the main thread.
        TestServer.waitUntil(() -> "stored-token".equals(AppUtil.GetSharedPreferences(context, "my_token")));
        assertEquals("", AppUtil.GetSharedPreferences(context, "new_token"));

        // Calling onTokenRefresh directly runs the refresh path without a real messaging backend.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        TestServer.waitUntil(() -> token.equals(AppUtil.GetSharedPreferences(context, "my_token")));
        // get(1) expects exactly one request, the stored token's, to have reached the server
        // before the refreshed one.
        assertTrue(server.requests.get(1).contains(token));

        // A send_web broadcast with CustomNo makes the open page run checkOnNotice with that
        // number.
        context.sendBroadcast(new Intent("net.dalnevio.send_web").putExtra("CustomNo", "7"));
        TestServer.waitUntil(() -> lastLoaded(mainWeb).contains("checkOnNotice('7')"));
        assertTrue(lastLoaded(mainWeb).contains("checkOnNotice('7')"));
    }

    @Test
    public void firstResumeChecksTheAdminAndDownloadsTheImages() throws Exception {
        server.answers.put("api/checkAdminDevice", "{\"result\":\"Y\",\"message\":\"boss\"}");
        // The info array holds the splash URL, the banner URL and an empty third entry; the banner
        // is saved under its last path segment in the files directory.
        server.answers.put("api/selectLatestImage", "{\"result\":\"Y\",\"info\":[\"http://127.0.0.1:8950/files/s.png\",\"http://127.0.0.1:8950/files/b.png\",\"\"]}");
        // Each body is six bytes, which is how the checks below tell that a download is complete.
        server.answers.put("files/s.png", "splash");
        server.answers.put("files/b.png", "banner");
        Robolectric.buildActivity(MainWeb.class).setup();
        // Advances the main looper clock by one second so work posted with a delay up to that
        // point runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        File banner = new File(context.getFilesDir(), "b.png");
        TestServer.waitUntil(() -> banner.length() == 6);
        assertEquals("Y", AppUtil.GetSharedPreferences(context, "IsClientAdmin"));
        assertEquals("boss", AppUtil.GetSharedPreferences(context, "ClientAdminID"));
        assertEquals(banner.getPath(), AppUtil.GetSharedPreferences(context, "Banner"));
        // The answer gives no banner link, and the stored Banner_link is site_url.
        assertEquals(context.getString(R.string.site_url), AppUtil.GetSharedPreferences(context, "Banner_link"));
        assertEquals(6, new File(AppUtil.GetSharedPreferences(context, "Splash")).length());
    }

    @Test
    public void refusedAppCheckClosesTheApp() throws Exception {
        // success complete with stop Y is a refusal, and its message becomes the dialog text.
        server.answers.put("api/checkApp", "{\"success\":\"complete\",\"stop\":\"Y\",\"message\":\"stopped\"}");
        // Signing first gives checkApp a signature to send; the request body carries the
        // certificate subject URL-encoded, so = becomes %3D.
        TestServer.signApp(context);
        MainWeb mainWeb = Robolectric.buildActivity(MainWeb.class).setup().get();
        // Fifteen seconds of looper time let delayed work posted during start run before the wait
        // for the dialog.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("stopped", dialog.getContentView().getText().toString());
        // Not cancelable, so the positive button, which finishes the activity, is the only way
        // out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(server.request("api/checkApp").contains("signature=CN%3Ddalnevio"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(mainWeb.isFinishing());
    }

    @Test
    public void browsingMenusPopupsAndExit() {
        MainWeb mainWeb = Robolectric.buildActivity(MainWeb.class).setup().get();
        MyWebView webView = mainWeb.findViewById(R.id.webView);
        ((BottomNavigationView) mainWeb.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.navigation_menu2);
        assertEquals("https://www.sample-site.example/mypage/classes", lastLoaded(mainWeb));

        long time = SystemClock.uptimeMillis();
        // A drag from y 800 to y 200 over 20 ms, 600 pixels upward, is what must make the layer
        // popup visible.
        webView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 800, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(View.VISIBLE, mainWeb.findViewById(R.id.layerPopup).getVisibility());
        // menu_home loads site_url and hides the layer popup again.
        mainWeb.findViewById(R.id.menu_home).performClick();
        assertEquals(context.getString(R.string.site_url), lastLoaded(mainWeb));
        assertEquals(View.GONE, mainWeb.findViewById(R.id.layerPopup).getVisibility());
        // The first argument goes into the script call unquoted and the other three quoted.
        mainWeb.resultAttendance("1", "in", "09:00", "18:00");
        assertTrue(lastLoaded(mainWeb).endsWith("resultAttendance(1, 'in', '09:00', '18:00')"));

        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The call mirrors how WebView asks for a new window: the popup WebView is handed back
        // through the transport in the message.
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, Message.obtain(new Handler(), 0, transport));
        MyWebView popup = (MyWebView) transport.getWebView();
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        // Closing the popup detaches it and leaves the count of MyWebViews at one, the main view.
        assertEquals(1, mainWeb.getCountMyWebView());
        assertNull(popup.getParent());

        // (the back key goes by focus, which Robolectric's WebViews never take) the exit button asks first
        mainWeb.findViewById(R.id.menu_exit).performClick();
        // btnOk in the confirm dialog is what finishes MainWeb.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(mainWeb.isFinishing());
    }

    @Test
    public void pageFilesAreChosenAndDownloadsSavedOrHandedToThePage() throws Exception {
        // on a device Downloads lies under external storage, which FileProvider's external-path names
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        MainWeb mainWeb = Robolectric.buildActivity(MainWeb.class).setup().get();
        MyWebView webView = mainWeb.findViewById(R.id.webView);
        // A one-cell array lets the lambda store the chooser's result for the checks below.
        Uri[][] chosen = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, null);
        File picked = new File(context.getCacheDir(), "picked.txt");
        picked.createNewFile();
        // The chooser starts an activity for result; answering it with a file URI passes that URI
        // to the callback.
        shadowOf(mainWeb).receiveResult(shadowOf(mainWeb).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals("file:" + picked.getPath(), chosen[0][0].toString());

        DownloadListener downloads = shadowOf(webView).getDownloadListener();
        // A base64 data URL is decoded and written straight to public Downloads, with one
        // notification posted, as the next two checks read back.
        downloads.onDownloadStart("data:text/plain;base64,aGVsbG8=", "UA", "", "text/plain", 5);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(saved[0].toPath())));
        assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        downloads.onDownloadStart("blob:https://www.sample-site.example/12", "UA", "", "text/plain", 5);
        // A blob URL is handed back to the page's app_send function instead of being downloaded.
        assertEquals("javascript: app_send('blob:https://www.sample-site.example/12')", lastLoaded(mainWeb));

        // The percent-encoded UTF-8 filename from Content-Disposition is decoded into the
        // DownloadManager request title.
        downloads.onDownloadStart("https://www.sample-site.example/get?id=1", "UA", "attachment; filename=%EB%B3%B4%EA%B3%A0.pdf", "application/pdf", 9);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("보고.pdf", shadowOf(shadowOf(manager).getRequest(0)).getTitle().toString());
        // Parameters after the filename, such as size, stay out of the title.
        downloads.onDownloadStart("https://www.sample-site.example/get?id=2", "UA", "attachment; filename=plan.pdf; size=9", "application/pdf", 9);
        assertEquals("plan.pdf", shadowOf(shadowOf(manager).getRequest(1)).getTitle().toString());
    }

    /**
     * Package-private so JavaScriptBridgeTest reuses it; it returns the last URL given to the main
     * WebView, javascript: URLs included.
     */
    static String lastLoaded(MainWeb mainWeb) {
        return shadowOf((MyWebView) mainWeb.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
