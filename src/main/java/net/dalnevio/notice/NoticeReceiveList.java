/*
 * Lists the messages this device received for one notice type and returns the chosen one's link.
 * onCreate picks the request by "noti_type": type 1 calls selectPushList with the device id and
 * app number, and any other type calls selectNotiTypeList with the type as well. Both callbacks
 * save any Set-Cookie values and turn each record into the same five-string row, so setList and
 * ReceiveAdapter serve both lists. A row click sets RESULT_OK with the row's link and finishes.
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.dalnevio.R;
import net.dalnevio.Util.ApiClientFactory;
import net.dalnevio.Util.AppUtil;
import net.dalnevio.Util.DeviceInfo;
import net.dalnevio.Util.ServiceAPI;
import net.dalnevio.data.NoticeData;
import net.dalnevio.data.NotiTypeData;
import net.dalnevio.data.ReceiveNoticeData;
import net.dalnevio.data.ReceiveNotiTypeData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The messages of one notice type that this device received. Choosing one returns its link
 * ("link") to NoticeMain; back returns nothing.
 */
public class NoticeReceiveList extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_receive_list);

        String title = getIntent().getStringExtra("noti_title");
        // A missing "noti_type" defaults to 1, the push list.
        int notiType = getIntent().getIntExtra("noti_type", 1);

        TextView tvTitle = findViewById(R.id.tvTitle);
        // A null or empty "noti_title" falls back to the notice_title2 string.
        tvTitle.setText(title == null || "".equals(title) ? getString(R.string.notice_title2) : title);
        tvEmpty = findViewById(R.id.tvEmpty);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Type 1 is the push list; every other type has its own list.
        if (notiType == 1) {
            selectPushList();
        } else {
            selectNotiTypeList(notiType);
        }
    }

    public void selectPushList() {
        ServiceAPI retrofitAPI = new ApiClientFactory(this).createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(NoticeReceiveList.this);

        // The device is identified by the text of DeviceInfo's UUID and the app by its app_number
        // string.
        Call<ReceiveNoticeData> call = retrofitAPI.selectPushList(RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString())
                ,RequestBody.create(MediaType.parse("multipart/form-data"), getString(R.string.app_number))
        );

        call.enqueue(new Callback<ReceiveNoticeData>() {
            @Override
            public void onResponse(Call<ReceiveNoticeData> call, Response<ReceiveNoticeData> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeReceiveList.this, response.headers().values("Set-Cookie"));
                }

                // Stays empty on a null body or array, so setList shows the empty text.
                List<String[]> rows = new ArrayList<String[]>();
                ReceiveNoticeData receiveData = response.body();
                if (receiveData != null && receiveData.getArrNoticeData() != null) {
                    for (NoticeData data : receiveData.getArrNoticeData()) {
                        // Fields go in the order ReceiveAdapter reads them: 0 title, 1 contents, 2
                        // date, 3 image, 4 link.
                        rows.add(new String[]{data.getTitle(), data.getContents(), data.getNewDate(), data.getMsgImage(), data.getMsgPath()});
                    }
                }
                setList(rows);
            }

            @Override
            public void onFailure(Call<ReceiveNoticeData> call, Throwable t) {
                // Failure is only logged and setList is not called, so the list and the empty text
                // stay as they were.
                AppUtil.PrintLogInfo("selectPushList error:" + t.getMessage());
            }
        });
    }

    public void selectNotiTypeList(int notiType) {
        ServiceAPI retrofitAPI = new ApiClientFactory(this).createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(NoticeReceiveList.this);

        Call<ReceiveNotiTypeData> call = retrofitAPI.selectNotiTypeList(RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString())
                ,RequestBody.create(MediaType.parse("multipart/form-data"), getString(R.string.app_number))
                ,RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(notiType))
        );

        call.enqueue(new Callback<ReceiveNotiTypeData>() {
            @Override
            public void onResponse(Call<ReceiveNotiTypeData> call, Response<ReceiveNotiTypeData> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeReceiveList.this, response.headers().values("Set-Cookie"));
                }

                List<String[]> rows = new ArrayList<String[]>();
                ReceiveNotiTypeData receiveData = response.body();
                if (receiveData != null && receiveData.getArrNotiTypeData() != null) {
                    for (NotiTypeData data : receiveData.getArrNotiTypeData()) {
                        // Uses the same five-field order as the push list, so both lists share one
                        // adapter.
                        rows.add(new String[]{data.getTitle(), data.getContents(), data.getNewDate(), data.getMsgImage(), data.getMsgPath()});
                    }
                }
                setList(rows);
            }

            @Override
            public void onFailure(Call<ReceiveNotiTypeData> call, Throwable t) {
                AppUtil.PrintLogInfo("selectNotiTypeList error:" + t.getMessage());
            }
        });
    }

    /**
     * Each row is title, contents, date, image and link.
     */
    public void setList(List<String[]> rows) {
        // Retrofit runs these callbacks on the main thread, so the views can be set here directly.
        // Each call replaces the adapter, so rows are never appended.
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setAdapter(new ReceiveAdapter(rows));
    }

    class ReceiveAdapter extends RecyclerView.Adapter<RowHolder> {
        private final List<String[]> rows;

        /**
         * Holds the list it is given; setList builds a new one for each load.
         */
        ReceiveAdapter(List<String[]> rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(parent, R.layout.list_receive);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            final String[] row = rows.get(position);
            holder.tvTitle.setText(row[0]);
            holder.tvContents.setText(row[1]);
            holder.tvDate.setText(row[2]);
            String image = row[3];
            // The picture is shown only for a non-null, non-empty path, and a path starting with
            // "/" gets the server address first. Otherwise the view is hidden, which also keeps a
            // reused holder's old picture out of sight.
            if (image != null && !"".equals(image)) {
                holder.ivImage.setVisibility(View.VISIBLE);
                Glide.with(NoticeReceiveList.this).load(RowHolder.serverPath(NoticeReceiveList.this, image)).into(holder.ivImage);
            } else {
                holder.ivImage.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    // The link goes back as the server gave it, null included.
                    resultIntent.putExtra("link", row[4]);
                    setResult(RESULT_OK, resultIntent);
                    // Finishing right after setResult ends the screen on the first choice, so a
                    // second tap cannot set another result.
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
