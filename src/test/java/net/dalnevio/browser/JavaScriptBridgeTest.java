/*
 * Robolectric tests that reach MainWeb through the object its WebView registers under "android",
 * calling its methods as page script would. They check the dialogs, preferences, clipboard,
 * started activities and URLs loaded back into the WebView. setUp builds a fully set up MainWeb
 * for each test, and the TestServer rule answers the HTTP calls the bridge makes. Dialogs and
 * posted work run on the main looper, so each bridge call is followed by idling the looper before
 * results are read.
 */
package net.dalnevio.browser;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import net.dalnevio.R;
import net.dalnevio.TestServer;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.notice.NoticeMain;
import net.dalnevio.tool.MoreMenuDialog;

import static net.dalnevio.browser.MainWebTest.lastLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the page asks of the app, called as the page calls it: through "android". */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptBridgeTest {
    @Rule
    public final TestServer server = new TestServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private MainWeb mainWeb;
    private JavaScriptBridge bridge;

    @Before
    public void setUp() throws Exception {
        mainWeb = Robolectric.buildActivity(MainWeb.class).setup().get();
        // The bridge is taken from the shadow's registered interfaces rather than built here, so
        // it is the instance bound to this activity's WebView.
        bridge = (JavaScriptBridge) shadowOf((MyWebView) mainWeb.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    /**
     * Idling first lets a dialog posted by a bridge call show before the latest dialog is read;
     * the cast expects that dialog to be a MaterialDialog.
     */
    private static MaterialDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null when no MoreMenuDialog is among the fragments, which the test uses to see that
     * the sheet was dismissed.
     */
    private MoreMenuDialog moreMenu() {
        for (Fragment fragment : mainWeb.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoreMenuDialog) {
                return (MoreMenuDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void bookmarksShareAndSettings() {
        MyWebView webView = mainWeb.findViewById(R.id.webView);
        // Reporting a finished page sets the URL that the bookmark input then stores with the
        // typed title.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.sample-site.example/shop");

        bridge.openBookmark();
        MaterialDialog bookmarks = latestDialog();
        bookmarks.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog input = latestDialog();
        input.getInputEditText().setText("가게");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // The new entry is read back under suffix 2, while row 0 of the list still opens site_url.
        assertEquals("가게", AppUtil.GetSharedPreferences(context, "bm_title_2"));
        assertEquals("https://www.sample-site.example/shop", AppUtil.GetSharedPreferences(context, "bm_url_2"));
        RecyclerView list = bookmarks.getRecyclerView();
        // Measure and layout make the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(context.getString(R.string.site_url), lastLoaded(mainWeb));

        bridge.openShareDialog();
        ShadowLooper.idleMainLooper();
        // Item 0 of the share list copies the current URL, which is site_url after bookmark row 0
        // was opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(context.getString(R.string.site_url), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.viewMoreMenu();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = moreMenu();
        sheet.getDialog().findViewById(R.id.menuSetting).performClick();
        ShadowLooper.idleMainLooper();
        // The settings row starts NoticeMain for a result, and by then the sheet must already be
        // gone.
        ShadowActivity.IntentForResult settings = shadowOf(mainWeb).getNextStartedActivityForResult();
        assertEquals(NoticeMain.class.getName(), settings.intent.getComponent().getClassName());
        assertNull(moreMenu());
        // A result carrying a link extra makes MainWeb load that link.
        shadowOf(mainWeb).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("link", "https://www.sample-site.example/n/3"));
        assertEquals("https://www.sample-site.example/n/3", lastLoaded(mainWeb));

        bridge.isPushYN("4");
        ShadowLooper.idleMainLooper();
        // The answer is a script call carrying the id given and the flag Y, the push setting of a
        // fresh install.
        assertTrue(lastLoaded(mainWeb).contains("isPushYN( '4', 'Y' )"));
    }

    @Test
    public void pageRequestsReachTheServerAndAnswerThePage() throws Exception {
        server.answers.put("api/sendPush4ClientFromJS", "{\"result\":\"Y\",\"message\":\"5\"}");
        server.answers.put("api/sendGoodsInfo", "{\"result\":\"Y\"}");
        // The server's answer returns to the page as a sendPush_result call holding the no
        // argument and the result and message fields.
        bridge.callSendPush(7, "01012345678", "세일", "오늘만", "https://www.sample-site.example/sale", 2, "", "", "");
        TestServer.waitUntil(() -> lastLoaded(mainWeb).contains("sendPush_result"));
        assertTrue(lastLoaded(mainWeb).contains("'no' : '7' , 'result' : 'Y' , 'msg' : '5'"));
        assertTrue(server.request("api/sendPush4ClientFromJS").contains("오늘만"));

        bridge.sendGoodsInfo("우산", "A-1", "9000", "buy");
        // sendGoodsInfo hands nothing back to the page, so the wait is on the server's record of
        // the request.
        TestServer.waitUntil(() -> server.request("api/sendGoodsInfo") != null);
        assertTrue(server.request("api/sendGoodsInfo").contains("A-1"));

        bridge.kakaotalkLogin();
        ShadowLooper.idleMainLooper();
        // In this environment the login call ends by loading failLoginInApp() into the page.
        assertTrue(lastLoaded(mainWeb).contains("failLoginInApp()"));
    }
}
