/*
 * Exposes MainWeb to page JavaScript. WebView calls these methods on a background thread, so most
 * of them post their arguments to MainWeb through runOnUiThread and return to the page before
 * MainWeb's method runs. isPushYN and callConnection read their value first on the calling thread
 * and post only the result. The two version getters hand their answer straight back to JavaScript.
 */
package net.dalnevio.browser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;

import net.dalnevio.Util.AppUtil;

/**
 * What the page reaches as "android": each call runs MainWeb's method of that name on the UI thread.
 */
public class JavaScriptBridge {
    private final MainWeb mainWeb;

    public JavaScriptBridge(MainWeb mainWeb, MyWebView webView) {
        this.mainWeb = mainWeb;
    }

    @JavascriptInterface
    public void alertMessage(final String message, final boolean exitApp) {
        // The arguments are final so the lambda can use them later on the UI thread. JavaScript
        // gets no result from these void calls.
        mainWeb.runOnUiThread(() -> mainWeb.alertMessage(message, exitApp));
    }

    @JavascriptInterface
    public void popupMessage(final String message) {
        mainWeb.runOnUiThread(() -> mainWeb.popupMessage(message));
    }

    @JavascriptInterface
    public void finishDialog() {
        mainWeb.runOnUiThread(() -> mainWeb.finishDialog());
    }

    @JavascriptInterface
    public void goBackScript(final int isBack) {
        mainWeb.runOnUiThread(() -> mainWeb.goBackScript(isBack));
    }

    @JavascriptInterface
    public void appSetting() {
        mainWeb.runOnUiThread(() -> mainWeb.appSetting());
    }

    @JavascriptInterface
    public void appSettingGo() {
        mainWeb.runOnUiThread(() -> mainWeb.appSettingGo());
    }

    @JavascriptInterface
    public void viewMoreMenu() {
        mainWeb.runOnUiThread(() -> mainWeb.viewMoreMenu());
    }

    @JavascriptInterface
    public void openShareDialog() {
        mainWeb.runOnUiThread(() -> mainWeb.openShareDialog());
    }

    @JavascriptInterface
    public void openBookmark() {
        mainWeb.runOnUiThread(() -> mainWeb.openBookmark());
    }

    @JavascriptInterface
    public void DownloadApk(final String path) {
        mainWeb.runOnUiThread(() -> mainWeb.DownloadApk(path));
    }

    @JavascriptInterface
    public void callSendPush(final int customNo, final String phoneNum, final String msgTitle, final String msgContent,
                             final String gotoURL, final int gotoPage, final String param1, final String param2, final String param3) {
        // The page must pass all nine arguments in this order; customNo and gotoPage are numbers
        // and the rest are strings.
        mainWeb.runOnUiThread(() -> mainWeb.callSendPush(customNo, phoneNum, msgTitle, msgContent, gotoURL, gotoPage, param1, param2, param3));
    }

    @JavascriptInterface
    public void sendGoodsInfo(final String productName, final String productNum, final String price, final String flag) {
        mainWeb.runOnUiThread(() -> mainWeb.sendGoodsInfo(productName, productNum, price, flag));
    }

    @JavascriptInterface
    public void kakaotalkLogin() {
        mainWeb.runOnUiThread(() -> mainWeb.kakaotalkLogin());
    }

    @JavascriptInterface
    public String getVersionCode() {
        // Called directly instead of posted, because a posted call could not return a value to the
        // page.
        return mainWeb.getVersionCode();
    }

    @JavascriptInterface
    public String getVersionName() {
        return mainWeb.getVersionName();
    }

    @JavascriptInterface
    public void setFileType(final String type) {
        mainWeb.runOnUiThread(() -> mainWeb.setFileType(type));
    }

    @JavascriptInterface
    public void setAnimation(final String animation) {
        mainWeb.runOnUiThread(() -> mainWeb.setAnimation(animation));
    }

    @JavascriptInterface
    public void closeFab() {
        mainWeb.runOnUiThread(() -> mainWeb.closeFab());
    }

    /** The page's answer to app_send: a blob download as a data: URL. */
    @JavascriptInterface
    public void createAndSaveFileFromBase64Url(final String url) {
        mainWeb.runOnUiThread(() -> mainWeb.createAndSaveFileFromBase64Url(url));
    }

    /** The push flag ("" counts as on), answered to the page's isPushYN(no, value). */
    @JavascriptInterface
    public void isPushYN(final String no) {
        // The preference is read here, before posting, so the UI thread receives only the
        // one-letter answer.
        final String pushYN = "N".equals(AppUtil.GetSharedPreferences(mainWeb, "PushYN")) ? "N" : "Y";
        mainWeb.runOnUiThread(() -> mainWeb.isPushYN(no, pushYN));
    }

    /** The network state, answered to the page's resultConnection. */
    @JavascriptInterface
    public void callConnection() {
        ConnectivityManager manager = (ConnectivityManager) mainWeb.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as
        // disconnected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        final boolean connected = networkInfo != null && networkInfo.isConnected();
        mainWeb.runOnUiThread(() -> mainWeb.callConnection(connected));
    }
}
