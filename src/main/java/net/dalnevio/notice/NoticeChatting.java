/*
 * Shows one 1:1 conversation and sends new messages in it. onCreate reads the own nickname and the
 * other user's id, then loads the thread. selectOne2OneMessage posts the app number, the own id
 * and the other id, and shows the rows scrolled to the newest. sendOne2OneMessage posts the same
 * three plus the text. When the server answers "Y", it empties the field and reloads the whole
 * thread, so a sent message appears only after that second request returns.
 */
package net.dalnevio.notice;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.dalnevio.R;
import net.dalnevio.Util.AlertHelper;
import net.dalnevio.Util.ApiClientFactory;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.Util.ServiceAPI;
import net.dalnevio.data.One2OneData;
import net.dalnevio.data.ReceiveNewDataMessage;
import net.dalnevio.data.ReceiveOne2OneData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A 1:1 chat with the user in "target_user_id": the messages (oldest first, own ones on the
 * right) and a field to send one.
 */
public class NoticeChatting extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditText etMessage;
    private AlertHelper alertHelper;
    private String userId;
    private String targetUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_chatting);

        alertHelper = new AlertHelper(this);
        userId = AppUtil.GetSharedPreferences(NoticeChatting.this, "ProfileNickName");
        // Read once here and kept for every request of this screen; NoticeChatList sets it to the
        // tapped row's title.
        targetUserId = getIntent().getStringExtra("target_user_id");

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(targetUserId);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        etMessage = findViewById(R.id.etMessage);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etMessage.getText().toString();
                // A blank message is not sent.
                if (!"".equals(text.trim())) {
                    sendOne2OneMessage(text);
                }
            }
        });

        // The thread loads once per creation, not on resume; later loads come only after a
        // successful send.
        selectOne2OneMessage();
    }

    public void selectOne2OneMessage() {
        ServiceAPI retrofitAPI = new ApiClientFactory(this).createService(ServiceAPI.class);

        Call<ReceiveOne2OneData> call = retrofitAPI.selectOne2OneMessage(RequestBody.create(MediaType.parse("multipart/form-data"), getString(R.string.app_number))
                ,RequestBody.create(MediaType.parse("multipart/form-data"), userId)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), targetUserId)
        );

        call.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call, Response<ReceiveOne2OneData> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeChatting.this, response.headers().values("Set-Cookie"));
                }

                // Empty on a null body or array, so the adapter still gets a valid array and no
                // scroll is attempted.
                One2OneData[] rows = new One2OneData[0];
                ReceiveOne2OneData receiveData = response.body();
                if (receiveData != null && receiveData.getArrOne2OneData() != null) {
                    rows = receiveData.getArrOne2OneData();
                }
                recyclerView.setAdapter(new MessageAdapter(rows));
                if (rows.length > 0) {
                    // Jumps to the last row, the newest, since rows come oldest first; with zero
                    // rows, position -1 would be invalid.
                    recyclerView.scrollToPosition(rows.length - 1);
                }
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                AppUtil.PrintLogInfo("selectOne2OneMessage error:" + t.getMessage());
            }
        });
    }

    public void sendOne2OneMessage(String text) {
        ServiceAPI retrofitAPI = new ApiClientFactory(this).createService(ServiceAPI.class);

        Call<ReceiveNewDataMessage> call = retrofitAPI.sendOne2OneMessage(RequestBody.create(MediaType.parse("multipart/form-data"), getString(R.string.app_number))
                ,RequestBody.create(MediaType.parse("multipart/form-data"), userId)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), targetUserId)
                ,RequestBody.create(MediaType.parse("multipart/form-data"), text)
        );

        call.enqueue(new Callback<ReceiveNewDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveNewDataMessage> call, Response<ReceiveNewDataMessage> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeChatting.this, response.headers().values("Set-Cookie"));
                }

                ReceiveNewDataMessage receiveData = response.body();
                // A null body, as on a non-2xx HTTP answer, changes nothing: there is no alert and
                // the text stays in the field.
                if (receiveData != null) {
                    if ("Y".equals(receiveData.getResult())) {
                        // Cleared only after the server accepts the message, so a rejected send
                        // leaves the text in place to try again.
                        etMessage.setText("");
                        selectOne2OneMessage();
                    } else {
                        // Any result other than "Y" shows the server's own message in an alert.
                        alertHelper.alertMessage(receiveData.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveNewDataMessage> call, Throwable t) {
                // A network failure is only logged: the user sees no alert and the text stays.
                AppUtil.PrintLogInfo("sendOne2OneMessage error:" + t.getMessage());
            }
        });
    }

    class MessageAdapter extends RecyclerView.Adapter<RowHolder> {
        private final One2OneData[] rows;

        MessageAdapter(One2OneData[] rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The root of list_chat_message must be a LinearLayout, since onBindViewHolder casts
            // itemView to one to set its gravity.
            return new RowHolder(parent, R.layout.list_chat_message);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            One2OneData data = rows[position];
            // Gravity and picture visibility are set on every bind because holders are reused. A
            // row last bound for the other side would otherwise keep its old look.
            holder.tvContents.setText(data.getContents());
            holder.tvDate.setText(data.getSendDttm());
            // Own messages go on the right without a picture, the other's on the left with one.
            if ("Y".equals(data.getIsSender())) {
                ((LinearLayout) holder.itemView).setGravity(Gravity.RIGHT);
                holder.ivImage.setVisibility(View.GONE);
            } else {
                ((LinearLayout) holder.itemView).setGravity(Gravity.LEFT);
                holder.ivImage.setVisibility(View.VISIBLE);
                // Only the other user's rows start a picture load.
                ImageLoader.displayImageRound(NoticeChatting.this, holder.ivImage, RowHolder.serverPath(NoticeChatting.this, data.getPicPath()));
            }
        }

        @Override
        public int getItemCount() {
            return rows.length;
        }
    }
}
