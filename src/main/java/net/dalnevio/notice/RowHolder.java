package net.dalnevio.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.dalnevio.R;

/**
 * A row of the received-message and chat lists: the title, contents, date and picture its layout has.
 */
class RowHolder extends RecyclerView.ViewHolder {
    final TextView tvTitle, tvContents, tvDate;
    final ImageView ivImage;

    RowHolder(ViewGroup parent, int layout) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        tvTitle = itemView.findViewById(R.id.tvTitle);
        tvContents = itemView.findViewById(R.id.tvContents);
        tvDate = itemView.findViewById(R.id.tvDate);
        ivImage = itemView.findViewById(R.id.ivImage);
    }

    /**
     * The server gives its own files as relative paths: they get its address.
     */
    static String serverPath(Context context, String path) {
        return path != null && path.startsWith("/") ? context.getString(R.string.server_url) + path : path;
    }
}
