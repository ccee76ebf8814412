/*
 * Lists the user's 1:1 conversations and opens one on tap. Each onResume posts the app number and
 * the saved nickname to selectOne2OneList. The callback saves any Set-Cookie values, then swaps in
 * a new ChatListAdapter built from the returned array. Each row's click starts NoticeChatting with
 * that row's title as the other user's id.
 */
package net.dalnevio.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.dalnevio.R;
import net.dalnevio.Util.ApiClientFactory;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.Util.ServiceAPI;
import net.dalnevio.data.One2OneData;
import net.dalnevio.data.ReceiveOne2OneData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The admin's 1:1 conversations, one row per user; a row opens the chat with that user. The list
 * is reloaded on every resume, so it is fresh after a chat.
 */
public class NoticeChatList extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_chat_list);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.notice_title4));
        tvEmpty = findViewById(R.id.tvEmpty);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here also covers the first show, since onResume follows onCreate. It also picks
        // up messages sent in a chat opened from this list.
        selectOne2OneList();
    }

    public void selectOne2OneList() {
        ServiceAPI retrofitAPI = new ApiClientFactory(this).createService(ServiceAPI.class);
        // NoticeChatting reads the same "ProfileNickName" key, so both screens send the same user
        // id.
        String userId = AppUtil.GetSharedPreferences(NoticeChatList.this, "ProfileNickName");

        Call<ReceiveOne2OneData> call = retrofitAPI.selectOne2OneList(RequestBody.create(MediaType.parse("multipart/form-data"), getString(R.string.app_number))
                ,RequestBody.create(MediaType.parse("multipart/form-data"), userId)
        );

        call.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call, Response<ReceiveOne2OneData> response) {
                // Only a non-empty Set-Cookie header is passed on. values() gives every Set-Cookie
                // line, not just the last one that get() returns.
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeChatList.this, response.headers().values("Set-Cookie"));
                }

                // Starts empty, so a null body or a null array still gives zero rows and shows the
                // empty text instead of failing on length.
                One2OneData[] rows = new One2OneData[0];
                ReceiveOne2OneData receiveData = response.body();
                if (receiveData != null && receiveData.getArrOne2OneData() != null) {
                    rows = receiveData.getArrOne2OneData();
                }
                tvEmpty.setVisibility(rows.length == 0 ? View.VISIBLE : View.GONE);
                // A new adapter on every load replaces the old rows wholesale; nothing is merged.
                recyclerView.setAdapter(new ChatListAdapter(rows));
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                // On failure only a log line is written, and the list keeps whatever the previous
                // load showed.
                AppUtil.PrintLogInfo("selectOne2OneList error:" + t.getMessage());
            }
        });
    }

    class ChatListAdapter extends RecyclerView.Adapter<RowHolder> {
        private final One2OneData[] rows;

        ChatListAdapter(One2OneData[] rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(parent, R.layout.list_chat);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            final One2OneData data = rows[position];
            holder.tvTitle.setText(data.getTitle());
            holder.tvContents.setText(data.getContents());
            holder.tvDate.setText(data.getSendDttm());
            // serverPath puts the server address before a picture path that starts with "/"; any
            // other path is passed to Glide unchanged.
            ImageLoader.displayImageRound(NoticeChatList.this, holder.ivImage, RowHolder.serverPath(NoticeChatList.this, data.getPicPath()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent chatting = new Intent(NoticeChatList.this, NoticeChatting.class);
                    // The row's title identifies the other user: NoticeChatting uses it as its
                    // screen title and as targetUserId in each of its requests.
                    chatting.putExtra("target_user_id", data.getTitle());
                    startActivity(chatting);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.length;
        }
    }
}
