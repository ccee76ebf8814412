/*
 * Robolectric tests of NoticeChatList and NoticeChatting, both filled from the same JSON list
 * served by TestServer. Rows are read from the RecyclerView once waitUntil sees them bound, and
 * the user's nickname is set to admin before each test.
 */
package net.dalnevio.notice;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.dalnevio.R;
import net.dalnevio.TestServer;
import net.dalnevio.Util.AppUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeChatTest {
    /**
     * Closes each entry with the same SEND_DTTM field.
     */
    private static final String D = ",\"SEND_DTTM\":\"20240315093000\"}";
    /**
     * Two entries: kim with content hi, and lee marked IS_SENDER Y.
     */
    private static final String CHATS = "{\"data\":[{\"TITLE\":\"kim\",\"SEND_CONTENTS\":\"hi\"" + D + ",{\"TITLE\":\"lee\",\"IS_SENDER\":\"Y\"" + D + "]}";

    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() throws Exception {
        AppUtil.SetSharedPreferences(RuntimeEnvironment.getApplication(), "ProfileNickName", "admin");
    }

    private View row(Activity activity, int i) throws Exception {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Rows are bound only after the list request is answered, so this waits for the holder at
        // position i.
        TestServer.waitUntil(() -> rows.findViewHolderForAdapterPosition(i) != null);
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void chatListShowsConversationsAndOpensOne() throws Exception {
        server.answers.put("api/selectOne2OneList", CHATS);
        NoticeChatList list = Robolectric.buildActivity(NoticeChatList.class).setup().get();
        assertEquals("hi", ((TextView) row(list, 0).findViewById(R.id.tvContents)).getText());
        // Clicking a row opens NoticeChatting with that row's TITLE as target_user_id.
        row(list, 1).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeChatting.class.getName(), started.getComponent().getClassName());
        assertEquals("lee", started.getStringExtra("target_user_id"));
    }

    @Test
    public void chattingShowsMessagesAndSendsOnlyText() throws Exception {
        server.answers.put("api/selectOne2OneMessage", CHATS);
        server.answers.put("api/sendOne2OneMessage", "{\"result\":\"Y\"}");
        NoticeChatting chat = Robolectric.buildActivity(NoticeChatting.class, new Intent().putExtra("target_user_id", "kim")).setup().get();
        // Row 1, lee's entry marked IS_SENDER Y, must be aligned right.
        assertEquals(Gravity.RIGHT, ((LinearLayout) row(chat, 1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        TextView text = chat.findViewById(R.id.etMessage);
        // A blank message must not be sent; the text that follows is sent and the conversation
        // reloaded.
        text.setText(" ");
        chat.findViewById(R.id.btnSend).performClick();
        text.setText("new question");
        chat.findViewById(R.id.btnSend).performClick();
        // loaded, sent once (the blank not), reloaded
        TestServer.waitUntil(() -> server.requests.stream().filter(r -> r.startsWith("api/selectOne2OneMessage")).count() == 2);
        // Three requests in all: first load, one send, reload.
        assertEquals(3, server.requests.size());
        assertTrue(server.request("api/sendOne2OneMessage").contains("new question"));
        // The input is cleared after a send.
        assertEquals("", text.getText().toString());
    }
}
