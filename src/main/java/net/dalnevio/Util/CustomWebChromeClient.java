/*
 * Serves one WebView: it drives the shared progress bar, opens the upload picker and creates or
 * removes popup WebViews. For an upload, it stores the page's callback in MainWeb and launches a
 * chooser that offers both content pickers and a camera capture; the capture's output Uri and kind
 * are stored in MainWeb too. window.open builds a new MyWebView with its own clients and bridge,
 * lays it over the activity's content and hands it to MainWeb under a numeric tag.
 */
package net.dalnevio.Util;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import java.io.File;

import net.dalnevio.browser.JavaScriptBridge;
import net.dalnevio.browser.MainWeb;
import net.dalnevio.browser.MyWebView;

/**
 * Page progress, the file chooser (answered in MainWeb.onActivityResult, request code 1) and
 * window.open / window.close popups laid over the page.
 */
public class CustomWebChromeClient extends WebChromeClient {
    private final MainWeb mainWeb;
    private final MyWebView webView;
    private final ProgressBar progressBar;
    /**
     * The tag of this client's WebView. onCloseWindow acts only when it is above 0.
     */
    private final int tag;

    public CustomWebChromeClient(MainWeb mainWeb, MyWebView webView, ProgressBar progressBar, int tag) {
        this.mainWeb = mainWeb;
        this.webView = webView;
        this.progressBar = progressBar;
        this.tag = tag;
    }

    public MyWebView getMainWebView() {
        return webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mainWeb.getFilePathCallback() != null) {
            // A callback left over from an earlier request is dropped through MainWeb before the
            // new one is stored.
            mainWeb.setFilePathCallbackNull();
        }
        mainWeb.setFilePathCallback(filePathCallback);
        startChooser(true);
        // Returning true tells WebView that the app will answer filePathCallback itself.
        return true;
    }

    /** The file chooser of WebViews older than Lollipop. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mainWeb.setUploadMessage(uploadMsg);
        startChooser(false);
    }

    private void startChooser(boolean multiple) {
        String fileType = mainWeb.getFileType();
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType(fileType);
        // Multiple selection is asked for only on the newer path; the old callback takes a single
        // Uri.
        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);

        Intent chooser = Intent.createChooser(contentIntent, null);
        boolean video = fileType.startsWith("video");
        // A timestamped name gives each capture a new file in the cache folder.
        File capture = new File(mainWeb.getCacheDir(), "capture_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        // The file is exposed through FileProvider so the camera app can write to it. The
        // authority string must match the provider the app declares.
        Uri captureUri = FileProvider.getUriForFile(mainWeb, "net.dalnevio.fileprovider", capture);
        Intent captureIntent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (video) {
            // The kind (1 for video, 0 for photo) and the output Uri are kept in MainWeb for when
            // the chooser returns.
            mainWeb.setCaptureType(1);
            mainWeb.setVideoPhotoPath(captureUri.toString());
        } else {
            mainWeb.setCaptureType(0);
            mainWeb.setCameraPhotoPath(captureUri.toString());
        }
        // The capture intent is offered as an extra choice next to the content pickers.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        mainWeb.startActivityForResult(chooser, 1);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        MyWebView newWebView = new MyWebView(mainWeb);
        // MainWeb's current WebView count becomes the new view's tag and is also given to its
        // chrome client.
        int newTag = mainWeb.getCountMyWebView();
        newWebView.setTag(newTag);
        // The popup gets JavaScript, DOM storage and its own popups, so it can open further
        // windows through this same method.
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        newWebView.getSettings().setSupportMultipleWindows(true);
        newWebView.getSettings().setDomStorageEnabled(true);
        newWebView.setWebViewClient(new CustomWebViewClient(mainWeb, progressBar));
        newWebView.setWebChromeClient(new CustomWebChromeClient(mainWeb, newWebView, progressBar, newTag));
        // Each popup gets its own bridge under the name "android", bound to the same MainWeb.
        newWebView.addJavascriptInterface(new JavaScriptBridge(mainWeb, newWebView), "android");
        ((ViewGroup) mainWeb.findViewById(android.R.id.content)).addView(newWebView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainWeb.setMyWebView(newWebView);
        newWebView.requestFocus();

        // Putting the new WebView in the transport and sending the message lets WebView load the
        // popup's content into it. Returning true confirms that a window was made.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // A window with tag 0 ignores window.close(). A popup is detached from its parent, dropped
        // from MainWeb's list and then destroyed.
        if (tag > 0) {
            ((ViewGroup) window.getParent()).removeView(window);
            mainWeb.delMyWebView(tag);
            window.destroy();
        }
    }
}
