package com.project.xenotictracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.R;
import com.project.xenotictracker.model.NotificationTypeModel;
import com.rey.material.widget.Switch;

import java.util.List;

/**
 * One switch row per alarm type of a device (row_routing_drawer: name and switch). A switch is on
 * when the type's status is 1. Turning it reports the type's id and the new state to the listener.
 */
public class SettingAlarmNotificationAdapter extends RecyclerView.Adapter<SettingAlarmNotificationAdapter.ViewHolder> {

    private Context context;
    private List<NotificationTypeModel> items;
    private setOnSettingAlarmNotificationAdapterListener listener;

    public interface setOnSettingAlarmNotificationAdapterListener {
        void onClickItem(int statusModeId, boolean mode);
    }

    /**
     * The list is used by reference: a toggle replaces its entry with the new status, so the
     * caller's list follows the switches.
     */
    public SettingAlarmNotificationAdapter(Context context, List<NotificationTypeModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setSetOnSettingAlarmNotificationAdapterListener(setOnSettingAlarmNotificationAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_routing_drawer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationTypeModel item = items.get(position);
        holder.title.setText(item.getTitle());
        // setChecked calls the listener of a recycled row, so it is removed first.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(item.getStatus() == 1);
        holder.toggle.setOnCheckedChangeListener((view, checked) -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            NotificationTypeModel model = items.get(pos);
            items.set(pos, new NotificationTypeModel(model.getId(), model.getTitle(), checked ? 1 : 0));
            if (listener != null) {
                listener.onClickItem(model.getId(), checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The drawer row's position column is not used here.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private Switch toggle;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtName);
            toggle = itemView.findViewById(R.id.swDevice);
            itemView.findViewById(R.id.txtPosition).setVisibility(View.GONE);
        }
    }
}
