/*
 * Lists devices for routing with a switch per row and a name filter. The full list and the
 * filtered list start as the same reference; filtering swaps in a new filtered list, and each
 * switch reads or writes the shared map of chosen device ids. Turning a switch on, which only
 * works for devices that have not expired, records the id and posts a "drawer" routing event.
 * Turning it off drops the id, notifies the view's context through OnCheckedListener and posts a
 * "remove" event.
 */
package com.project.xenotictracker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.App;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.SendRoutingEvent;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.Toaster;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DrawerRoutingAdapter extends RecyclerView.Adapter<DrawerRoutingAdapter.ViewHolderDrawer> implements Filterable {

    /**
     * The unfiltered source that every query is matched against.
     */
    private ArrayList<DeviceInformation> mArrayList;
    /**
     * The list currently shown, and the one that positions in bind and in the switch listener
     * index into.
     */
    private ArrayList<DeviceInformation> mFilteredList;

    private Context context;
    ArrayList<DeviceInformation> filteredList;

    /**
     * Records the pkId of each device whose switch is on; only presence matters, since every
     * stored value is true.
     */
    private HashMap<Integer, Boolean> mapDevice = new HashMap<>();

    public DrawerRoutingAdapter(ArrayList<DeviceInformation> changeList, Context context, List<DeviceInformation> chooses) {

        this.context = context;
        mArrayList = changeList;
        mFilteredList = changeList;

        // Seeds the on state from the devices already chosen, so their switches start checked.
        for (DeviceInformation deviceInformation : chooses) {
            mapDevice.put(deviceInformation.getPkId(), true);
        }
    }

    @Override
    public ViewHolderDrawer onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View mCartView = layoutInflater.inflate(R.layout.row_routing_drawer, parent, false);

        return new ViewHolderDrawer(mCartView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderDrawer holder, int position) {



        // The switch mirrors the map, so a device's on state survives filtering and row recycling;
        // any failure is only printed.
        try {
            final DeviceInformation deviceInformation = mFilteredList.get(position);
            holder.txtName.setText(deviceInformation.getDeviceName());
            if (mapDevice.get(deviceInformation.getPkId()) != null) {
                holder.swDevice.setChecked(true);
            } else holder.swDevice.setChecked(false);

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the Filter's worker thread. An empty query returns the full list itself. A
            // non-empty query builds a new list of substring matches, so "car" matches a device
            // named "My Car 2". A device with a null name throws here.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Device names and the query are lower-cased before matching.
                String charString = charSequence.toString();

                ArrayList<DeviceInformation> result;
                if (charString.isEmpty()) {
                    result = mArrayList;
                } else {
                    filteredList = new ArrayList<>();
                    for (DeviceInformation deviceInformation : mArrayList) {
                        if (deviceInformation.getDeviceName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(deviceInformation);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mFilteredList = (ArrayList<DeviceInformation>) filterResults.values;
                notifyDataSetChanged();
            }
        };


    }

    class ViewHolderDrawer extends RecyclerView.ViewHolder {

        private TextView txtPosition;
        private Switch swDevice;
        private PersianTextView txtName;

        public ViewHolderDrawer(View itemView) {
            super(itemView);

            txtPosition = (TextView) itemView.findViewById(R.id.txtPosition);
            swDevice = (Switch) itemView.findViewById(R.id.swDevice);
            txtName = (PersianTextView) itemView.findViewById(R.id.txtName);

            // The font is chosen once per holder, so changing language affects only newly created
            // rows.
            if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
                Typeface myTypeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
                txtName.setTypeface(myTypeface);
                txtPosition.setTypeface(myTypeface);
            }

            // Every access uses getAdapterPosition() against the filtered list, so the device
            // acted on is the one shown in the row at the moment of the change.
            swDevice.setOnCheckedChangeListener((switchView, isChecked) -> {
                if (isChecked) {
                    // An expired device is refused: its switch is reset and a toast is shown, and
                    // no id or event is recorded.
                    if (!mFilteredList.get(getAdapterPosition()).getExpire()) {
                        mapDevice.put(mFilteredList.get(getAdapterPosition()).getPkId(), true);
                        List<DeviceInformation> deviceInformationList = new ArrayList<>();
                        // The event carries the device on its own and also wrapped in a
                        // one-element list, tagged "drawer".
                        deviceInformationList.add(mFilteredList.get(getAdapterPosition()));
                        EventBus.getDefault().post(new SendRoutingEvent(mFilteredList.get(getAdapterPosition()), deviceInformationList, "drawer"));
                    } else {
                        switchView.setChecked(false);
                        Toaster.toast(context, R.string.device_is_expired);
                    }
                } else {
                    mapDevice.remove(mFilteredList.get(getAdapterPosition()).getPkId());
                    ((OnCheckedListener) switchView.getContext()).uncheck(mFilteredList.get(getAdapterPosition()).getPkId());
                    EventBus.getDefault().post(new SendRoutingEvent(mFilteredList.get(getAdapterPosition()), "remove"));
                }
            });

        }
    }

    /**
     * Implemented by the hosting context to learn which device id was switched off.
     */
    public interface OnCheckedListener {
        void uncheck(int deviceId);
    }

}
