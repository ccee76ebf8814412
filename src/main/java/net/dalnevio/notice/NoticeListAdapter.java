/*
 * Binds NoticeMain's settings rows and turns switch changes into one saved number. A setting
 * switch, on change, writes its state into its NoticeItem, adds up notiType over all checked items
 * and passes the sum to NoticeMain.saveNotiType. A row click calls NoticeMain.AlertPush for row 0,
 * then the optional ItemClickListener.
 */
package net.dalnevio.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.dalnevio.R;
import net.dalnevio.Util.AppUtil;

/**
 * NoticeMain's rows. Row 0 is push on/off: its switch shows the saved flag and a click opens
 * NoticeMain.AlertPush. A row with a notice type bit has a switch that saves the new bit sum.
 * Type 2 rows are headers.
 */
public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View v, NoticeItem obj, int position);
    }

    private final NoticeMain noticeMain;
    private final List<NoticeItem> items;
    private ItemClickListener itemClickListener;

    public NoticeListAdapter(Context context, List<NoticeItem> items) {
        // The context must be a NoticeMain, since its methods are called back; any other context
        // fails this cast.
        this.noticeMain = (NoticeMain) context;
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(noticeMain).inflate(R.layout.list_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NoticeItem item = items.get(position);
        holder.title.setText(item.title);
        holder.desc.setText(item.desc);
        holder.desc.setVisibility(item.type == 2 || "".equals(item.desc) ? View.GONE : View.VISIBLE);
        holder.title.setTextColor(noticeMain.getResources().getColor(item.type == 2 ? R.color.colorPrimary : android.R.color.black));

        final String pushFlag = AppUtil.GetSharedPreferences(noticeMain, "PushYN");
        // Cleared before setChecked so that binding a reused holder does not fire the listener of
        // the item it showed before and save a wrong sum.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setVisibility(item.type == 1 && (position == 0 || item.notiType > 0) ? View.VISIBLE : View.GONE);
        // Row 0 shows the push flag instead of its item's checked field: it is on for any saved
        // value other than "N". Its switch is made non-clickable, so it changes only when the row
        // is bound again.
        holder.switchView.setChecked(position == 0 ? !"N".equals(pushFlag) : item.checked);
        holder.switchView.setClickable(position != 0);
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.checked = isChecked;
                // With checked items of notiType 2 and 8 and an unchecked 4, the sum is 10;
                // unchecked rows and headers with notiType 0 add nothing. The sum works as a bit
                // set only while each notiType is a distinct power of two.
                int sum = 0;
                for (NoticeItem noticeItem : items) {
                    if (noticeItem.checked) {
                        sum += noticeItem.notiType;
                    }
                }
                noticeMain.saveNotiType(sum);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == 0) {
                    // pushFlag was read at bind time, so AlertPush gets the flag as it was when
                    // the row was last bound.
                    noticeMain.AlertPush(pushFlag);
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, item, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView desc;
        final Switch switchView;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            desc = itemView.findViewById(R.id.tvDesc);
            switchView = itemView.findViewById(R.id.swNotice);
        }
    }
}
