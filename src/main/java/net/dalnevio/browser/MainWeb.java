/*
 * Hosts the app's main WebView and bridges it to native Android features. onCreate finds the views
 * and configures them through setControl and setWebView, registers the push-token broadcast
 * receiver, opens the Kakao session, and then loads a URL. That URL comes first from a deep-link
 * query, then from a "target_url" extra, and otherwise is the site root. Native code talks to the
 * page by loading "javascript:" URLs into the main view. Page-driven actions (file choosing,
 * downloads, bookmarks, sharing, push sending) come back through public methods, and results from
 * other activities are routed by request code in onActivityResult. Every Retrofit callback copies
 * Set-Cookie headers into the app's cookie store.
 */
package net.dalnevio.browser;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import net.dalnevio.MyApplication;
import net.dalnevio.R;
import net.dalnevio.Util.AlertHelper;
import net.dalnevio.Util.ApiClientFactory;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.Util.BookmarkAdapter;
import net.dalnevio.Util.CustomWebChromeClient;
import net.dalnevio.Util.CustomWebViewClient;
import net.dalnevio.Util.DeviceInfo;
import net.dalnevio.Util.ServiceAPI;
import net.dalnevio.Util.UriPathResolver;
import net.dalnevio.data.ReceiveData;
import net.dalnevio.data.ReceiveDataMessage;
import net.dalnevio.data.checkAppData;
import net.dalnevio.notice.BookmarkItem;
import net.dalnevio.notice.NoticeMain;
import net.dalnevio.tool.MoreMenuDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainWeb extends AppCompatActivity {

    /**
     * Every MyWebView the activity knows about. The main view is added first with tag 0, and popup
     * views are appended through setMyWebView. getMyWebView indexes by list position, not by tag,
     * so positions shift once delMyWebView removes an entry.
     */
    private List<MyWebView> webViews = new ArrayList<>();
    private CustomWebViewClient webViewClient;
    private CustomWebChromeClient webChromeClient;
    /**
     * The main view. loadUrl, goReload, goHome and every native-to-page JavaScript call target
     * this view, even while a popup view has focus.
     */
    private MyWebView webView;
    private ProgressBar progressBar;
    private ViewGroup layerPopup;
    private FloatingActionsMenu fabMenu;
    private LinearLayout dimmLayout;
    private ImageView menuPrev, menuNext;
    private SwipeRefreshLayout swipeRefresh;
    private KakaoSessionCallback sessionCallback;
    private Handler handler;
    /**
     * Kept as fields so onDestroy and downToBottom can cancel them with removeCallbacks, which
     * matches by the same Runnable instance.
     */
    private Runnable adminCheckTask, hideBottomRunnable, pendingRunnable;
    /**
     * Pre-Lollipop file-chooser callback, taking a single Uri. Like filePathCallback, it must be
     * answered exactly once and then cleared, so the WebView can open another chooser.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Lollipop and later file-chooser callback, taking an array of Uris. The chrome client sets it
     * through setFilePathCallback before the chooser launches, and onActivityResult consumes it
     * with request code 1.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Capture target paths set before a camera or video intent starts. getUriFromIntent falls back
     * to one of them, chosen by captureType, when the result intent carries no data.
     */
    private String cameraPhotoPath, videoPhotoPath;
    /**
     * Delay before the app check runs. setControl overwrites it with a random whole number of
     * seconds before checkAppUpdate reads it.
     */
    private int delayTime = 10000;

    /**
     * Paths from the picker's "all_path" extra. Only the first file name and the count are passed
     * on to the page.
     */
    private String[] selectedPaths;
    /**
     * Request codes for startActivityForResult. onActivityResult also handles the literal codes 1
     * (WebView file chooser), 102 (NoticeMain) and 201.
     */
    private final int requestCodeUrl = 101;
    private final int requestCodeFileSingle = 11;
    private final int requestCodeFileMulti = 12;
    private final int requestCodeCameraPhoto = 13;
    private final int requestCodeCameraMulti = 14;
    private final int requestCodeInstallApk = 15;
    /**
     * MIME pattern for the chooser, readable through getFileType. It defaults to any type.
     */
    private String fileType = "*/*";
    private String targetUrl, versionCode, versionName;
    private String apkPath;

    /**
     * 0 selects cameraPhotoPath and 1 selects videoPhotoPath in getUriFromIntent. Any other value
     * yields a null Uri for capture results.
     */
    private int captureType = 0;
    private String animation = "N";
    private String noticeKey;
    /**
     * Makes onResume schedule checkAdminDevice only on the first resume of this activity instance.
     */
    private boolean firstResume = true;
    private MoreMenuDialog moreMenuSheet;
    private AlertHelper dialogHelper;
    private FirebaseAnalytics firebaseAnalytics;
    private final long animationDelay = 500;
    private BookmarkAdapter bookmarkAdapter;
    private MaterialDialog bookmarkDialog;
    /**
     * In-memory mirror of the preference pairs bm_title_N and bm_url_N. They are numbered from 1
     * without gaps and capped at 20.
     */
    private List<BookmarkItem> bookmarks = new ArrayList<>();
    /**
     * Title at index 0 and URL at index 1 of the page last reported through savePageInfo. New
     * bookmarks are built from them.
     */
    private String[] pageInfo = new String[2];
    /**
     * Stays null until registerTokenReceiver runs, so unregisterTokenReceiver can skip the
     * unregister call when nothing was registered.
     */
    private BroadcastReceiver tokenReceiver = null;

    /**
     * Sends the push token to the server as five multipart parts: device UUID, token, device
     * description, the constant "1", and the app number. On a "Y" result the token is stored as
     * my_token and new_token is cleared, so initPushToken stops resending it. On failure only a
     * log line is written and new_token is kept, so the next onCreate tries again.
     */
    private void saveToken(String pushToken) {
        String AppNumber = getString(R.string.app_number);
        ServiceAPI serviceAPI = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        String strUuid = (new DeviceInfo(MainWeb.this)).getDeviceUuid().toString();
        // Builds codename, release in parentheses, then model. For example, codename "X", release
        // "10" and model "M" give "X(10) M".
        String strDeviceInfo = String.format("%s(%s) %s", AppUtil.getCodename(), Build.VERSION.RELEASE, Build.MODEL);
        serviceAPI.saveToken(
                RequestBody.create(MediaType.parse("multipart/form-data"), strUuid),
                RequestBody.create(MediaType.parse("multipart/form-data"), pushToken),
                RequestBody.create(MediaType.parse("multipart/form-data"), strDeviceInfo),
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(1)),
                RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // 로그인 계정 정보 추출 부분
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                // The body is null for an HTTP error or an unparseable reply, and in that case
                // nothing is stored.
                ReceiveData data = response.body();
                if (data != null) {
                    if(data.getResult() != null) {
                        if ("Y".equals(data.getResult())) {
                            AppUtil.SetSharedPreferences(MainWeb.this, "my_token", pushToken);
                            AppUtil.SetSharedPreferences(MainWeb.this, "new_token", "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("saveToken error:" + t.getMessage());
            }
        });
    }

    /**
     * One receiver handles two app-defined actions. It is registered with a broadcast permission,
     * so only senders holding that permission can deliver to it. It lives from onCreate until
     * onDestroy.
     */
    private void registerTokenReceiver() {
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A token refresh resends any non-empty token to the server. The other action
                // passes the "CustomNo" extra to the page's checkOnNotice, if the page defines
                // that function.
                if ("net.dalnevio.token_refresh".equals(action)) {
                    String sToken = intent.getStringExtra("token");
                    if (sToken != null && !"".equals(sToken)) {
                        saveToken(sToken);
                    }
                } else if("net.dalnevio.send_web".equals(action)) {
                    String user_idx = intent.getStringExtra("CustomNo");
                    // The value is escaped so quotes or backslashes in it stay inside the
                    // single-quoted JavaScript literal.
                    webView.loadUrl("javascript:if (typeof checkOnNotice === 'function') checkOnNotice('" + escapeJsString(user_idx) + "');");
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("net.dalnevio.token_refresh");
        filter.addAction("net.dalnevio.send_web");

        // The final null argument makes onReceive run on the main thread, which is why it can
        // touch webView directly.
        registerReceiver(tokenReceiver, filter, "net.dalnevio.permission.APP_BROADCAST", null);
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                // Locale.US keeps the formatted hex digits ASCII whatever the device locale is. A
                // surrogate pair becomes two escapes, which JavaScript joins back into one
                // character.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void unregisterTokenReceiver() {
        if (tokenReceiver != null) {
            unregisterReceiver(tokenReceiver);
        }
    }

    /**
     * The order of steps matters here. Window features must be requested before content is set.
     * setControl must run before setWebView because setWebView uses the webView and progressBar it
     * finds. setupFabLayoutListener needs both webView and fabMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_PROGRESS);  //Make it possible to use the progress bar
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.main_web);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_bgcolor));
        }

        initPushToken();
        handler = new Handler();

        // App folders are checked only on Android 9 and earlier.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // check folders for Android 9(Pie) or lower version (P Legacy)
            AppUtil.CheckFolder(MainWeb.this);
        }

        setControl();
        setWebView();
        setupFabLayoutListener();

        MyApplication.setCurrentActivity(this);
        kakaotalkInit();

        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        android.os.StrictMode.setThreadPolicy(policy);

        // visitCount
        AppUtil.visitCount(MainWeb.this);

        // init dynamic link
        if("".equals(AppUtil.GetSharedPreferences(MainWeb.this, "isDynamicLink"))) {
            AppUtil.SetSharedPreferences(MainWeb.this, "isDynamicLink", "N");
        }

        // Process deep link
        Intent intent = getIntent();
        Uri appLinkData = intent.getData();
        if (appLinkData != null) {
            // getQueryParameter here only tests whether web_url is present. The URL actually used
            // is taken from the raw URI text below.
            String web_url = appLinkData.getQueryParameter("web_url");
            String type = appLinkData.getQueryParameter("type");
            if (web_url != null && !"".equals(web_url)) {
                // When "web_url=" occurs exactly once, everything after it is used undecoded, so
                // ampersands belonging to the target survive. For example, with
                // ?web_url=/a?b=1&c=2, getQueryParameter gives "/a?b=1", while the split gives
                // "/a?b=1&c=2".
                String[] arrUrl = appLinkData.toString().split("web_url=");
                if(arrUrl.length == 2) {
                    web_url = arrUrl[1];
                }
                // An absolute URL that AppUtil.isSiteUrl accepts is used as-is. Anything else is
                // appended to the site root. For example, web_url "/board?id=3" with type "n"
                // becomes site root + "/board?id=3&type=n".
                if(web_url.indexOf("http") >= 0 && AppUtil.isSiteUrl(MainWeb.this, web_url)) {
                    if (type != null) {
                        targetUrl = web_url + "&type=" + type;
                    } else {
                        targetUrl = web_url;
                    }
                } else {
                    if (type != null) {
                        targetUrl = AppUtil.getSiteUrl(MainWeb.this) + web_url + "&type=" + type;
                    } else {
                        targetUrl = AppUtil.getSiteUrl(MainWeb.this) + web_url;
                    }
                }

                loadUrl(targetUrl);
                // Returning here makes a deep link take priority over the target_url extra.
                return;
            }
        }

        // Without a deep link, a non-empty "target_url" extra is loaded, and otherwise the site
        // root.
        targetUrl = intent.getStringExtra("target_url");
        if (targetUrl != null && !"".equals(targetUrl)) {
            loadUrl(targetUrl);
        } else {
            loadUrl(AppUtil.getSiteUrl(MainWeb.this));
        }
    }

    /**
     * Hides the floating menu while the soft keyboard is open. It compares the root view height
     * with the visible window frame against a 100-unit threshold converted by AppUtil.GetPx. For
     * example, a 2000 px root with a 1200 px visible frame gives a difference of 800, which
     * exceeds the threshold, so the menu is hidden. The listener is only attached when the FabMenu
     * setting is "Y".
     */
    private void setupFabLayoutListener() {
        if("Y".equals(AppUtil.getMyData(this, "FabMenu"))) {
            webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    webView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = webView.getRootView().getHeight() - (r.bottom - r.top);

                    if(heightDiff > AppUtil.GetPx(MainWeb.this, 100)) {
                        fabMenu.setVisibility(View.GONE);
                    } else {
                        fabMenu.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Handles intents delivered to the running activity. A notification with from=message loads
     * its target and reports seq_no back to the server. Otherwise an ACTION_VIEW link is parsed
     * the same way as in onCreate, or is matched against the payment return scheme prefixes, which
     * call page functions.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if ("message".equals(from)) {
                targetUrl = intent.getStringExtra("target_url");
                if (targetUrl != null && !"".equals(targetUrl)) {
                    loadUrl(targetUrl);
                } else {
                    loadUrl(AppUtil.getSiteUrl(MainWeb.this));
                }
                // Acknowledges receipt of the pushed message only when a sequence number came with
                // it.
                String SeqNo = intent.getStringExtra("seq_no");
                if (SeqNo != null && !"".equals(SeqNo)) {
                    sendReceiveInfo(SeqNo);
                }
            } else {
                String action = intent.getAction();
                if(Intent.ACTION_VIEW.equals(action)) {
                    Uri appLinkData = intent.getData();
                    // Logs the incoming link URI.
                    AppUtil.PrintLogInfo("================uri" + appLinkData);

                    if (appLinkData != null) {
                        String web_url = appLinkData.getQueryParameter("web_url");
                        String type = appLinkData.getQueryParameter("type");
                        if (web_url != null && !"".equals(web_url)) {
                            String[] arrUrl = appLinkData.toString().split("web_url=");
                            if(arrUrl.length == 2) {
                                web_url = arrUrl[1];
                            }
                            if(web_url.indexOf("http") >= 0 && AppUtil.isSiteUrl(MainWeb.this, web_url)) {
                                if (type != null) {
                                    targetUrl = web_url + "&type=" + type;
                                } else {
                                    targetUrl = web_url;
                                }
                            } else {
                                if (type != null) {
                                    targetUrl = AppUtil.getSiteUrl(MainWeb.this) + web_url + "&type=" + type;
                                } else {
                                    targetUrl = AppUtil.getSiteUrl(MainWeb.this) + web_url;
                                }
                            }

                            loadUrl(targetUrl);
                            return;
                        } else if(String.valueOf(appLinkData).startsWith("ISP 커스텀스키마를 넣어주세요")) {
                            String result = appLinkData.getQueryParameter("result");
                            // A result of "success" calls doPostProcess and "cancel" calls
                            // doCancelProcess. Any other value, including a missing one, calls
                            // doNoteProcess.
                            if("success".equals(result)) {
                                loadUrl("javascript:doPostProcess();");
                            } else if("cancel".equals(result)) {
                                loadUrl("javascript:doCancelProcess();");
                            } else {
                                loadUrl("javascript:doNoteProcess();");
                            }
                        } else if(String.valueOf(appLinkData).startsWith("계좌이체 커스텀스키마를 넣어주세요")) {
                            // 계좌이체 결제
                        } else if(String.valueOf(appLinkData).startsWith("paypin 커스텀스키마를 넣어주세요")) {
                            // PAYPIN 결제 처리
                            loadUrl("javascript:doPostProcess();");
                        } else if(String.valueOf(appLinkData).startsWith("paynow 커스텀스키마를 넣어주세요")) {
                            // PAYNOW 결제

                        }
                    }
                }
            }
        }
    }

    /**
     * Reports to the server that this device received push message seq_no, sending the device UUID
     * and seq_no as multipart parts. Only the cookie side effect of the reply is used.
     */
    public void sendReceiveInfo(String seq_no) {
        ServiceAPI serviceAPI = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        DeviceInfo device = new DeviceInfo(MainWeb.this);

        serviceAPI.receivePushMessage(
                RequestBody.create(MediaType.parse("multipart/form-data"), device.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), seq_no)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // 로그인 계정 정보 추출 부분
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData data = response.body();
                if (data != null) {
                    if ("Y".equals(data.getResult())) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("sendReceiveInfo error:" + t.getMessage());
            }
        });
    }

    // Firebase Token 처리
    private void initPushToken() {
        // 업데이트할 토큰이 있으면, new_token 항목에 저장해 두었음.
        String pushToken = AppUtil.GetSharedPreferences(MainWeb.this, "new_token");
        // A token queued in new_token is sent first. Only when none is queued is the current
        // Firebase token fetched and sent.
        if(pushToken != null && !"".equals(pushToken)) {
            saveToken(pushToken);
        } else {
            // This can return null before Firebase has generated a token. In that case nothing is
            // sent now, and a later token_refresh broadcast delivers it.
            pushToken = FirebaseInstanceId.getInstance().getToken();
            if(pushToken != null && !"".equals(pushToken)) {
                saveToken(pushToken);
            }
        }
        AppUtil.PrintLogInfo("=================> Firebase Token: " + pushToken);
        // The receiver is registered here, inside onCreate, which pairs it with the unregister in
        // onDestroy.
        registerTokenReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes the WebView by reflection. Any exception is only printed, so the rest of
            // onResume still runs.
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //////////////////////////////// dynamic link ////////////////////////////////////
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(com.google.firebase.dynamiclinks.PendingDynamicLinkData pendingDynamicLinkData) {
                        // A dynamic link in the launch intent is loaded, and the intent's data is
                        // then cleared so a later resume does not load it again.
                        if(pendingDynamicLinkData != null) {
                            loadUrl(pendingDynamicLinkData.getLink().toString());
                            getIntent().setData(null);
                            AppUtil.SetSharedPreferences(MainWeb.this, "isDynamicLink", "Y");
                        }
                    }
                })
                .addOnFailureListener(this, new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppUtil.PrintLogInfo("getDynamicLink:onFailure" + e.getMessage());
                    }
                });
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Cookie syncing runs only while resumed on pre-Lollipop devices. It depends on
            // CookieSyncManager.createInstance having run in setWebView first, because getInstance
            // throws otherwise.
            CookieSyncManager.getInstance().startSync();
        }
        // Tells the page it became visible, if the page defines checkOnResume.
        webView.loadUrl("javascript:if (typeof checkOnResume === 'function') checkOnResume('" + noticeKey + "');");

        if (firstResume) {
            firstResume = false;
            adminCheckTask = new Runnable() {
                @Override
                public void run() {
                    checkAdminDevice();
                }
            };
            // Runs the admin check one second after the first resume. That check then chains into
            // loadLatestBanner.
            handler.postDelayed(adminCheckTask, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
        // The page is notified before the WebView itself is paused.
        webView.loadUrl("javascript:if (typeof checkOnPause === 'function') checkOnPause('" + noticeKey + "');");
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending hide callbacks are cancelled so they cannot touch views after destruction. The
     * receiver, the Kakao session callback and the scroll listener are also detached, so nothing
     * keeps calling into this activity.
     */
    @Override protected void onDestroy() {
        handler.removeCallbacks(hideBottomRunnable);
        handler.removeCallbacks(pendingRunnable);

        super.onDestroy();
        unregisterTokenReceiver();
        Session.getCurrentSession().removeCallback(sessionCallback);

        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a one-button alert. When exitApp is true, pressing the button finishes the activity,
     * and otherwise it only dismisses the dialog.
     */
    public void alertMessage(String message, boolean exitApp) {
        MaterialDialog.SingleButtonCallback onPositiveListener;
        if(exitApp) {
            onPositiveListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            };
        } else {
            onPositiveListener = new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            };
        }

        dialogHelper.alertMessage(message, onPositiveListener);
    }

    /**
     * Finds and wires all views and applies the server-driven settings. GestureUI "1" or "Y"
     * enables both pull-to-refresh and swipe gestures, "3" enables refresh only, "2" enables
     * gestures only, and "4" or "N" enables neither (the gestures are checked in setWebView). The
     * method ends by scheduling the delayed app check.
     */
    public void setControl() {
        dialogHelper = new AlertHelper(MainWeb.this);
        // find progressbar
        progressBar = findViewById(R.id.pro);
        // HideProgressBar "Y" removes the loading bar from the layout.
        if("Y".equals(AppUtil.getMyData(MainWeb.this, "HideProgressBar"))) {
            progressBar.setVisibility(View.GONE);
        }

        // find refresh control
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        scrollListener =    new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is allowed only while the page is scrolled to the top, so a
                // downward swipe inside a scrolled page scrolls it rather than reloading.
                if (webView.getScrollY() == 0) {
                    if("1".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "3".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) ||
                            "Y".equals(AppUtil.getMyData(MainWeb.this, "GestureUI"))	) {
                        swipeRefresh.setEnabled(true);
                    }
                }
                else {
                    swipeRefresh.setEnabled(false);
                }
            }
        };
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // find webview
        webView = findViewById(R.id.webView);
        // Starts the main view with empty history and cache before the first load.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();
        // The main view becomes list entry 0 with tag 0. goBack and goBackScript rely on tag 0 to
        // tell the root view from a popup.
        webViews.add(webView);
        webView.setTag(0);
        // Focus matters because goBack acts on whichever MyWebView currently holds focus.
        webView.requestFocus();

        if("4".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "2".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "N".equals(AppUtil.getMyData(MainWeb.this, "GestureUI"))) {
            // Disable pull to refresh action
            swipeRefresh.setEnabled(false);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if("1".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "3".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) ||
                        "Y".equals(AppUtil.getMyData(MainWeb.this, "GestureUI"))) {
                    goReload();
                }
                // The spinner is stopped at once in every mode. The reload itself runs as page
                // JavaScript.
                swipeRefresh.setRefreshing(false);
            }
        });

        LinearLayout layoutContainer, layout_line_bottom, layout_admob_top;
        layoutContainer = findViewById(R.id.layoutContainer);
        layout_line_bottom = findViewById(R.id.layout_line_bottom);
        layout_admob_top = findViewById(R.id.layout_admob_top);

        // Fixed version values returned by getVersionCode and getVersionName. They are not read
        // from the installed package.
        versionCode = String.valueOf(106);
        versionName = "1.0";

        dimmLayout = findViewById(R.id.layoutDimm);
        // Tapping the dimmed overlay collapses the floating menu. The menu listener below shows
        // the overlay on expand and hides it on collapse.
        dimmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.collapse();
            }
        });

        layerPopup = findViewById(R.id.layerPopup);
        fabMenu = findViewById(R.id.fab_menu);
        if(!"Y".equals(AppUtil.getMyData(this, "FabMenu"))) {
            fabMenu.setVisibility(View.GONE);
        }
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                dimmLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                dimmLayout.setVisibility(View.GONE);
            }
        });

        menuPrev = findViewById(R.id.menu_prev);
        menuNext = findViewById(R.id.menu_next);
        ImageView menuHome = findViewById(R.id.menu_home);
        ImageView menuRefresh = findViewById(R.id.menu_refresh);
        ImageView menuExit = findViewById(R.id.menu_exit);
        // Each bottom-popup button performs its action and then hides the popup through
        // downToBottom, which also cancels the pending auto-hide.
        menuPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                downToBottom();
            }
        });
        menuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextScript();
                downToBottom();
            }
        });
        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
                downToBottom();
            }
        });
        menuRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goReload();
                downToBottom();
            }
        });
        menuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppFinish();
                downToBottom();
            }
        });

        BottomNavigationView navView = findViewById(R.id.bottom_navigation_view);
        navView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Each navigation item loads a fixed page of the site. Returning true marks the tapped
        // item as selected.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_menu1:
                        loadUrl("https://www.sample-site.example/");
                        break;
                    case R.id.navigation_menu2:
                        loadUrl("https://www.sample-site.example/mypage/classes");
                        break;
                    case R.id.navigation_menu3:
                        loadUrl("https://www.sample-site.example/member/notification");
                        break;
                    case R.id.navigation_menu4:
                        loadUrl("https://www.sample-site.example/member/setting");
                }
                return true;
            }
        });
        // Any BottomMenu value other than "Y" hides the navigation view together with its divider
        // lines.
        if("Y".equals(AppUtil.getMyData(this, "BottomMenu")))	{
            // do nothing
        } else {
            LinearLayout layout_line = findViewById(R.id.layout_line);
            layout_line.setVisibility(View.GONE);
            layout_line_bottom.setVisibility(View.GONE);
            navView.setVisibility(View.GONE);
        }

        // check app
        delayTime = (((int)(Math.random() * 10)) + 5) * 1000;
        AppUtil.PrintLogInfo("delayTime: " + String.valueOf(delayTime));

        checkAppUpdate();
    }

    /**
     * Requires viewMoreMenu to have run first, because moreMenuSheet is only created there.
     */
    public void closeBottomView() {
        moreMenuSheet.dismiss();
    }

    public void goHome() {
        // The local variable shadows the targetUrl field, so the field keeps the last deep-link or
        // notification target.
        String targetUrl = AppUtil.getSiteUrl(MainWeb.this);
        webView.loadUrl(targetUrl);
    }

    public void viewMoreMenu() {
        moreMenuSheet = new MoreMenuDialog();
        moreMenuSheet.show(getSupportFragmentManager(), moreMenuSheet.getTag());
    }

    /**
     * The slide-down animation starts and the view is set to GONE at the same time. Removing
     * hideBottomRunnable stops a pending auto-hide from running again later.
     */
    public void downToBottom() {
        Animation downToBottomAnim = AnimationUtils.loadAnimation(MainWeb.this, R.anim.bottom_down);
        layerPopup.startAnimation(downToBottomAnim);
        layerPopup.setVisibility(View.GONE);
        handler.removeCallbacks(hideBottomRunnable);
    }

    /**
     * Shows the bottom popup with the back and forward icons reflecting the main view's history.
     * Back is active when the current index is above 0, and forward is active when the index is
     * below size minus 1. For example, size 3 at index 1 enables both, while index 2 dims forward.
     * The popup hides itself after 5 seconds.
     */
    public void upToBottom() {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        int position = webBackForwardList.getCurrentIndex();
        if (position > 0) {
            menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev));
        } else {
            menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev_un));
        }

        if (position < webBackForwardList.getSize() - 1) {
            menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next));
        } else {
            menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next_un));
        }

        Animation upToTopAnim = AnimationUtils.loadAnimation(MainWeb.this, R.anim.bottom_up);
        layerPopup.startAnimation(upToTopAnim);
        layerPopup.setVisibility(View.VISIBLE);

        hideBottomRunnable = new Runnable() {
            @Override
            public void run() {
                downToBottom();
            }
        };
        handler.postDelayed(hideBottomRunnable, 5000);
    }

    // setting for webview
    public void setWebView() {
        String currentUA = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(currentUA + " APPMAKE-ANDROID");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, CookieSyncManager needs this instance, which onResume and onPause
            // then start and stop.
            CookieSyncManager.createInstance(this);
        } else {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows AppUtil.isWebviewDebug.
            webView.setWebContentsDebuggingEnabled(AppUtil.isWebviewDebug());
        }

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple-window support together with automatic window opening lets window.open reach
        // the chrome client, which can create the popup views tracked in webViews.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // The app cache directory is created if it is missing and then used as the WebView's app
        // cache path.
        File cacheDirPath = getCacheDir();
        if (!cacheDirPath.exists()) {
            cacheDirPath.mkdirs();
        }
        webView.getSettings().setAppCachePath(cacheDirPath.getPath());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A fixed 100 percent text zoom keeps pages from scaling with the system font size
            // setting.
            webView.getSettings().setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webViewClient = new CustomWebViewClient(MainWeb.this, progressBar);
        webView.setWebViewClient(webViewClient);
        JavaScriptBridge bridge = new JavaScriptBridge(this, webView);

        // Exposes the bridge to page scripts as the global object "android".
        webView.addJavascriptInterface(bridge, "android");
        // The final 0 argument matches the main view's tag.
        webChromeClient = new CustomWebChromeClient(MainWeb.this, webView, progressBar, 0);
        webView.setWebChromeClient(webChromeClient);

        // 다운로드를 처리할 수 있는 DownloadListener
        setWebviewDownload();

        webView.setHapticFeedbackEnabled(false);
        // The swipe gesture detector is attached only for GestureUI values "1", "2" or "Y".
        if("1".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "2".equals(AppUtil.getMyData(MainWeb.this, "GestureUI")) || "Y".equals(AppUtil.getMyData(MainWeb.this, "GestureUI"))) {
            WebGestureListener gestureListener = new WebGestureListener(MainWeb.this);
            webView.setGestureDetector(new GestureDetector(MainWeb.this, gestureListener));
        }
    }

    /**
     * Routes WebView downloads. A data: URL is decoded locally, and a URL containing "blob" is
     * handed back to the page. Everything else goes to DownloadManager with the page's cookies and
     * user agent, so downloads that need the login session still work.
     */
    public void setWebviewDownload() {
        // 기본 DownloadListener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {

                if(url.startsWith("data:")) {
                    // Do your data file downloading stuff here
                    createAndSaveFileFromBase64Url(url);
                    return;
                } else if(url.indexOf("blob") >= 0) {
                    getBase64StringFromBlobUrl(url);
                    return;
                }
                String extension="",filename = "";

                MimeTypeMap mime=MimeTypeMap.getSingleton();
                DownloadManager dm=(DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                Uri uri= Uri.parse(url);
                // The file name starts as the last path segment, or a name guessed by URLUtil from
                // the URL and MIME type when the path has none.
                filename=uri.getLastPathSegment();
                if(filename == null) {
                    filename = URLUtil.guessFileName(url, null, mimetype);
                }

                // A Content-Disposition filename overrides that name. The text after "filename="
                // is cut at the first ';', stripped of quotes and URL-decoded. For example,
                // attachment; filename="report%202.pdf"; size=9 gives "report 2.pdf". The search
                // runs on a lowercased copy, but the cut is taken from the original string, so the
                // name's case is kept.
                int nIndex = contentDisposition.toLowerCase().lastIndexOf("filename=");
                if(nIndex >= 0) {
                    nIndex = nIndex + 9;
                    filename=contentDisposition.substring(nIndex);
                    nIndex = filename.indexOf(";");
                    if(nIndex > 0) {
                        filename = filename.substring(0, nIndex);
                    }
                    filename = filename.replace("\"", "");
                }

                if(filename != null && !"".equals(filename)) {
                    try {
                        // A decoding failure is only printed, and the undecoded name is kept.
                        filename = URLDecoder.decode(filename, "UTF-8");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Takes the text after the last dot. A name without a dot gives lastIndexOf -1, so
                // the whole name is used.
                extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                extension = extension.toLowerCase();

                DownloadManager.Request request= new DownloadManager.Request(uri);
                // Forwards the WebView's cookies for this URL, because DownloadManager fetches in
                // its own process without the WebView's session.
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                request.addRequestHeader("User-Agent", userAgent);
                // The system shows a progress notification, which stays after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(filename);
                request.setDescription(url);
                request.setMimeType(mimetype);

                final String destinationDirectory = Environment.DIRECTORY_DOWNLOADS;

                // The file is saved in the public Downloads folder under the chosen name.
                request.setDestinationInExternalPublicDir(destinationDirectory, filename);

                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs(); // 디렉토리 생성

                dm.enqueue(request);
            }
        });
    }

    /**
     * Saves a data URL of the form data:<type>/<subtype>;base64,<payload> to public Downloads and
     * posts a notification that opens the file. The extension is the subtype between the first '/'
     * and the first ';', except that spreadsheetml subtypes become xlsx. For example,
     * "data:application/pdf;base64,<payload>" is saved as "<current millis>.pdf".
     */
    public void createAndSaveFileFromBase64Url(String url) {
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        String fileType = url.substring(url.indexOf("/")+1, url.indexOf(";"));

        if(fileType.indexOf("spreadsheetml") >= 0) {
            fileType = "xlsx";
        }
        String filename = System.currentTimeMillis() + "." + fileType;
        File file = new File(filePath,filename);
        try{
            if(!file.exists()){
                file.createNewFile();
            }

            // The payload is everything after the first comma, decoded as standard Base64.
            String base64Data = url.substring(url.indexOf(",")+1);

            //convert base64 string to binary data
            byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(data);
            }
            //Tell the media scanner about the new file so that it is immediately available to the user.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) { }
                    });

            String mimeType = url.substring(url.indexOf(":")+1, url.indexOf("/"));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.setDataAndType(FileProvider.getUriForFile(MainWeb.this,
                        "net.dalnevio.fileprovider", file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType));
            }

            String app_name = getString(R.string.app_name);
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // On Android O and later a notification needs a channel. The app number string serves
            // as the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_number), app_name, NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_number));

            // The current time in milliseconds, truncated to an int, serves as the request code,
            // so each download gets its own PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(MainWeb.this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);

            mBuilder.setContentTitle(file.getPath())
                    .setContentText("Download completed !!!")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                    .setContentIntent(contentIntent);


            // Notification id 0 is fixed, so each new saved file replaces the previous
            // notification.
            mNotificationManager.notify(0, mBuilder.build());

        }catch(Exception e){
            // Any failure in creating, decoding, writing or notifying ends in this single toast.
            Toast.makeText(getApplicationContext(), "Error downloading", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only URLs that begin with "blob" are passed to the page's app_send function. Other URLs are
     * ignored here.
     */
    public void getBase64StringFromBlobUrl(String blobUrl) {
        if(blobUrl.startsWith("blob")){
            webView.loadUrl("javascript: app_send('" + blobUrl + "')");
        }
    }

    // webview back event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // go back
    public boolean goBack() {
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            if (currentFocus instanceof MyWebView) {
                MyWebView currentWebView = (MyWebView) this.getCurrentFocus();
                int tag          = Integer.valueOf(currentWebView.getTag().toString());
                if (currentWebView.canGoBack() == true) {
                    if(checkLogin()) {
                        return true;
                    } else {
                        currentWebView.goBack();
                    }
                } else {
                    if (tag > 0) {
                        currentWebView.loadUrl("javascript:self.close()");
                    } else {
                        AppFinish();
                    }
                }
            }
        }
        return true;
    }

    /**
     * A script-triggered back that acts only on the main view (tag 0) and only when it has
     * history. Popups are left alone.
     */
    public void goBackScript(int _isBack) {
        View currentFocus = this.getCurrentFocus();
        if (currentFocus != null) {
            if (currentFocus instanceof MyWebView) {
                MyWebView currentWebView = (MyWebView) this.getCurrentFocus();
                int tag          = Integer.valueOf(currentWebView.getTag().toString());
                if (tag == 0) {
                    if (currentWebView.canGoBack() == true) {
                        if (!checkLogin()) {
                            currentWebView.goBack();
                        }
                    }
                }
            }
        }
    }

    public void goReload() {
        // The reload runs as page JavaScript rather than as a native reload call.
        webView.loadUrl("javascript:document.location.reload();");
    }

    public void goNextScript() {
        // Goes forward in the view reported by the chrome client as the main one, not necessarily
        // the webView field.
        WebView currentWebView = webChromeClient.getMainWebView();
        if (currentWebView.canGoForward() == true) {
            currentWebView.goForward();
        }
    }

    /**
     * AllPushReceiveList "Y" opens NoticeMain for result 102, whose "link" extra onActivityResult
     * then loads. Otherwise AppUtil.AlertPush is shown instead.
     */
    public void appSetting() {
        if("Y".equals(AppUtil.getMyData(MainWeb.this, "AllPushReceiveList"))) {
            Intent intent = new Intent(MainWeb.this, NoticeMain.class);
            startActivityForResult(intent, 102);
        } else {
            AppUtil.AlertPush(MainWeb.this);
        }
    }

    public void appSettingGo() {
        Intent intent = new Intent(MainWeb.this, NoticeMain.class);
        startActivityForResult(intent, 102);
    }

    // app finish
    public void AppFinish() {

        // Asks for confirmation with an image dialog, and the activity finishes only from the
        // dialog's click.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        dialogHelper.alertMessageWithImage(R.string.notice_title, getString(R.string.message_finish), clickListener, R.layout.image_dialog);
    }

    public void popupMessage(String message) {
        dialogHelper.alertMessage(R.string.notice_title, message);
    }

    /**
     * Single entry point for both page URLs and "javascript:" snippets. It always targets the main
     * view.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void finishDialog() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The Kakao session gets the result first. When the session handles it, the result belongs
        // to a Kakao login and nothing else here runs.
        Session session = Session.getCurrentSession();
        if(session.handleActivityResult(requestCode, resultCode, intent)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, intent);

        // Apart from file-chooser cancels and request 201, results are handled only on RESULT_OK.
        // The install-permission request is the exception and is handled on any result code.
        if (resultCode == RESULT_OK || requestCode == requestCodeInstallApk) {
            if (requestCode == requestCodeUrl) {
                String strUrl     = intent.getStringExtra("target_url");
                if (strUrl != null && !"".equals(strUrl)) {
                    loadUrl(strUrl);
                }
            } else if (requestCode == requestCodeFileSingle) {
                String str       = "";
                // The page receives the first file name, plus the word_included string and the
                // total count when more than one file was picked. For example, three files
                // starting with a.jpg give "a.jpg <word_included> 3".
                selectedPaths = intent.getStringArrayExtra("all_path");
                if (selectedPaths.length > 0) {
                    str = AppUtil.GetFilename(selectedPaths[0]);
                    if (selectedPaths.length != 1) {
                        str = str + " " + getString(R.string.word_included) + " " + selectedPaths.length;
                    }
                    webView.loadUrl("javascript:setUploadImage('" + escapeJsString(str) + "')");
                }
            } else if (requestCode == requestCodeCameraPhoto) {
                selectedPaths = intent.getStringArrayExtra("all_path");
                // Camera results pass only the number of captured files to the page's
                // setSelectedPicture.
                webView.loadUrl("javascript:setSelectedPicture('" + selectedPaths.length + "')");
            } else if (requestCode == requestCodeFileMulti) {
                String str       = "";
                selectedPaths = intent.getStringArrayExtra("all_path");
                if (selectedPaths.length > 0) {
                    str = AppUtil.GetFilename(selectedPaths[0]);
                    if (selectedPaths.length != 1) {
                        str = str + " " + getString(R.string.word_included) + " " + selectedPaths.length;
                    }
                    webView.loadUrl("javascript:setUploadImage('" + escapeJsString(str) + "')");
                }
            } else if (requestCode == requestCodeCameraMulti) {
                selectedPaths = intent.getStringArrayExtra("all_path");
                webView.loadUrl("javascript:setSelectedPicture('" + selectedPaths.length + "')");
            } else if (requestCode == requestCodeInstallApk) {
                // Returning from the install-source settings screen offers the install again for
                // the APK saved by DownloadApk.
                showInstallDialog(new File(apkPath));
            } else if (requestCode == 1) {		// File Chooser Result
                // Request 1 is the WebView file chooser. A single data Uri is converted through
                // getUriFromIntent, while a multi-selection ClipData passes its item Uris
                // unchanged. A null intent means a camera capture, whose stored path is used. Each
                // branch answers the callback and clears it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallback == null) {
                        return;
                    }
                    if (intent != null) {
                        if (intent.getData() != null) {
                            Uri[] results = new Uri[]{getUriFromIntent(intent)};
                            filePathCallback.onReceiveValue(results);
                            filePathCallback = null;

                        } else if (intent.getClipData() != null) {
                            ClipData clipData = intent.getClipData();
                            int cnt           = clipData.getItemCount();
                            Uri[] results     = new Uri[cnt];
                            for (int idx = 0; idx < cnt; idx++) {
                                results[idx] = clipData.getItemAt(idx).getUri();
                            }
                            filePathCallback.onReceiveValue(results);
                            filePathCallback = null;
                        }
                    } else {
                        Uri[] results = new Uri[]{getUriFromIntent(intent)};
                        filePathCallback.onReceiveValue(results);
                        filePathCallback = null;
                    }
                } else {
                    if(requestCode != 201) {
                        if (uploadMessage == null) {
                            return;
                        }
                        Uri result = getUriFromIntent(intent);

                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                }
            } else if (requestCode == 102) {
                // NoticeMain reports the chosen notice's URL in its "link" extra.
                String url = intent.getStringExtra("link");
                loadUrl(url);
            }
        } else {
            if (requestCode == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallback == null) {
                        return;
                    }
                    // A cancelled chooser still has to be answered with null, otherwise the
                    // WebView will not open another file chooser.
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;

                } else {
                    if (uploadMessage == null) {
                        return;
                    }
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
            } else if(requestCode == 201) {
                // Cancelling request 201 closes this activity.
                finish();
            }
        }
    }

    /**
     * Turns a chooser or camera result into a Uri. An intent that is absent or has no data string
     * means a capture, so the stored photo or video path is returned according to captureType, or
     * null when that path is unset. Otherwise the content Uri is resolved to a filesystem path and
     * given a "file:" prefix, so "/storage/x/a.jpg" becomes "file:/storage/x/a.jpg".
     */
    private Uri getUriFromIntent(Intent intent) {
        Uri uri = null;

        if(intent == null || TextUtils.isEmpty(intent.getDataString())) {
            if(captureType == 0) {
                if(cameraPhotoPath != null) {
                    uri = Uri.parse(cameraPhotoPath);
                }
            } else if(captureType == 1) {
                if(videoPhotoPath != null) {
                    uri = Uri.parse(videoPhotoPath);
                }
            }
        } else {
            String filePath = "file:" + UriPathResolver.getRealPath(this, intent.getData());
            uri = Uri.parse(filePath);
        }

        return uri;
    }

    /**
     * Asks the server whether this device, identified by app number and UUID, belongs to an admin.
     * The result is stored as IsClientAdmin ("Y" or "N"), and the reply's message is stored as
     * ClientAdminID.
     */
    private void checkAdminDevice() {
        ServiceAPI serviceAPI = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        String AppNumber = getString(R.string.app_number);
        RequestBody AppNumBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber);
        String strUuid = (new DeviceInfo(MainWeb.this)).getDeviceUuid().toString();
        RequestBody uuidBody = RequestBody.create(MediaType.parse("multipart/form-data"), strUuid);

        serviceAPI.checkAdminDevice(AppNumBody, uuidBody).enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                // 로그인 계정 정보 추출 부분
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveDataMessage data = response.body();
                if(data != null) {
                    if ("Y".equals(data.getResult())) {
                        AppUtil.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "Y");
                    } else {
                        AppUtil.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "N");
                    }
                    AppUtil.SetSharedPreferences(MainWeb.this, "ClientAdminID", data.getMessage());
                }
                // The banner check runs after any HTTP reply, even one with no body, but not after
                // a network failure.
                loadLatestBanner();
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtil.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
            }
        });
    }

    /**
     * Records the page's title and URL for a later bookmark and logs the visit to Firebase
     * Analytics.
     */
    public void savePageInfo(String url, String title) {
        pageInfo[0] = title;
        pageInfo[1] = url;

        writeFirebaseLog(url);
    }

    /**
     * Builds a share chooser whose first entry copies the current URL to the clipboard. Apps whose
     * activity class name contains "clipboard" are left out, so only one copy entry appears. The
     * package and class lists therefore start one position later than the name and icon lists.
     */
    public void openShareDialog() {
        final List<String> appNameList = new ArrayList<String>();
        final List<Drawable> appIconList = new ArrayList<Drawable>();
        final List<String> packageName = new ArrayList<String>();
        final List<String> className = new ArrayList<String>();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        PackageManager packageManager = getPackageManager();

        appNameList.add("Copy to Clipboard");
        appIconList.add(getResources().getDrawable(R.drawable.ic_copy));

        for (int i = 0; i < resolveInfos.size(); i++) {
            String name = resolveInfos.get(i).activityInfo.name;
            int nIndex = name.indexOf("clipboard");
            if(nIndex < 0) {
                appNameList.add(resolveInfos.get(i).loadLabel(packageManager).toString());
                appIconList.add(resolveInfos.get(i).loadIcon(packageManager));
                packageName.add(resolveInfos.get(i).activityInfo.applicationInfo.packageName);
                className.add(resolveInfos.get(i).activityInfo.name);
            }
        }

        // A list adapter that reuses convertView and caches the icon and title views in a holder
        // stored as the view's tag.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainWeb.this, R.layout.list_share, appNameList) {

            ShareItemHolder holder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_share, null);

                    holder = new ShareItemHolder();
                    holder.icon = convertView.findViewById(R.id.ivIcon);
                    holder.title = convertView.findViewById(R.id.tvTitle);

                    convertView.setTag(holder);
                } else {
                    holder = (ShareItemHolder) convertView.getTag();
                }

                holder.title.setText(appNameList.get(position));
                holder.icon.setImageDrawable(appIconList.get(position));

                return convertView;
            }

            class ShareItemHolder
            {
                ImageView icon;
                TextView title;
            }

        };

        // Set up the buttons
        AlertDialog.Builder builder = new AlertDialog.Builder(MainWeb.this);
        builder.setTitle(getString(R.string.share_current_webpage));

        builder.setPositiveButton(getString(R.string.notice_close), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String curUrl = webView.getUrl();
                // Position 0 is the clipboard entry. For any other position the app lists are read
                // at which-1, so picking position 3 launches packageName[2] and className[2] with
                // the URL as text.
                if(which == 0) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Title", curUrl);
                    clipboard.setPrimaryClip(clip);
                    AppUtil.showToast(MainWeb.this, getResources().getString(R.string.alert_copy_clipboard));
                } else {
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.setComponent(new ComponentName(packageName.get(which-1), className.get(which-1)));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, curUrl);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                dialog.dismiss();
            }
        });

        // Create an alert dialog and set the height and width
        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is sized to 400 by 480 as converted by AppUtil.GetPx. The size is applied
        // after show().
        lp.width = AppUtil.GetPx(MainWeb.this, 400);
        lp.height = AppUtil.GetPx(MainWeb.this, 480);

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Loads bookmarks from preferences. When there are none, it seeds and persists a "Home" entry
     * numbered 1 that points at the site root. Clicking an item loads its URL in the main view and
     * dismisses the dialog. The positive button opens a title input prefilled with the current
     * page title, and the negative button closes the list.
     */
    public void openBookmark() {
        bookmarks = getListBookmark();
        if(bookmarks.size() == 0) {
            BookmarkItem item = new BookmarkItem();
            item.no = 1;
            item.strValue[0] = "Home";
            item.strValue[1] = AppUtil.getSiteUrl(MainWeb.this);
            bookmarks.add(item);
            AppUtil.SetSharedPreferences(MainWeb.this, "bm_title_1", "Home");
            AppUtil.SetSharedPreferences(MainWeb.this, "bm_url_1", item.strValue[1]);
        }
        bookmarkAdapter = new BookmarkAdapter(MainWeb.this, bookmarks, new BookmarkAdapter.OnBookmarkClickListener() {
            @Override
            public void onItemClick(BookmarkItem item) {
                webView.loadUrl(item.strValue[1]);
                bookmarkDialog.dismiss();
            }
        });

        MaterialDialog.SingleButtonCallback onPositiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialogHelper.alertMessage_input(getString(R.string.bookmark_title), pageInfo[0]);
            }
        };

        MaterialDialog.SingleButtonCallback onNegativeListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        };
        bookmarkDialog = dialogHelper.alertMessage(bookmarkAdapter, onPositiveListener, onNegativeListener);
    }

    /**
     * Appends the current page's URL under the given title as entry Cnt+1 and persists it. With 3
     * existing entries it writes bm_title_4 and bm_url_4. Nothing is added once 20 entries exist.
     * It requires openBookmark to have created bookmarkAdapter.
     */
    public void addBookmark(String title) {
        int Cnt = bookmarks.size();
        if(Cnt < 20) {
            BookmarkItem item = new BookmarkItem();
            item.no = Cnt + 1;
            item.strValue[0] = title;
            item.strValue[1] = pageInfo[1];
            bookmarks.add(item);
            bookmarkAdapter.changeData(bookmarks);

            AppUtil.SetSharedPreferences(MainWeb.this, "bm_title_" + (Cnt+1), title);
            AppUtil.SetSharedPreferences(MainWeb.this, "bm_url_" + (Cnt+1), pageInfo[1]);
        }
        bookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * Reads entries 1 through 20 in order and stops at the first empty URL, so numbering must stay
     * contiguous. For example, if bm_url_1 and bm_url_2 are set and bm_url_3 is empty, two items
     * are returned even when bm_url_4 exists.
     */
    public List<BookmarkItem> getListBookmark() {
        List<BookmarkItem> bookmark = new ArrayList<>();
        int i = 0;
        while(i < 20) {
            ++i;
            String strUrl = AppUtil.GetSharedPreferences(MainWeb.this, "bm_url_" + i);
            if("".equals(strUrl)) {
                break;
            }
            String strTitle = AppUtil.GetSharedPreferences(MainWeb.this, "bm_title_" + i);
            BookmarkItem item = new BookmarkItem();

            item.no = i;
            item.strValue[0] = strTitle;
            item.strValue[1] = strUrl;
            bookmark.add(item);
        }

        return bookmark;
    }

    /**
     * Runs only when ChangeBanner is "Y". Info 0 of the reply is the splash image URL, info 1 the
     * banner image URL, and info 2 the banner link. An empty splash clears the Splash preference,
     * and an empty banner clears Banner and lowers the download count to 1. The link falls back to
     * the site root.
     */
    private void loadLatestBanner() {
        if(!"Y".equals(AppUtil.getMyData(MainWeb.this, "ChangeBanner"))) {
            return;
        }
        ServiceAPI serviceAPI = new ApiClientFactory(this).createService(ServiceAPI.class);
        String AppNumber = getString(R.string.app_number);
        RequestBody AppNumBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber);
        serviceAPI.selectLatestImage(AppNumBody).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // 로그인 계정 정보 추출 부분
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData data = response.body();
                if(data != null) {
                    if ("Y".equals(data.getResult())) {
                        int nCnt = 2;
                        String[] images = new String[nCnt];
                        String strURL;
                        strURL = data.getInfo(0);
                        if (strURL != null && !"".equals(strURL)) {
                            images[0] = strURL;
                        } else {
                            images[0] = "";
                            AppUtil.SetSharedPreferences(MainWeb.this, "Splash", "");
                        }

                        String strImg = data.getInfo(1);
                        String strLink = data.getInfo(2);
                        if (strLink != null && !"".equals(strLink)) {
                            AppUtil.SetSharedPreferences(MainWeb.this, "Banner_link", strLink);
                        } else {
                            String strLinkDefault = AppUtil.getSiteUrl(MainWeb.this);
                            AppUtil.SetSharedPreferences(MainWeb.this, "Banner_link", strLinkDefault);
                        }

                        if (strImg != null && !"".equals(strImg)) {
                            images[1] = strImg;
                        } else {
                            AppUtil.SetSharedPreferences(MainWeb.this, "Banner", "");
                            nCnt = nCnt - 1;
                        }
                        // With nCnt at 1, the loop stops after the splash slot, so the banner
                        // slot, left null when there is no banner image, is never read.
                        downloadBannerImages(images, 0, nCnt);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("loadLatestBanner error:" + t.getMessage());
            }
        });
    }

    /**
     * Downloads the images one at a time. Each next index starts only from the previous step's
     * callback, so at most one request is in flight. Index 0 sets the Splash preference and index
     * 1 the Banner preference to a path in the files directory, before any download runs. An empty
     * URL, or a file of the same name that already exists, skips the download. For example, ["",
     * "b.png"] with count 2 skips index 0 and fetches b.png.
     */
    private void downloadBannerImages(String[] images, int ndx, int nCount) {
        if(ndx >= nCount) {
            return;
        }

        String strImg = images[ndx];
        if("".equals(strImg)) {
            downloadBannerImages(images, ndx + 1, nCount);
            return;
        }
        final String filename = AppUtil.GetFilename(strImg);

        if(ndx == 0) {
            AppUtil.SetSharedPreferences(MainWeb.this, "Splash", getFilesDir().toString() + "/" + filename);
            File file = new File(getFilesDir(), filename);
            if(file.exists()) {
                downloadBannerImages(images, ndx + 1, nCount);
                return;
            }
        } else {
            AppUtil.SetSharedPreferences(MainWeb.this, "Banner", getFilesDir().toString() + "/" + filename);
            File file = new File(getFilesDir(), filename);
            if(file.exists()) {
                // The banner is the last slot, so an existing banner file ends the chain here
                // rather than recursing.
                return;
            }
        }

        ServiceAPI serviceAPI = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        serviceAPI.downloadUrl(strImg).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    if (response.body() != null) {
                        try {
                            File file = new File(getFilesDir(), filename);
                            try (FileOutputStream fo = new FileOutputStream(file)) {
                                fo.write(response.body().bytes());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The chain moves on whether or not the write succeeded. Network failures continue
                // the same way below.
                downloadBannerImages(images, ndx + 1, nCount);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadBannerImages(images, ndx + 1, nCount);
            }
        });
    }

    /**
     * Downloads an APK from the site root plus strValue into the app's files directory. It keeps
     * apkPath, so installing can resume after the permission screen returns with
     * requestCodeInstallApk, and then checks install permission. A network failure is ignored.
     */
    public void DownloadApk(String strValue) {
        String apkUrl = AppUtil.getSiteUrl(MainWeb.this) + strValue;
        final String filename = AppUtil.GetFilename(strValue);
        apkPath = getFilesDir().toString() + "/" + filename;

        ServiceAPI serviceAPI = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        serviceAPI.downloadUrl(apkUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null) {
                    if (response.body() != null) {
                        try {
                            File file = new File(getFilesDir(), filename);
                            try (FileOutputStream fo = new FileOutputStream(file)) {
                                fo.write(response.body().bytes());
                            }
                            checkInstallPermission(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * On Android O and later, without permission to request installs, a dialog leads to this
     * package's unknown-sources settings screen. On older versions, an INSTALL_NON_MARKET_APPS
     * value other than 1 leads to the security settings screen. Both screens return through
     * requestCodeInstallApk, which calls showInstallDialog. When the permission is already
     * granted, the install dialog appears directly.
     */
    private void checkInstallPermission(File file) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!getPackageManager().canRequestPackageInstalls()) {
                MaterialDialog.SingleButtonCallback onPositiveListener = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, requestCodeInstallApk);
                    }
                };
                dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_setting), R.string.notice_positive, R.string.notice_negative, onPositiveListener);
            } else {
                showInstallDialog(file);
            }
        } else {
            try {
                // If the setting cannot be read, the exception is only printed and no dialog
                // appears.
                int installNonMarketAppsEnabled = Settings.System.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
                if(installNonMarketAppsEnabled != 1) {
                    MaterialDialog.SingleButtonCallback onPositiveListener = new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            startActivityForResult(intent, requestCodeInstallApk);
                        }
                    };
                    dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_setting), R.string.notice_positive, R.string.notice_negative, onPositiveListener);
                } else {
                    showInstallDialog(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showInstallDialog(File file) {
        MaterialDialog.SingleButtonCallback onInstallListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // try install
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Uri contentUri = FileProvider.getUriForFile(MainWeb.this, "net.dalnevio.fileprovider", file);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivity(i);
                }
            }
        };
        dialogHelper.alertMessage(R.string.notice_title, getString(R.string.message_go_install), R.string.notice_positive, R.string.notice_negative, onInstallListener);
    }

    /**
     * Sends a push request built by page script through the server, one multipart part per
     * argument. When a body comes back, the page's sendPush_result receives an object with the
     * recipient number, the result and the message.
     */
    public void callSendPush(int customNo, String phone_num, String msgTitle, String msgContent, String gotoURL, int gotoPage, String param1, String param2, String param3) {
        ServiceAPI serviceAPI = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        String AppNumber = getString(R.string.app_number);

        serviceAPI.sendPush4ClientFromJS(
                RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber),
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(customNo)),
                RequestBody.create(MediaType.parse("multipart/form-data"), phone_num),
                RequestBody.create(MediaType.parse("multipart/form-data"), msgTitle),
                RequestBody.create(MediaType.parse("multipart/form-data"), msgContent),
                RequestBody.create(MediaType.parse("multipart/form-data"), gotoURL),
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(gotoPage)),
                RequestBody.create(MediaType.parse("multipart/form-data"), param1),
                RequestBody.create(MediaType.parse("multipart/form-data"), param2),
                RequestBody.create(MediaType.parse("multipart/form-data"), param3)
        ).enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                // 로그인 계정 정보 추출 부분
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }

                ReceiveDataMessage data = response.body();
                if(data != null) {
                    webView.loadUrl("javascript: if (typeof sendPush_result === 'function') sendPush_result( " +
                            "{ 'no' : '" + customNo + "' , 'result' : '" + data.getResult() + "' , 'msg' : '" + data.getMessage() + "' } );");
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtil.PrintLogInfo("callSendPush error:" + t.getMessage());
            }
        });
    }

    /**
     * Passes both values to the page's isPushYN function, if the page defines it.
     */
    public void isPushYN(String _no, String _val) {
        webView.loadUrl("javascript: if (typeof isPushYN === 'function') isPushYN( '" + _no + "', '" + _val + "' );");
    }

    /**
     * After delayTime, runs an AsyncTask whose onPreExecute, on the main thread, collects the
     * package name, the installer, the first-install time formatted as yyyyMMddHHmmss, and the
     * signing certificate subject. doInBackground only enqueues the asynchronous checkApp call and
     * returns at once. A reply of "complete" with action "Y" shows a message that cannot be
     * cancelled, and its button finishes the activity.
     */
    private void checkAppUpdate() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                android.os.AsyncTask<Integer, Integer, Void> task = new android.os.AsyncTask<Integer, Integer, Void>() {

                    private String appPackageName = "net.dalnevio";
                    private String packageName;
                    private String signatureSubject;
                    private String installerPackage;
                    private String installDate;

                    @Override
                    protected void onPreExecute() {
                        prepareAppInfo();
                    }

                    private void prepareAppInfo() {
                        final PackageManager pm = getPackageManager();
                        packageName = getPackageName();

                        try {
                            installerPackage = pm.getInstallerPackageName(packageName); // could be null
                            installDate = AppUtil.GetDateTime(pm.getPackageInfo(packageName, 0).firstInstallTime, "yyyyMMddHHmmss");

                            // Only the first signer's certificate is read.
                            Signature[] signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                            ByteArrayInputStream input = new ByteArrayInputStream(signatures[0].toByteArray());
                            try {
                                CertificateFactory cf = CertificateFactory.getInstance("X509");
                                X509Certificate c = (X509Certificate) cf.generateCertificate(input);
                                javax.security.auth.x500.X500Principal prin = c.getSubjectX500Principal();
                                StringBuffer sb = new StringBuffer();
                                // Keeps only the CN, O and OU parts of the RFC 1779 subject,
                                // joined by ", ". For example, "CN=Dev, OU=Mobile, O=Example,
                                // L=City, C=KR" becomes "CN=Dev, OU=Mobile, O=Example".
                                String[] values = prin.getName(X500Principal.RFC1779).split(", ");
                                for (String v : values) {
                                    if(v.startsWith("CN=") || v.startsWith("O=") || v.startsWith("OU=")) {
                                        if(sb.length() > 0) {
                                            sb.append(", ");
                                        }
                                        sb.append(v.trim());
                                    }
                                }
                                signatureSubject = sb.toString();
                            } catch (CertificateException e) {
                                e.printStackTrace();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected Void doInBackground(Integer... params) {
                        String device_id = (new DeviceInfo(MainWeb.this)).getDeviceUuid().toString();
                        String AppNumber = getString(R.string.app_number);
                        String strLang = Locale.getDefault().getLanguage();
                        String url = AppUtil.getSiteUrl(MainWeb.this);
                        ServiceAPI serviceAPI = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);

                        serviceAPI.checkApp(
                                AppNumber,
                                device_id,
                                appPackageName,
                                packageName,
                                signatureSubject,
                                installerPackage==null?"":installerPackage,
                                installDate,
                                "1",
                                strLang,
                                url).enqueue(new Callback<checkAppData>() {
                            @Override
                            public void onResponse(Call<checkAppData> call, Response<checkAppData> response) {
                                // 로그인 계정 정보 추출 부분
                                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                                }

                                if(response != null) {
                                    if(response.body() != null) {
                                        checkAppData data = response.body();
                                        if("complete".equals(data.getResult())) {
                                            String action = data.getAction();
                                            if(action != null && "Y".equals(action)) {
                                                String strMsg = data.getMessage();

                                                MaterialDialog.SingleButtonCallback onPositiveListener = new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        finish();
                                                    }
                                                };

                                                dialogHelper.alertMessage_notcancel(strMsg, onPositiveListener);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<checkAppData> call, Throwable t) {
                                AppUtil.PrintLogInfo(t.getMessage());
                            }
                        });

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {}
                };
                task.execute();
            }
        };

        final Handler handler = new Handler();
        handler.postDelayed(runnable, delayTime);
    }

    /**
     * Reports product data to the server. The parts go out in the order app number, flag, name,
     * price, number, which differs from this method's parameter order. Only cookies are taken from
     * the reply.
     */
    public void sendGoodsInfo(String _productname, String _productnum, String _price, String _flag) {
        ServiceAPI serviceAPI = new ApiClientFactory(MainWeb.this).createService(ServiceAPI.class);
        String AppNumber = getString(R.string.app_number);

        serviceAPI.sendGoodsInfo(
                RequestBody.create(MediaType.parse("multipart/form-data"), AppNumber),
                RequestBody.create(MediaType.parse("multipart/form-data"), _flag),
                RequestBody.create(MediaType.parse("multipart/form-data"), _productname),
                RequestBody.create(MediaType.parse("multipart/form-data"), _price),
                RequestBody.create(MediaType.parse("multipart/form-data"), _productnum)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // 로그인 계정 정보 추출 부분
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(MainWeb.this, response.headers().values("Set-Cookie"));
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("sendGoodsInfo error:" + t.getMessage());
            }
        });
    }

    /**
     * Registers the session callback before the implicit open, so a session restored from cached
     * tokens reports to the page at once.
     */
    public void kakaotalkInit() {
        sessionCallback = new KakaoSessionCallback();
        Session.getCurrentSession().addCallback(sessionCallback);
        Session.getCurrentSession().checkAndImplicitOpen();
    }

    /**
     * An existing refresh token goes straight to the page. Otherwise a login using every Kakao
     * auth type is started, and its result returns through onActivityResult to the session
     * callback.
     */
    public void kakaotalkLogin() {
        String RefreshToken = Session.getCurrentSession().getRefreshToken();
        if(RefreshToken != null && !"".equals(RefreshToken)) {
            setRefreshTokenToWeb(RefreshToken);
        } else {
            Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, MainWeb.this);
        }
    }

    public void setRefreshTokenToWeb(String strToken) {
        // The token is placed inside a single-quoted JavaScript literal for the page's
        // setRefreshTokenInWeb.
        webView.loadUrl("javascript: if (typeof setRefreshTokenInWeb === 'function') setRefreshTokenInWeb('" + strToken + "');");
    }

    public void setFailLoginInApp() {
        webView.loadUrl("javascript: if (typeof failLoginInApp === 'function') failLoginInApp();");
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCall) {
        this.filePathCallback = filePathCall;
    }

    public void setFilePathCallbackNull() {
        // Requires a pending chooser callback. It cancels that callback by answering null and then
        // clears it.
        this.filePathCallback.onReceiveValue(null);
        this.filePathCallback = null;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return this.filePathCallback;
    }

    public void setCameraPhotoPath(String photoPath) {
        cameraPhotoPath = photoPath;
    }

    public String getCameraPhotoPath() {
        return this.cameraPhotoPath;
    }

    public void setVideoPhotoPath(String videoPath) {
        videoPhotoPath = videoPath;
    }

    public String getVideoPhotoPath() {
        return this.videoPhotoPath;
    }

    public void setCaptureType(int type) {
        captureType = type;
    }

    /**
     * Logs a SELECT_CONTENT analytics event with the device UUID as the item id and the page URL
     * as the item name.
     */
    public void writeFirebaseLog(String url) {
        DeviceInfo device = new DeviceInfo(MainWeb.this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, device.getDeviceUuid().toString());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, url);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "URL");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    /**
     * Indexes by list position, where 0 is the main view.
     */
    public MyWebView getMyWebView(int _no) {
        return this.webViews.get(_no);
    }

    public void setMyWebView(MyWebView webview) {
        this.webViews.add(webview);
    }

    public int getCountMyWebView() {
        return this.webViews.size();
    }

    /**
     * Removes the web views carrying tag nTag, then gives focus to the last view left in the list,
     * so the back key acts on it next.
     */
    public void delMyWebView(int nTag) {
        if(this.webViews.size() > 0) {
            for(int i=0; i < this.webViews.size(); ++i) {
                int tag          = Integer.valueOf(this.webViews.get(i).getTag().toString());
                if(tag == nTag) {
                    this.webViews.remove(i);
                }
            }

            this.webViews.get(this.webViews.size() - 1).requestFocus();
        }
    }

    public String getFileType() {
        return this.fileType;
    }

    public void setFileType(String type) {
        this.fileType = type;
    }

    public String getAnimation() {
        return this.animation;
    }

    public void setAnimation(String _val) {
        this.animation = _val;
    }

    public void closeFab() {
        if(fabMenu.isExpanded()) {
            fabMenu.collapse();
        }
    }

    public void callConnection(boolean isConnected) {
        String str = isConnected ? "connected" : "notconnected";
        // Reports connectivity to the page's resultConnection, which is called without checking
        // that it exists.
        webView.loadUrl("javascript: resultConnection('" + str + "')");
    }

    public void resultAttendance(String no, String status, String startTime, String endTime) {
        // The number is inserted as a bare JavaScript expression, while the other three values are
        // quoted strings.
        webView.loadUrl("javascript: if (typeof resultAttendance === 'function') resultAttendance(" + no + ", '" + status + "', '" + startTime + "', '" + endTime + "')");
    }

    public boolean checkLogin() {
        boolean isLogin = false;

        return isLogin;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public class KakaoSessionCallback implements ISessionCallback {

        /**
         * A newly opened session sends its refresh token to the page, and a session without one is
         * reported to the page as a failed login.
         */
        @Override
        public void onSessionOpened() {
            String RefreshToken = Session.getCurrentSession().getRefreshToken();
            if(RefreshToken != null && !"".equals(RefreshToken)) {
                setRefreshTokenToWeb(RefreshToken);
            } else {
                setFailLoginInApp();
            }
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if (exception != null) {
                setFailLoginInApp();
            }
        }
    }
}
