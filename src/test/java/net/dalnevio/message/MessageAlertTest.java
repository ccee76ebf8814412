/*
 * Robolectric tests of MessageAlert, the screen a push opens, and of MyFirebaseMessagingService,
 * which receives the push. They check the shown title and text, the receipt reported to
 * api/receivePushMessage, where the Go button leads for plain and chat messages, and that a push
 * posts a notification, starts the alert and tells the open page. setUp makes every test's server
 * answer receivePushMessage with success.
 */
package net.dalnevio.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.dalnevio.R;
import net.dalnevio.TestServer;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.browser.MainWeb;
import net.dalnevio.notice.NoticeChatList;
import net.dalnevio.notice.NoticeChatting;
import net.dalnevio.notice.NoticeMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageAlertTest {
    @Rule
    public final TestServer server = new TestServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.answers.put("api/receivePushMessage", "{\"result\":\"Y\"}");
    }

    /**
     * Every extra is a string, SeqNo and NotiId included; IsChat Y or N chooses between chat
     * targets and the MsgPath link.
     */
    private MessageAlert start(String isChat) {
        Intent intent = new Intent(context, MessageAlert.class).putExtra("Title", "새 소식").putExtra("Message", "내용")
                .putExtra("SeqNo", "12").putExtra("MsgPath", "https://www.sample-site.example/news/1")
                .putExtra("PushType", "1").putExtra("IsChat", isChat).putExtra("NotiId", "3");
        return Robolectric.buildActivity(MessageAlert.class, intent).setup().get();
    }

    /**
     * Clicking Go must finish the alert; the intent it started is returned, or null if none.
     */
    private Intent go(MessageAlert alert) {
        alert.findViewById(R.id.ivGo).performClick();
        assertTrue(alert.isFinishing());
        return shadowOf(alert).getNextStartedActivity();
    }

    @Test
    public void messageShowsReportsItsReceiptAndGoOpensItsLink() throws Exception {
        MessageAlert alert = start("N");
        assertEquals("새 소식", ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("내용", ((TextView) alert.findViewById(R.id.tvContents)).getText().toString());
        // With no image extra the image layer stays gone.
        assertEquals(View.GONE, alert.findViewById(R.id.layerImage1).getVisibility());
        TestServer.waitUntil(() -> server.request("api/receivePushMessage") != null);
        assertTrue(server.request("api/receivePushMessage").contains("12"));

        Intent go = go(alert);
        ActivityController<MainWeb> mainWeb = Robolectric.buildActivity(MainWeb.class).setup();
        // The Go intent reaches an already running MainWeb through newIntent, which loads the
        // message's MsgPath.
        mainWeb.newIntent(go);
        assertEquals("https://www.sample-site.example/news/1",
                shadowOf((android.webkit.WebView) mainWeb.get().findViewById(R.id.webView)).getLastLoadedUrl());
        // A second receivePushMessage request is expected once the link has been opened.
        TestServer.waitUntil(() -> server.requests.stream().filter(r -> r.startsWith("api/receivePushMessage")).count() == 2);
    }

    @Test
    public void chatMessageOpensTheProfileTheChatListOrTheChat() {
        // With no profile saved, a chat message leads to NoticeMain.
        assertEquals(NoticeMain.class.getName(), go(start("Y")).getComponent().getClassName());

        AppUtil.SetSharedPreferences(context, "ProfileNickName", "admin");
        AppUtil.SetSharedPreferences(context, "ProfileImagePath", "/files/profile_1.png");
        AppUtil.SetSharedPreferences(context, "ClientAdminID", "admin");
        // A nickname equal to ClientAdminID marks the admin, who is sent to the chat list.
        assertEquals(NoticeChatList.class.getName(), go(start("Y")).getComponent().getClassName());

        AppUtil.SetSharedPreferences(context, "ProfileNickName", "guest");
        // Any other nickname opens the chat with ClientAdminID as target_user_id.
        Intent chat = go(start("Y"));
        assertEquals(NoticeChatting.class.getName(), chat.getComponent().getClassName());
        assertEquals("admin", chat.getStringExtra("target_user_id"));
    }

    @Test
    public void pushPostsItsNotificationStartsTheAlertAndTellsTheOpenPage() throws Exception {
        MainWeb mainWeb = Robolectric.buildActivity(MainWeb.class).setup().get();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                .putExtra("Title", "새 소식").putExtra("Message", "내용").putExtra("SeqNo", "12")
                .putExtra("PushType", "1").putExtra("IsChat", "N").putExtra("CustomNo", "7");
        // Resolving the action checks that the manifest routes MESSAGING_EVENT intents to this
        // service.
        assertEquals(MyFirebaseMessagingService.class.getName(), context.getPackageManager().resolveService(push, 0).serviceInfo.name);
        // startCommand delivers the push intent; the second argument is the start id.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageAlert.class.getName(), started.getComponent().getClassName());
        // NotiId travels as a string extra and is the id of the posted notification.
        int notiId = Integer.parseInt(started.getStringExtra("NotiId"));
        assertNotNull(shadowOf(notificationManager).getNotification(notiId));
        MessageAlert alert = Robolectric.buildActivity(MessageAlert.class, started).setup().get();
        assertEquals("새 소식", ((TextView) alert.findViewById(R.id.tvTitle)).getText().toString());
        go(alert);
        // Go cancels the notification with that id.
        assertNull(shadowOf(notificationManager).getNotification(notiId));
        TestServer.waitUntil(() -> shadowOf((android.webkit.WebView) mainWeb.findViewById(R.id.webView)).getLastLoadedUrl().contains("checkOnNotice('7')"));
        assertTrue(shadowOf((android.webkit.WebView) mainWeb.findViewById(R.id.webView)).getLastLoadedUrl().contains("checkOnNotice('7')"));

        // With push saved as N, a second push starts no alert and leaves no notification.
        AppUtil.savePush(context, "N");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
