/*
 * Binds TicketList records to RecyclerView rows inflated from adapter_row_ticket. The adapter
 * works on the very list given to its constructor, so clear() empties the caller's list and then
 * reports the removed range. Each row shows the subject, the message, a relative time from the
 * update timestamp, and a marker when getReplyFromAdmin is 1. Tapping a row posts its ticket on
 * greenrobot's default EventBus.
 */
package com.project.xenotictracker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.R;
import com.project.xenotictracker.event.SendTicketEvent;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.model.TicketList;
import com.project.xenotictracker.widget.PersianTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {

    /**
     * Replaced by the constructor's list without copying, so the adapter and the caller share one
     * list.
     */
    private List<TicketList> items = new ArrayList<>();
    private Context context;

    public TicketAdapter(List<TicketList> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void clear() {
        int size = items.size();
        if (size > 0) {

            // size is read before the loop, so removing index 0 that many times empties the list.
            for (int i = 0; i < size; i++) {
                items.remove(0);
            }

            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_row_ticket, parent, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        if (items.size() != 0) {
            // A new formatter is made for each bind, in the default locale and time zone; text
            // that does not match this pattern makes parse throw.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {

                // isEmpty is true for null or empty text, and in that case the date view is left
                // as it is.
                if (!TextUtils.isEmpty(items.get(position).getUpdatedAt())) {
                    Date date = formatter.parse(items.get(position).getUpdatedAt());
                    holder.dateTxt.setText(GeneralHelper.getComparedDate(context, date.getTime()));
                }

                holder.title.setText(items.get(position).getSubject());
                holder.description.setText(items.get(position).getMessage());

                holder.parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time, and posts on greenrobot's bus,
                        // not on the project's own EventBus class.
                        EventBus.getDefault().post(new SendTicketEvent(items.get(position)));

                    }
                });

                if (items.get(position).getReplyFromAdmin() == 1) {
                    holder.newView.setVisibility(View.VISIBLE);
                } else {
                    holder.newView.setVisibility(View.GONE);
                }


            } catch (ParseException e) {
                // Reached when the date fails to parse; the title, description, click handler and
                // marker come after it, so they are not set for this row.
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TicketViewHolder extends RecyclerView.ViewHolder {
        private PersianTextView count, dateTxt;
        private TextView title, description;
        private RelativeLayout parent;
        private View newView;

        public TicketViewHolder(View itemView) {
            super(itemView);
            dateTxt = (PersianTextView) itemView.findViewById(R.id.date);
            count = (PersianTextView) itemView.findViewById(R.id.count);
            title = itemView.findViewById(R.id.title);
            parent = itemView.findViewById(R.id.parent);
            description = itemView.findViewById(R.id.description);
            newView = itemView.findViewById(R.id.newView);
        }
    }
}
