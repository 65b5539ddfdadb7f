/*
 * Lists geofences with a name, a description built from the fence mode and alarm type, and an
 * active switch. Flipping the switch or tapping the row posts a SendFence event on the default
 * EventBus instead of calling back into the caller. Each holder's constructor stores its switch
 * and row in the adapter's guide fields, so getActiveGuide and getParentGuide return the views of
 * the most recently created holder, or null before any.
 */
package com.project.xenotictracker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.App;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.SendFence;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Fence;
import com.project.xenotictracker.widget.PersianTextView;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SafeZoneAdapter extends RecyclerView.Adapter<SafeZoneAdapter.viewHolderSafeZone> {


    private List<Fence> fence = new ArrayList<>();
    private Context context;
    /**
     * Overwritten by each new holder; hold views of the last one created.
     */
    private RelativeLayout parentGuide;
    private Switch activeGuide;

    public SafeZoneAdapter(List<Fence> fence, Context context) {
        this.fence = fence;
        this.context = context;
    }

    @NonNull
    @Override
    public viewHolderSafeZone onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_safe_zone, parent, false);
        return new viewHolderSafeZone(view);
    }

    /**
     * Clears the list given to the constructor itself, so the caller's list is emptied too.
     */
    public void remove() {
        fence.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final viewHolderSafeZone holder, final int position) {
        // A null or empty name shows the unknown string.
        if (!TextUtils.isEmpty(fence.get(position).getFenceName())) {
            holder.name.setText(fence.get(position).getFenceName());
        } else holder.name.setText(R.string.unknown);
        String description = "";
        // Only a mode of exactly "IN" counts as inside; any other value is described as outside.
        if (fence.get(position).getMode().equals("IN"))
            description = description + context.getString(R.string.inside_designated_area);
        else description = description + context.getString(R.string.outside_designated_area);

        // The two texts are joined with no separator; mode "IN" with alarm type 0 gives the inside
        // text directly followed by the informed-site text.
        if (fence.get(position).getAlarmType() == 0)
            description = description + context.getString(R.string.informed_site);
        else description = description + context.getString(R.string.Information_provided_site);

        holder.description.setText(description);

        // The old listener is removed first so that setting the state of a recycled row does not
        // post an event for the fence it showed before.
        holder.active.setOnCheckedChangeListener(null);
        if (fence.get(position).getActive() == 1)
            holder.active.setChecked(true);
        else holder.active.setChecked(false);

        // Posts 1 when switched on and 0 when off, for the fence at the position captured at bind
        // time.
        holder.active.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                EventBus.getDefault().post(new SendFence(fence.get(position), 1));
            else
                EventBus.getDefault().post(new SendFence(fence.get(position), 0));
        });

        holder.parent.setOnClickListener(v -> {
            // The single-argument SendFence marks a row tap, as opposed to a switch change.
            EventBus.getDefault().post(new SendFence(fence.get(position)));
        });
    }

    @Override
    public int getItemCount() {
        return fence.size();
    }

    public RelativeLayout getParentGuide() {
        return parentGuide;
    }

    public Switch getActiveGuide() {
        return activeGuide;
    }

    class viewHolderSafeZone extends RecyclerView.ViewHolder {


        private TextView description;
        private PersianTextView name;
        private Switch active;
        private RelativeLayout parent;

        public viewHolderSafeZone(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.description);
            name = itemView.findViewById(R.id.name);
            active = itemView.findViewById(R.id.activeSw);
            parent = itemView.findViewById(R.id.parent);
            if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
                Typeface tf = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
                description.setTypeface(tf);
                name.setTypeface(tf);
            }
            activeGuide = active;
            parentGuide = parent;
        }
    }
}
