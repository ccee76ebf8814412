/*
 * Shows a full-screen popup for an incoming push message, waking the screen and appearing over the
 * lock screen. onCreate reads the message details from intent extras, picks the page to open,
 * builds the views in setControl and then reports receipt to the server in sendReceiveInfo. The go
 * button clears the matching notification and opens either a chat screen or the web activity,
 * depending on the chat flag, while the close areas only finish. A wake lock is requested on each
 * resume and released when the activity is destroyed.
 */
package net.dalnevio.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.dalnevio.R;
import net.dalnevio.Util.ApiClientFactory;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.Util.DeviceInfo;
import net.dalnevio.Util.ServiceAPI;
import net.dalnevio.Util.WakeLockManager;
import net.dalnevio.browser.MainWeb;
import net.dalnevio.data.ReceiveData;
import net.dalnevio.notice.NoticeChatList;
import net.dalnevio.notice.NoticeChatting;
import net.dalnevio.notice.NoticeMain;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageAlert extends AppCompatActivity {
    private String title;
    private String message;
    private String seqNo;
    private String imageUrl;
    private String msgPath;
    private int pushType;
    private String isChat;
    private String targetUrl;
    /**
     * Id of the status-bar notification that this popup mirrors, used to cancel it when the user
     * taps go.
     */
    private int notiId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because a
        // window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                   | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Swallowing IllegalStateException lets the alert still open when the platform refuses the
        // portrait request.
        try{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e){

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_alert);
        Intent intent = getIntent();
        title = intent.getStringExtra("Title");
        message = intent.getStringExtra("Message");
        seqNo = intent.getStringExtra("SeqNo");
        imageUrl = intent.getStringExtra("ImageUrl");
        msgPath = intent.getStringExtra("MsgPath");
        // PushType and NotiId must arrive as decimal strings; a missing or non-numeric value makes
        // Integer.valueOf throw and onCreate fail.
        pushType = Integer.valueOf(intent.getStringExtra("PushType"));
        isChat = intent.getStringExtra("IsChat");
        notiId = Integer.valueOf(intent.getStringExtra("NotiId"));
        targetUrl = null;
        // A non-empty MsgPath becomes the page to open; otherwise the site URL from AppUtil is
        // used, so targetUrl is set before the go button can be pressed.
        if (msgPath != null && !"".equals(msgPath)) {
            targetUrl = msgPath;
        }
        else
            targetUrl = AppUtil.getSiteUrl(this);
        // The views are bound first, and only then is receipt of SeqNo reported, so seqNo must
        // already be read from the intent.
        setControl();
        sendReceiveInfo();
    }

    public void setControl() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        // Chat messages show only their body, so the title view is removed from the layout.
        if ("Y".equals(isChat)) {
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvContents = findViewById(R.id.tvContents);
        tvContents.setText(message);
        LinearLayout layerImage1 = findViewById(R.id.layerImage1);
        ImageView ivImage = findViewById(R.id.ivImage);
        LinearLayout layerClose = findViewById(R.id.layerClose);
        // Both the close area and the close icon finish without an exit animation;
        // overridePendingTransition(0, 0) suppresses it.
        layerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        ImageView ivGo = findViewById(R.id.ivGo);
        ivGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling notiId removes the matching status-bar entry, so it does not remain
                // after the user has acted on the popup.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notiId);
                if ("Y".equals(isChat)) {
                    // Go! Chat
                    String profileNickName = AppUtil.GetSharedPreferences(MessageAlert.this, "ProfileNickName");
                    String profileImagePath = AppUtil.GetSharedPreferences(MessageAlert.this, "ProfileImagePath");
                    String clientAdminId = AppUtil.GetSharedPreferences(MessageAlert.this, "ClientAdminID");
                    // When any of the three stored profile values is empty, the chat cannot be
                    // targeted, so the notice main screen opens instead.
                    if ("".equals(profileImagePath) || "".equals(profileNickName) || "".equals(clientAdminId)) {
                        Intent intent = new Intent(MessageAlert.this, NoticeMain.class);
                        startActivity(intent);
                    } else {
                        // A nickname equal to the admin id marks the current user as the admin,
                        // who gets the chat list; anyone else goes straight into a chat with the
                        // admin id as target_user_id.
                        if (profileNickName.equals(clientAdminId)) {
                            Intent intent = new Intent(MessageAlert.this, NoticeChatList.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MessageAlert.this, NoticeChatting.class);
                            intent.putExtra("target_user_id", clientAdminId);
                            startActivity(intent);
                        }
                    }
                } else {
                    // Go! Web
                    GoBrowser();
                }
                // The popup finishes after either branch so it does not stay behind the screen it
                // opened.
                finish();
            }
        });
        if (imageUrl != null && !"".equals(imageUrl)) {
            layerImage1.setVisibility(View.VISIBLE);
            String uriTarget = imageUrl;
            // indexOf checks for "http" anywhere in the string, so a relative path such as
            // "/upload/a.jpg" gets the fixed site host prefixed, while a full URL is loaded
            // unchanged.
            if (uriTarget.indexOf("http") < 0) {
                uriTarget = "https://www.pushsite.example" + uriTarget;
            }
            // Glide shows the no_media placeholder while loading, first draws a thumbnail at one
            // tenth of the size, then cross-fades to the full image fitted to the view.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.no_media);
            Glide.with(this)
                    .load(uriTarget)
                    .apply(requestOptions.fitCenter())
                    .transition(new DrawableTransitionOptions().crossFade())
                    .thumbnail(0.1f)
                    .into(ivImage);
        } else {
            // Without an image, the text is capped at four lines and the image area is collapsed.
            tvContents.setMaxLines(4);
            layerImage1.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the web activity with CLEAR_TOP and SINGLE_TOP, so an existing instance in the task is
     * reused and the activities above it are cleared rather than a new copy being stacked; "from"
     * marks the launch source.
     */
    private void GoBrowser() {
        Intent intent = new Intent(this, MainWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "message");
        // target_url is added only when non-null, and the receiver then gets no URL extra.
        if (targetUrl != null)
            intent.putExtra("target_url", targetUrl);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WakeUp runs on every resume, while the single static release happens in onDestroy, so
        // the two calls are paired through WakeLockManager's shared state.
        WakeLockManager.WakeUp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WakeLockManager.releaseWakeLock();
    }

    /**
     * Posts the device UUID and the message serial as two multipart text parts to
     * receivePushMessage; the call is enqueued, so onCreate does not wait for it.
     */
    public void sendReceiveInfo() {
        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        final ServiceAPI apiService = apiClientFactory.createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(this);
        RequestBody deviceUuid    = RequestBody.create( MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
        RequestBody messageId    = RequestBody.create( MediaType.parse("multipart/form-data"), seqNo);
        Call<ReceiveData> call = apiService.receivePushMessage(deviceUuid, messageId);
        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // Every Set-Cookie header value is handed to AppUtil, which lets later API calls
                // reuse the session the server sets here.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    List<String> cookies = response.headers().values("Set-Cookie");
                    AppUtil.setCookieDataFromApi(MessageAlert.this, cookies);
                }
                ReceiveData receiveData = response.body();
                if (receiveData != null) {
                    String result = receiveData.getResult();
                    if ("Y".equals(result)) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                // A failed report is only logged; nothing retries it or tells the user.
                AppUtil.PrintLogInfo("sendReceiveInfo error:" + t.getMessage());
            }
        });
    }

}
