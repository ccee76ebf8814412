/*
 * Binds a list of BookmarkItem rows to two-line list items and reports taps through a listener.
 * changeData swaps in a new list and redraws every row. Each bound row captures its own item, so a
 * tap delivers the bookmark that row showed when it was bound.
 */
package net.dalnevio.Util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.dalnevio.notice.BookmarkItem;

/**
 * The bookmark dialog's list (material-dialogs takes the support library's RecyclerView adapter):
 * title and url, a click opens the bookmark.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

    public interface OnBookmarkClickListener {
        void onItemClick(BookmarkItem item);
    }

    private final Context context;
    /**
     * Not final because changeData replaces it. The adapter reads this list directly for its count
     * and rows.
     */
    private List<BookmarkItem> items;
    private final OnBookmarkClickListener listener;

    public BookmarkAdapter(Context context, List<BookmarkItem> items, OnBookmarkClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void changeData(List<BookmarkItem> items) {
        this.items = items;
        // Rebinds every row, since no finer change information is given.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_2 is a built-in layout with text1 and text2 views, which ViewHolder
        // looks up.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BookmarkItem item = items.get(position);
        // strValue needs at least two entries: index 0 is shown as the title and index 1 as the
        // url.
        holder.title.setText(item.strValue[0]);
        holder.url.setText(item.strValue[1]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes nothing itself; the listener decides what a tap on the bookmark does.
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView url;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            url = itemView.findViewById(android.R.id.text2);
        }
    }
}
