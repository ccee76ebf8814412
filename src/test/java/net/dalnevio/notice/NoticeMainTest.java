/*
 * Drives NoticeMain under Robolectric against a TestServer rule whose canned answers are keyed by
 * API path, then checks the outcome through recorded request bodies, shared preferences read with
 * AppUtil, started intents and dialogs. setUp gives every test three notice types and a profile
 * answer of "N", and a test overrides answers before calling start(). start() builds the activity,
 * waits for the list's adapter and lays the list out so that row() can reach its view holders. The
 * first test walks the rows, the image pick and crop and the profile save; the other two start
 * from a profile the server already holds.
 */
package net.dalnevio.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.dalnevio.R;
import net.dalnevio.TestServer;
import net.dalnevio.Util.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeMainTest {
    @Rule
    public final TestServer server = new TestServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each entry is title|description|number|number; with "api":"1" as the saved sum, the
        // first test expects row 2 checked, and switching on row 4, whose entry ends in 4, to
        // store 1 + 4 = 5.
        server.answers.put("api/selectNotiTypeInfo", "{\"result\":\"Y\",\"api\":\"1\",\"info\":"
                + "[\"공지사항|앱의 공지 알림|1|1\",\"이벤트|이벤트 알림|2|2\",\"쇼핑|상품 알림|3|4\"]}");
        // By default the server holds no profile, so the nickname field is expected to start
        // editable and a save to be possible.
        server.answers.put("api/selectProfileInfo", "{\"result\":\"N\"}");
    }

    private NoticeMain start() throws Exception {
        // setup() runs create, start and resume, but the list is filled only after the type answer
        // arrives, hence the wait for an adapter.
        NoticeMain noticeMain = Robolectric.buildActivity(NoticeMain.class).setup().get();
        RecyclerView list = noticeMain.findViewById(R.id.recyclerView);
        TestServer.waitUntil(() -> list.getAdapter() != null);
        // Laying the list out at 480 by 2000 makes it bind view holders for its rows; a row
        // without a bound holder would make row() fail.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return noticeMain;
    }

    private static View row(NoticeMain noticeMain, int position) {
        // Positions are adapter positions; an unbound position gives a null holder here and the
        // call throws a NullPointerException.
        return ((RecyclerView) noticeMain.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void noticeTypesPushAndProfile() throws Exception {
        // Success answers for the three saves this test triggers; saveProfileImage answers with
        // the path the server stored.
        server.answers.put("api/saveNotiType", "{\"result\":\"Y\"}");
        server.answers.put("api/saveId", "{\"result\":\"Y\",\"info\":[\"Y\",\"Y\"]}");
        server.answers.put("api/saveProfileImage", "{\"result\":\"Y\",\"info\":[\"/files/profile_1.png\"]}");
        // The admin id set here is what row 5 is expected to pass on as target_user_id.
        AppUtil.SetSharedPreferences(context, "ClientAdminID", "admin");
        NoticeMain noticeMain = start();
        // Of the six rows the test uses 0 for the push dialog, 2 to 4 for the three types in
        // setUp's order and 5 for the admin chat.
        assertEquals(6, ((RecyclerView) noticeMain.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(((Switch) row(noticeMain, 2).findViewById(R.id.swNotice)).isChecked());
        ((Switch) row(noticeMain, 4).findViewById(R.id.swNotice)).setChecked(true);
        // The stored sum is a string, and the test polls until it reads "5".
        TestServer.waitUntil(() -> "5".equals(AppUtil.GetSharedPreferences(context, "NotiTypeSum")));
        // In a multipart body a field's value follows the blank line after its headers and ends
        // with CRLF, so "\r\n5\r\n" finds the value 5.
        assertTrue(server.request("api/saveNotiType").contains("\r\n5\r\n"));

        // Row 0 shows a MaterialDialog; its negative button is expected to switch push off, stored
        // as PushYN "N".
        row(noticeMain, 0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("N", AppUtil.GetSharedPreferences(context, "PushYN"));

        // Row 3 is the second type, so the receive list is expected to start with that title and
        // the number 2.
        row(noticeMain, 3).performClick();
        Intent receiveList = shadowOf(noticeMain).getNextStartedActivityForResult().intent;
        assertEquals("이벤트", receiveList.getStringExtra("noti_title"));
        assertEquals(2, receiveList.getIntExtra("noti_type", 0));

        // The image view starts the picker for a result; instead of running it, the test writes an
        // 8 by 8 PNG and hands back the "ImagePickerImages" list itself.
        noticeMain.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(noticeMain).getNextStartedActivityForResult();
        File picked = new File(context.getCacheDir(), "face.png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(picked.getPath()));
        shadowOf(noticeMain).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", images));
        // A picked image is expected to go straight on to the cropper under request code 203,
        // whose result carries the Uri as the "uri" extra.
        ShadowActivity.IntentForResult crop = shadowOf(noticeMain).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        shadowOf(noticeMain).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("uri", Uri.fromFile(picked)));

        // The save counts as done once the nickname field is disabled; the nickname goes out with
        // the U+203B mark in front, the image as a base64 PNG data URI, and the preference keeps
        // the bare "kim".
        EditText nickname = noticeMain.findViewById(R.id.nickname);
        nickname.setText("kim");
        noticeMain.findViewById(R.id.fab_save).performClick();
        TestServer.waitUntil(() -> !nickname.isEnabled());
        assertTrue(server.request("api/saveId").contains("\u203Bkim"));
        assertTrue(server.request("api/saveProfileImage").contains("data:image/png;base64,"));
        assertEquals(View.GONE, noticeMain.findViewById(R.id.fab_save).getVisibility());
        assertEquals("kim", AppUtil.GetSharedPreferences(context, "ProfileNickName"));

        // Row 5 starts its activity without asking for a result, so getNextStartedActivity finds
        // it.
        row(noticeMain, 5).performClick();
        assertEquals("admin", shadowOf(noticeMain).getNextStartedActivity().getStringExtra("target_user_id"));
    }

    @Test
    public void savedProfileComesBackAndARefusedNicknameSaysWhy() throws Exception {
        // The server's nickname comes with the U+203B mark; the test expects the preference to
        // hold it without the mark, the nickname field locked and the image path prefixed with
        // server_url.
        server.answers.put("api/selectProfileInfo", "{\"result\":\"Y\",\"info\":[\"/files/profile_1.png\",\"\u203Bkim\"]}");
        NoticeMain noticeMain = start();
        TestServer.waitUntil(() -> "kim".equals(AppUtil.GetSharedPreferences(context, "ProfileNickName")));
        assertFalse(noticeMain.findViewById(R.id.nickname).isEnabled());
        assertEquals(context.getString(R.string.server_url) + "/files/profile_1.png", AppUtil.GetSharedPreferences(context, "ProfileImagePath"));

        // A refused save answers info "N","N1"; waiting for any dialog works because none was
        // shown earlier in this test, and the stored nickname must stay "kim".
        server.answers.put("api/saveId", "{\"result\":\"Y\",\"info\":[\"N\",\"N1\"]}");
        noticeMain.connectDeviceToId("lee", "N");
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(context.getString(R.string.profile_reg_error1),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals("kim", AppUtil.GetSharedPreferences(context, "ProfileNickName"));
    }

    @Test
    public void nicknameSavedBesideTheServersImageCompletesTheProfile() throws Exception {
        // The server holds an image but an empty nickname.
        server.answers.put("api/selectProfileInfo", "{\"result\":\"Y\",\"info\":[\"/files/profile_1.png\",\"\"]}");
        server.answers.put("api/saveId", "{\"result\":\"Y\",\"info\":[\"Y\",\"Y\"]}");
        NoticeMain noticeMain = start();
        // Waiting until the profile answer is applied means the save runs knowing the server
        // already has an image.
        TestServer.waitUntil(() -> !"".equals(AppUtil.GetSharedPreferences(context, "ProfileImagePath")));
        EditText nickname = noticeMain.findViewById(R.id.nickname);
        nickname.setText("kim");
        noticeMain.findViewById(R.id.fab_save).performClick();
        TestServer.waitUntil(() -> !nickname.isEnabled());
        assertEquals("kim", AppUtil.GetSharedPreferences(context, "ProfileNickName"));
        // Only saveId is expected; a call never made leaves server.request null.
        assertNull(server.request("api/saveProfileImage"));
        assertEquals(context.getString(R.string.regist_complete),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
