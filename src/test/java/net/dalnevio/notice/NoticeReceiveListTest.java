/*
 * Follows a chosen notice link from NoticeReceiveList back through NoticeMain to MainWeb, and
 * checks that a list for a type other than 1 asks api/selectNotiTypeList and shows its empty view.
 * These activities are built separately, so each result is handed on by hand with receiveResult.
 */
package net.dalnevio.notice;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.dalnevio.R;
import net.dalnevio.TestServer;
import net.dalnevio.browser.MainWeb;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeReceiveListTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void chosenLinkGoesBackThroughNoticeMainToMainWeb() throws Exception {
        // Type 1 is expected to read api/selectPushList; the type list is answered "N" as it plays
        // no part here.
        server.answers.put("api/selectNotiTypeInfo", "{\"result\":\"N\"}");
        server.answers.put("api/selectPushList", "{\"data\":[{\"NEW_DATE\":\"20240315093000\",\"MSG_PATH\":\"https://x.example/1\"}]}");
        MainWeb web = Robolectric.buildActivity(MainWeb.class).create().get();
        // MainWeb's settings entry starts NoticeMain for a result; building NoticeMain from that
        // same Intent lets receiveResult match it later.
        web.appSettingGo();
        Intent toMain = shadowOf(web).getNextStartedActivityForResult().intent;
        NoticeMain main = Robolectric.buildActivity(NoticeMain.class, toMain).setup().get();
        main.goReceiveList("공지사항", 1);
        Intent toList = shadowOf(main).getNextStartedActivityForResult().intent;
        NoticeReceiveList list = Robolectric.buildActivity(NoticeReceiveList.class, toList).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        TestServer.waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("공지사항", ((TextView) list.findViewById(R.id.tvTitle)).getText());

        // Clicking the row is expected to finish the list with a result that NoticeMain passes up
        // as RESULT_OK, after which MainWeb loads the row's MSG_PATH.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(toList, RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(RESULT_OK, shadowOf(main).getResultCode());
        shadowOf(web).receiveResult(toMain, RESULT_OK, shadowOf(main).getResultIntent());
        assertEquals("https://x.example/1", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void otherTypeAsksItsListAndShowsEmpty() throws Exception {
        server.answers.put("api/selectNotiTypeList", "{\"data\":[]}");
        // An empty title for type 2 is expected to fall back to the string notice_title2.
        Intent intent = new Intent().putExtra("noti_title", "").putExtra("noti_type", 2);
        NoticeReceiveList list = Robolectric.buildActivity(NoticeReceiveList.class, intent).setup().get();
        View empty = list.findViewById(R.id.tvEmpty);
        TestServer.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // (?s) lets .* cross line breaks; the part named noti_type must carry the value 2 after
        // its blank line.
        assertTrue(server.request("api/selectNotiTypeList").matches("(?s).*\"noti_type\".*\r\n\r\n2\r\n.*"));
        assertEquals(list.getString(R.string.notice_title2), ((TextView) list.findViewById(R.id.tvTitle)).getText());
    }
}
