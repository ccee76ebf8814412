/*
 * Shows a notice screen with a list of notification categories and their opt-in state, an optional
 * one-to-one chat row, and a profile block (a round image and a nickname) that must be filled
 * before chat opens. On start the stored profile is read from shared preferences, and when both
 * parts are empty the server is asked for them. The category list and the bitmask of enabled
 * categories are fetched at the same time, and the RecyclerView is built only when that response
 * arrives. Picking a profile image runs the image picker, then the cropper, then registers the
 * nickname and uploads the image. Every server call goes through ServiceAPI as multipart text
 * parts keyed by the device UUID and app number, and each response's Set-Cookie values are stored
 * through AppUtil.
 */
package net.dalnevio.notice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.dalnevio.R;
import net.dalnevio.Util.AlertHelper;
import net.dalnevio.Util.ApiClientFactory;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.Util.DeviceInfo;
import net.dalnevio.Util.ServiceAPI;
import net.dalnevio.data.ReceiveData;
import net.dalnevio.data.ReceiveDataMessage;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeMain extends AppCompatActivity{

    private RecyclerView recyclerView;
    private NoticeListAdapter adapter;
    /**
     * Rows the adapter shows. setRecyclerView only appends to this list, and the click handler
     * ties each row's position to its action.
     */
    private List<NoticeItem> noticeItems = new ArrayList<NoticeItem>();
    private View contentView;
    private RelativeLayout notMemberLayout;
    private LinearLayout recyclerLayout;

    private AlertHelper alertHelper;

    /**
     * Category rows from the server. Each one is split on "|" into a title, a description, a third
     * field not read here, and a numeric bit value in the fourth field. It stays empty unless
     * selectNotiTypeInfo gets a "Y" result.
     */
    private String notiTypeInfo[] = {};
    /**
     * Bitmask of enabled categories. A category with bit value b counts as enabled when every bit
     * of b is also set here.
     */
    private int notiTypeSum = 0;
    /**
     * Read from preferences and defaulted to "N". Only "N" is compared, so any other value takes
     * the admin path, which opens the chat list instead of a single chat.
     */
    private String isClientAdmin ="";
    /**
     * Sent as target_user_id when a non-admin opens the chat.
     */
    private String clientAdminId="";

    private FloatingActionButton saveButton;
    private ImageView profileImage;
    private EditText nicknameEdit;
    /**
     * Holds the local path of the cropped image, a server URL built in selectProfileInfo, or null
     * or empty when no image is set. The save and chat checks test it for both null and empty.
     */
    private String profileImagePath ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_main);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_bgcolor));
        }

        contentView = findViewById(android.R.id.content);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(null);

        notMemberLayout = findViewById(R.id.layerNotMember);
        recyclerLayout = findViewById(R.id.layerRecyclerView);
        recyclerLayout.setVisibility(View.VISIBLE);

        // setControl must run first, because it looks up profileImage, nicknameEdit and
        // saveButton, which are used below, and it starts the category fetch.
        setControl();

        // 프로필 이미지 가져오기
        profileImagePath = AppUtil.GetSharedPreferences(NoticeMain.this,"ProfileImagePath");
        if(profileImagePath !=null && !"".equals(profileImagePath)){
            ImageLoader.displayImageRound(this, profileImage, profileImagePath);
        }
        // 프로필 닉네임 가져오기
        String nickname = AppUtil.GetSharedPreferences(NoticeMain.this,"ProfileNickName");
        nicknameEdit.setText(nickname);
        // When both parts are stored the profile counts as complete, so the nickname is locked and
        // the save button is hidden. When exactly one part is missing nothing is fetched, and the
        // user finishes the profile with the save button.
        if ( !"".equals(profileImagePath) && !"".equals(nickname)){
            nicknameEdit.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }else if ("".equals(profileImagePath) && "".equals(nickname)){
            // 이미지, 텍스트 등록 정보 가져오기
            selectProfileInfo();
        }
    }

    /**
     * Wires the toolbar, the back controls, the profile image picker and the save button. It also
     * reads the admin flags and starts the async category fetch that later builds the list.
     */
    public void setControl(){
        alertHelper = new AlertHelper(this);

        // 1:1 목록 사용 여부 체크
        if(!"Y".equals(AppUtil.getMyData(this,"One2OneList"))) {
            notMemberLayout.setVisibility(View.GONE);
        }

        final ImageButton btnPrev = findViewById(R.id.ibPrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageView ivTitle = findViewById(R.id.ivTitle);
        ivTitle.setImageResource(R.mipmap.ic_launcher);
        ivTitle.setVisibility(View.GONE);

        final TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.notice));

        // The lyt_back area goes through onBackPressed, while the arrow button calls finish
        // directly.
        findViewById(R.id.lyt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // setTint and this status styling need API 21, so older devices keep the default arrow and
        // title color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Drawable unwrappedDrawable = getResources().getDrawable(R.drawable.ic_arrow_back);
            unwrappedDrawable.setTint(getResources().getColor(R.color.action_bar_textcolor));
            btnPrev.setBackground(unwrappedDrawable);
            tvTitle.setTextColor(getResources().getColor(R.color.action_bar_textcolor));
        }


        isClientAdmin = AppUtil.GetSharedPreferences(NoticeMain.this,"IsClientAdmin");
        if(isClientAdmin ==null || "".equals(isClientAdmin)){
            isClientAdmin = "N";
        }
        clientAdminId = AppUtil.GetSharedPreferences(NoticeMain.this,"ClientAdminID");

        // 알림 설정 정보 받아오기
        selectNotiTypeInfo();

        // Cleared here; onCreate reloads it from preferences right after setControl returns.
        profileImagePath = null;
        profileImage = findViewById(R.id.image);
        // Request code 100 ties this picker to the first branch of onActivityResult.
        // Single-selection mode means only images.get(0) is used there.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 프로필 이미지 선택
                ImagePicker.with(NoticeMain.this)
                        .setToolbarColor("#212121")
                        .setStatusBarColor("#000000")
                        .setToolbarTextColor("#FFFFFF")
                        .setToolbarIconColor("#FFFFFF")
                        .setProgressBarColor("#4CAF50")
                        .setBackgroundColor("#212121")
                        .setCameraOnly(false)
                        .setMultipleMode(false)
                        .setFolderMode(true)
                        .setShowCamera(true)
                        .setFolderTitle("Albums")
                        .setImageTitle("Galleries")
                        .setDoneTitle("Done")
                        .setLimitMessage("You have reached selection limit")
                        .setMaxSize(10)
                        .setSavePath("ImagePicker")
                        .setAlwaysShowDoneButton(true)
                        .setRequestCode(100)
                        .setKeepScreenOn(true)
                        .start();
            }
        });

        nicknameEdit = findViewById(R.id.nickname);
        nicknameEdit.setFocusableInTouchMode(true);
        nicknameEdit.setGravity(Gravity.CENTER_HORIZONTAL);

        saveButton = findViewById(R.id.fab_save);
        // Requires both an image and a nickname before registering. connectDeviceToId uploads the
        // image on a "Y" response only if profileImagePath names an existing local file.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(profileImagePath !=null && !"".equals(profileImagePath)){
                    if(!"".equals(nicknameEdit.getText().toString())){
                        String nickname = nicknameEdit.getText().toString();
                        connectDeviceToId(nickname,"N");
                    }else{
                        alertHelper.alertMessage(getString(R.string.regist_nickname));
                    }
                }else{
                    alertHelper.alertMessage(getString(R.string.regist_image));
                }
            }
        });
    }

    /**
     * Builds the rows and their click handling. It is called only from the selectNotiTypeInfo
     * response, after notiTypeInfo and notiTypeSum are set. With categories, the rows are the
     * intro at 0, a header at 1, one row per category from 2, then the optional chat row. Without
     * categories, the rows are the intro at 0, a fixed category at 1, then the optional chat row.
     */
    public void setRecyclerView(){
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // 서버에서 받은 알림 구분으로 목록 구성
        if(notiTypeInfo.length>0){
            noticeItems.add(new NoticeItem(getString(R.string.notice_title1), getString(R.string.notice_desc1), 1,0,false));
            noticeItems.add(new NoticeItem("알림구분(클릭시 이동)","",2,0,false));
            if(notiTypeInfo!=null && notiTypeInfo.length>0){
                for(int i=0; i<notiTypeInfo.length; i++){
                    // Each entry needs at least four "|"-separated fields and a numeric fourth
                    // field, or the array index or Integer.valueOf throws. For example,
                    // "News|Daily news|x|4" gives the title News and bit 4, and the row is checked
                    // when notiTypeSum has bit 4 set.
                    String[] info = notiTypeInfo[i].split("\\|");
                    noticeItems.add(new NoticeItem(info[0], info[1], 1,Integer.valueOf(info[3]),checkedNotiType(Integer.valueOf(info[3]))));
                }
            }
        }else{
            noticeItems.add(new NoticeItem(getString(R.string.notice_title1), getString(R.string.notice_desc1), 1,0,false));
            noticeItems.add(new NoticeItem(getString(R.string.notice_title2), getString(R.string.notice_desc2), 1,1,false));
        }

        // The chat row is always last. Its position is therefore 2 without categories and
        // notiTypeInfo.length + 2 with them, which is what the click handler's final else branches
        // rely on.
        if("Y".equals(AppUtil.getMyData(this,"One2OneList"))) {
            if ("N".equals(isClientAdmin)) {
                noticeItems.add(new NoticeItem(getString(R.string.notice_title3), getString(R.string.notice_desc3), 1,0,false));
            }else{
                noticeItems.add(new NoticeItem(getString(R.string.notice_title4), getString(R.string.notice_desc4), 1,0,false));
            }
        }

        adapter = new NoticeListAdapter(this, noticeItems);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new NoticeListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, NoticeItem obj, int position) {
                // Row 0 is the intro row and does nothing when clicked, in either layout.
                if(notiTypeInfo.length<1){
                    if(position==0){

                    }else if(position==1){
                        goReceiveList("",1);
                    }else{
                        // Chat needs both an image and a nickname. Non-admins open the single chat
                        // with the client admin, and admins open the chat list.
                        if(profileImagePath !=null && !"".equals(profileImagePath)){
                            if(!"".equals(nicknameEdit.getText().toString())){
                                if("N".equals(isClientAdmin)){
                                    goChatting();
                                }else{
                                    goChatList();
                                }
                            }else{
                                alertHelper.alertMessage(getString(R.string.regist_nickname));
                            }
                        }else{
                            alertHelper.alertMessage(getString(R.string.regist_image));
                        }
                    }
                }else{
                    if(position==0){
                    }else{
                        // The first category row opens with type number 1 directly. Later category
                        // rows turn their bit value into a type number through getNotiTypeNo, so
                        // bit 8 becomes 4.
                        if(position==2){ // 첫 번째 알림 구분
                            goReceiveList(noticeItems.get(position).title,1);
                        }else if(position<(notiTypeInfo.length+2)){ // 메세지 타입
                            int typeNo = getNotiTypeNo(noticeItems.get(position).notiType);
                            goReceiveList(noticeItems.get(position).title, typeNo);
                        }else{ // 일대일 채팅
                            if(profileImagePath !=null && !"".equals(profileImagePath)){
                                if(!"".equals(nicknameEdit.getText().toString())){
                                    if("N".equals(isClientAdmin)){
                                        goChatting();
                                    }else{
                                        goChatList();
                                    }
                                }else{
                                    alertHelper.alertMessage(getString(R.string.regist_nickname));
                                }
                            }else{
                                alertHelper.alertMessage(getString(R.string.regist_image));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Converts a bit value to its 1-based bit position by halving until the value is 1 or less,
     * counting the halvings. For 8 the steps are 4 (i=1), 2 (i=2), 1 (i=3), giving 4. For 6 the
     * steps are 3 then 1, giving 3, so a value with several bits set maps to its highest bit. An
     * input of 1 gives 1, and 0 or a negative value runs the loop once and gives 2.
     */
    public int getNotiTypeNo(int value){
        int i=0;
        int deval = value;
        int typeNo = 0;
        if(value == 1){
            typeNo = 1;
        }else{
            do {
                deval = deval /2;
                i++;
            } while (deval > 1);
            typeNo = i+1;
        }
        return typeNo;
    }

    /**
     * True when every bit of b is also set in notiTypeSum. With notiTypeSum 5 (binary 101), b = 4
     * gives 5 & 4 = 4, so true, and b = 2 gives 0, so false. b = 0 is always true.
     */
    public boolean checkedNotiType(int b){
        boolean checked = false;
        int bit1 = notiTypeSum & b;
        if(bit1 == b){
            checked = true;
        }
        return checked;
    }

    /**
     * Request code 120 makes onActivityResult forward a "link" extra from the list screen to this
     * activity's caller and then finish.
     */
    public void goReceiveList(String title, int type){
        Intent receiveList = new Intent(NoticeMain.this,NoticeReceiveList.class);
        receiveList.putExtra("noti_title",title);
        receiveList.putExtra("noti_type",type);

        startActivityForResult(receiveList, 120);
    }

    public void goChatList(){
        Intent chatList = new Intent(NoticeMain.this,NoticeChatList.class);
        startActivity(chatList);
    }

    /**
     * Rereads the nickname from preferences rather than from the edit field. A typed but
     * unregistered nickname is therefore not enough; only a stored ProfileNickName opens the chat.
     */
    public void goChatting(){
        String nickname = AppUtil.GetSharedPreferences(NoticeMain.this,"ProfileNickName");
        if (!"".equals(profileImagePath) && !"".equals(nickname)) {
            Intent chatting = new Intent(NoticeMain.this,NoticeChatting.class);
            chatting.putExtra("target_user_id",clientAdminId);
            startActivity(chatting);

        }else{
            alertHelper.alertMessage(getString(R.string.regist_profile));
        }
    }

    /**
     * Shows a two-button dialog about push notifications. A pushFlag of "N" selects the negative
     * lead-in text and any other value selects the positive one, each followed by CRLF and the
     * shared push explanation. The button callbacks store the choice through AppUtil.savePush,
     * depending on pushFlag.
     */
    public void AlertPush(final String pushFlag){
        MaterialDialog.SingleButtonCallback onPositive = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(pushFlag !="Y"){
                    AppUtil.savePush(NoticeMain.this, "Y");
                }
            }
        };

        MaterialDialog.SingleButtonCallback onNegative = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(pushFlag !="N"){
                    AppUtil.savePush(NoticeMain.this, "N");
                }
            }
        };

        String message = "";
        String pushInfo = getString(R.string.message_alert_push);
        if("N".equals(pushFlag)){
            message = getString(R.string.message_alert_negative);
            message = message +"\r\n"+ pushInfo;
        }else{
            message = getString(R.string.message_alert_positive);
            message = message +"\r\n"+ pushInfo;
        }
        alertHelper.alertMessage(R.string.notice_title,message,R.string.notice_push_positive, R.string.notice_push_negative,onPositive,onNegative);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results skip all three branches. For the cropper's error code,
        // the error is read from the result but not shown.
        if (resultCode == RESULT_OK && data != null) {

            if (requestCode == 100) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");

                if (images.size() > 0) {
                    AppUtil.GetPx(this,100);
                    String imageFilePath = images.get(0).getPath();
                    // The chosen file goes to the cropper with guidelines on, and the result
                    // returns under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(Uri.fromFile(new File(imageFilePath)))
                            .setGuidelines(CropImageView.Guidelines.ON).start(this);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    // The cropped file path replaces any server URL and is stored, so onCreate
                    // shows it next time. If a nickname is typed, registration runs and uploads
                    // the image on success. If none is typed, sendProfileImage only focuses the
                    // nickname field and sends nothing yet.
                    profileImagePath = result.getUri().getPath();
                    ImageLoader.displayImageRound(this, profileImage, profileImagePath);
                    AppUtil.SetSharedPreferences(this, "ProfileImagePath",profileImagePath);

                    if(!"".equals(nicknameEdit.getText().toString())){
                        connectDeviceToId(nicknameEdit.getText().toString(),"N");
                    }else{
                        sendProfileImage();
                    }
                }
            }else if(requestCode == 120){
                // Relays the link picked in the receive list to whoever started this screen, then
                // closes this screen.
                String link = data.getStringExtra("link");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("link", link);

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        } else {
            if (requestCode == 100) {

            } else {
                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
                        && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    CropImage.getActivityResult(data).getError();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes profileImagePath as a local file through AppUtil, asking for 288 by 288, then
     * encodes it as PNG and returns Base64 text. PNG is lossless, so the quality value of 100 has
     * no effect. This expects profileImagePath to be a local file path, such as a crop result.
     */
    public String convertBase64FromImage(){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap imageBitmap = AppUtil.decodeSampledBitmapFile(profileImagePath,288,288);
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100,baos);
        byte[] byteArray = baos.toByteArray();
        // Base64.DEFAULT puts line breaks in this output, unlike the nickname field in
        // sendProfileImage.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Registers the nickname for this device. The push token comes from the stored new_token, else
     * from FirebaseInstanceId, else an empty string. The six parts are the device UUID, the
     * nickname prefixed with U+203B, the app number, the token, the constant "1" and
     * firstCallCheck. Every call shown passes "N" as firstCallCheck.
     */
    public void connectDeviceToId(final String nickname, final String firstCallCheck){

        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI retrofitAPI = apiClientFactory.createService(ServiceAPI.class);

        String appNumber = getString(R.string.app_number);
        String newToken = AppUtil.GetSharedPreferences(NoticeMain.this,"new_token");
        if (newToken==null || "".equals(newToken)) {
            newToken = FirebaseInstanceId.getInstance().getToken();
            if (newToken==null || "".equals(newToken)) {
                newToken="";
            }
        }

        DeviceInfo deviceInfo = new DeviceInfo(NoticeMain.this);

        // selectProfileInfo strips U+203B from the nickname it receives, matching the prefix added
        // here.
        Call<ReceiveData> call = retrofitAPI.saveId(RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString())
                ,RequestBody.create(MediaType.parse("multipart/form-data"), "\u203B"+nickname)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), newToken)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(1))
                ,RequestBody.create(MediaType.parse("multipart/form-data"), firstCallCheck)
        );


        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // Each response handler here stores all Set-Cookie values through AppUtil before
                // reading the body, even when the body is null.
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
                if(receiveData !=null){
                    if("Y".equals(receiveData.getResult())){
                        String userIDStatus = receiveData.getInfo(0);
                        String adminYN = receiveData.getInfo(1);

                        // Only "Y" stores the nickname. It is saved both as LastLoginID and
                        // ProfileNickName, and the image upload follows only for a picked local file
                        // (an image from the server is already there, so the profile is complete).
                        // "N1", "N2" and any other code each show their own message. A null body
                        // or a non-"Y" result shows nothing.
                        if("Y".equals(adminYN)){
                            AppUtil.SetSharedPreferences(NoticeMain.this, "LastLoginID", nickname);
                            AppUtil.SetSharedPreferences(NoticeMain.this, "ProfileNickName", nickname);

                            // The existence check tells a local crop file apart from a server URL
                            // set by selectProfileInfo, because such a URL is not an existing
                            // file.
                            if (profileImagePath != null && new File(profileImagePath).exists()) {
                                sendProfileImage();
                            } else {
                                nicknameEdit.setEnabled(false);
                                saveButton.setVisibility(View.GONE);
                                alertHelper.alertMessage(getString(R.string.regist_complete));
                            }
                        }else if ("N1".equals(adminYN)){
                            // 닉네임 등록 실패
                            alertHelper.alertMessage(getString(R.string.profile_reg_error1));
                        }else if ("N2".equals(adminYN)){
                            // 닉네임 등록 실패
                            alertHelper.alertMessage(getString(R.string.profile_reg_error2));
                        }else{
                            // 닉네임 등록 실패 : 그 외 오류
                            alertHelper.alertMessage(getString(R.string.profile_reg_error3));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                // Failures are only logged; the user sees no message.
                AppUtil.PrintLogInfo("connectDeviceToId error:"+t.getMessage());
            }
        });
    }

    /**
     * Uploads the nickname and the image together, and an empty nickname only focuses the field
     * and sends nothing. The parts are the device UUID, the U+203B-prefixed nickname, the app
     * number, the nickname as UTF-8 Base64 and the image as a PNG data URI.
     */
    public void sendProfileImage(){

        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI retrofitAPI = apiClientFactory.createService(ServiceAPI.class);
        String appNumber = getString(R.string.app_number);

        String nickname = nicknameEdit.getText().toString();
        if("".equals(nickname)){
            nicknameEdit.requestFocus();
            return;
        }

        String encodeResult="";
        try {
            // UTF-8 is a required charset on every Java platform, so this catch is not expected to
            // run. If it did, an empty string would be sent.
            encodeResult = Base64.encodeToString(nickname.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(!"".equals(encodeResult)){
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline. Removing "\n"
            // leaves a single line, so "abc" gives "YWJj\n", which becomes "YWJj".
            encodeResult = encodeResult.replace("\n","");
        }

        String encodeBase64 = "data:image/png;base64," + convertBase64FromImage();

        DeviceInfo deviceInfo = new DeviceInfo(NoticeMain.this);
        Call<ReceiveData> call = retrofitAPI.saveProfileImage(RequestBody.create(MediaType.parse("multipart/form-data"),  deviceInfo.getDeviceUuid().toString())
                ,RequestBody.create(MediaType.parse("multipart/form-data"), "\u203B"+nickname)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), encodeResult)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), encodeBase64)
        );

        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
                if(receiveData !=null){
                    // Only a "Y" result locks the profile and reports completion. A null body or
                    // any other result leaves the form editable.
                    if("Y".equals(receiveData.getResult())) {
                        nicknameEdit.setEnabled(false);
                        saveButton.setVisibility(View.GONE);

                        alertHelper.alertMessage(getString(R.string.regist_complete));
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("sendProfileImage error:"+t.getMessage());
            }
        });
    }

    /**
     * Fetches the registered profile for this device when none is stored locally. info(0) is a
     * server-relative image path, made absolute with server_url. info(1) is the nickname with its
     * U+203B mark removed. A returned nickname locks the field and hides save, while an image
     * alone leaves the form open for a nickname.
     */
    public void selectProfileInfo(){

        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI retrofitAPI = apiClientFactory.createService(ServiceAPI.class);

        String appNumber = getString(R.string.app_number);

        DeviceInfo deviceInfo = new DeviceInfo(NoticeMain.this);
        Call<ReceiveData> call = retrofitAPI.selectProfileInfo(RequestBody.create(MediaType.parse("multipart/form-data"),  deviceInfo.getDeviceUuid().toString())
                ,RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)
        );

        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
                if (receiveData != null) {
                    if ("Y".equals(receiveData.getResult())) {
                        // Assigned before the empty check, so an empty or null info(0) still
                        // replaces profileImagePath.
                        profileImagePath = receiveData.getInfo(0);
                        if (profileImagePath == null || "".equals(profileImagePath)) {

                        } else {
                            profileImagePath = getString(R.string.server_url) + receiveData.getInfo(0);
                            AppUtil.SetSharedPreferences(NoticeMain.this, "ProfileImagePath", profileImagePath);
                            ImageLoader.displayImageRound(NoticeMain.this, profileImage, profileImagePath);
                        }
                        String nickname = receiveData.getInfo(1);
                        if (nickname != null && !"".equals(nickname)) {
                            String receiveNickname = nickname.replace("\u203B", "");
                            AppUtil.SetSharedPreferences(NoticeMain.this, "ProfileNickName", receiveNickname);

                            nicknameEdit.setText(receiveNickname);
                            nicknameEdit.setEnabled(false);
                            saveButton.setVisibility(View.GONE);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("selectProfileInfo error:" + t.getMessage());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Loads the category list and the enabled-bit sum, then builds the list. The sum comes from
     * the response's api field, falling back to the NotiTypeSum preference written by
     * saveNotiType, then to "0". A null body or a non-"Y" result keeps "0" and the two default
     * rows. setRecyclerView is reached only from onResponse, so a network failure leaves the list
     * unbuilt.
     */
    public void selectNotiTypeInfo(){
        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI retrofitAPI = apiClientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(NoticeMain.this);

        String appNumber = getString(R.string.app_number);

        Call<ReceiveData> call = retrofitAPI.selectNotiTypeInfo(RequestBody.create(MediaType.parse("multipart/form-data"),  deviceInfo.getDeviceUuid().toString())
                ,RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)
        );

        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData receiveData = response.body();
                String noti_sum="0";

                if(receiveData !=null){
                    if("Y".equals(receiveData.getResult())) {
                        notiTypeInfo = receiveData.getInfo();

                        noti_sum = receiveData.getApi();
                        if(noti_sum == null || "".equals(noti_sum) || "0".equals(noti_sum)) {
                            noti_sum = AppUtil.GetSharedPreferences(NoticeMain.this, "NotiTypeSum");
                            if(noti_sum == null || "".equals(noti_sum) || "0".equals(noti_sum)) {
                                noti_sum="0";
                            }
                        }
                    }
                }
                // Integer.valueOf throws for a non-numeric sum, which would stop the handler
                // before setRecyclerView.
                notiTypeSum = Integer.valueOf(noti_sum);
                setRecyclerView();
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("selectNotiTypeInfo error:"+t.getMessage());
            }
        });
    }

    /**
     * Sends a new enabled-bit sum, with the app number first, then the device UUID, then the
     * value. The value is stored locally as NotiTypeSum only when the response has a body, so
     * selectNotiTypeInfo can fall back to it when the server reports 0.
     */
    public void saveNotiType(final int value){
        ApiClientFactory apiClientFactory = new ApiClientFactory(this);
        ServiceAPI retrofitAPI = apiClientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(NoticeMain.this);
        final RequestBody uuid = RequestBody.create(MediaType.parse("multipart/form-data"),  deviceInfo.getDeviceUuid().toString());
        final String appNumber = getString(R.string.app_number);

        Call<ReceiveDataMessage> call = retrofitAPI.saveNotiType(RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)
                ,uuid,RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(value))
        );

        call.enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                if(response != null && response.body()!=null){
                    AppUtil.SetSharedPreferences(NoticeMain.this, "NotiTypeSum", String.valueOf(value));
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtil.PrintLogInfo("saveNotiType error:" + t.getMessage());
            }
        });
    }

    /**
     * Redraws only row 0, the intro row.
     */
    public void callAdapter(){
        adapter.notifyItemChanged(0);
    }

    /**
     * Category count, which stays 0 until selectNotiTypeInfo succeeds. When it is above 0, the
     * first category row sits at index 2.
     */
    public int countNotiTypeInfo(){
        return notiTypeInfo.length;
    }
}
