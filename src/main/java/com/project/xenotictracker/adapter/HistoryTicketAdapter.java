/*
 * Shows a ticket conversation as chat rows, choosing one of two row layouts per message from its
 * support flag. getItemViewType picks the type, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder recomputes the type to cast the holder back and set the message
 * text. The list given to the constructor is kept as is, not copied, and addItem appends to it, so
 * the caller and the adapter share one list.
 */
package com.project.xenotictracker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.R;
import com.project.xenotictracker.model.TicketListDetail;
import com.project.xenotictracker.widget.PersianTextView;

import java.util.ArrayList;
import java.util.List;

public class HistoryTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<TicketListDetail> tickets = new ArrayList<>();
    private Context context;


    public static final int ITEM_TYPE_SYSTEM = 1;
    public static final int ITEM_TYPE_SENDER = 0;

    public HistoryTicketAdapter(Context context, List<TicketListDetail> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    /**
     * The position is read before the add, so with 3 tickets the new one is reported as inserted
     * at index 3, the end of the list.
     */
    public void addItem(TicketListDetail s) {
        int position = getItemCount();
        tickets.add(s);
        notifyItemInserted(position);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType only comes from getItemViewType, which yields the two constants; any other
        // value falls through to null.
        if (viewType == ITEM_TYPE_SENDER) {
            // Inflating with a null root means the row's root layout_ attributes from XML are not
            // applied.
            @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.row_sender_chat, null);
            return new ViewHolderSender(v);

        } else if (viewType == ITEM_TYPE_SYSTEM) {
           @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.row_system_chat, null);
            return new ViewHolderSystem(view);

        }
        return null;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);

        // The type is recomputed from the same position, so each cast matches the holder class
        // created for that type.
        if (itemViewType == ITEM_TYPE_SYSTEM) {
            ((ViewHolderSystem) holder).text.setText(tickets.get(position).getMessage());
        }else if (itemViewType == ITEM_TYPE_SENDER){
            ((ViewHolderSender) holder).text.setText(tickets.get(position).getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Only an isSupport value of exactly 1 is a support row; 0 or any other value is shown as
        // the sender's row.
        if (tickets.get(position).getIsSupport() == 1) {
            return  ITEM_TYPE_SYSTEM;
        } else {
            return ITEM_TYPE_SENDER;
        }
    }
    /**
     * Holder for support rows; the sender holder below has the same shape but is built from the
     * other layout.
     */
    class ViewHolderSystem extends RecyclerView.ViewHolder {

        private PersianTextView text;

        public ViewHolderSystem(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);

        }
    }

    class ViewHolderSender extends RecyclerView.ViewHolder {

        private PersianTextView text;

        public ViewHolderSender(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);

        }
    }
}
