/*
 * Binds a list of device status records to rows showing name, accuracy, GPS, speed, offline time
 * and last update time. Tapping a row passes the device id up to the view's context, which must
 * implement the nested OnclickListener. The id travels from bind to click through the tag on the
 * speed view.
 */
package com.project.xenotictracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.App;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInfo;
import com.project.xenotictracker.widget.PersianTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeviceInfoRecyclerViewaAdapter extends RecyclerView.Adapter<DeviceInfoRecyclerViewaAdapter.MyViewHolder> {
    /**
     * Holds the caller's list by reference, so changes the caller makes show up after the next
     * notify; a null list makes getItemCount throw.
     */
    List<DeviceInfo> deviceInfoList;
    Context context;
    /**
     * Shared by every bind and overwritten each time; it is left null when the update string
     * cannot be parsed.
     */
    Date date;

    public DeviceInfoRecyclerViewaAdapter(Context con, List<DeviceInfo> deviceInfoList) {
        context = con;

        this.deviceInfoList = deviceInfoList;
    }

    public void setDeviceInfoList(List<DeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
        // Replaces the whole list and redraws every visible row, with no item-level change
        // detection.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return deviceInfoList.size();

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.row_device_info, parent, false);

        MyViewHolder viewHolder = new MyViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DeviceInfo deviceInfo = deviceInfoList.get(position);
        // With English selected, the Aleo font is loaded from assets on every bind and applied to
        // all six text views; other languages keep the layout's font.
        if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
            Typeface myTypeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            holder.tv_gps.setTypeface(myTypeface);
            holder.tv_speed.setTypeface(myTypeface);
            holder.tv_acc.setTypeface(myTypeface);
            holder.tv_nameDevice.setTypeface(myTypeface);
            holder.tv_timeOffline.setTypeface(myTypeface);
            holder.tv_dateUpdate.setTypeface(myTypeface);
        }

        // Expects the update string in the pattern year-month-day then 24-hour time with seconds;
        // a null or differently shaped string throws, and the catch leaves date null.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(deviceInfo.getDateUpdate());
        } catch (Exception e) {
            date = null;
        }
        if (deviceInfo.getDeviceAcc() == null) {
            holder.tv_acc.setText(" acc null");
        } else {
            Log.e("**************", "" + deviceInfo.getDeviceAcc());
            holder.tv_acc.setText(deviceInfo.getDeviceAcc());
        }
        // When date is null, date.getTime() throws and the catch below shows "time null", so a bad
        // update string never reaches the date helpers.
        try {
            if (GeneralHelper.getPersianDateFromMillis(date.getTime()) == null) {
                holder.tv_dateUpdate.setText(R.string.not_available);
            } else {
                // Persian text is used only for "fa"; every other language goes through the
                // English formatter.
                if (PreferenceHandler.getDefaultLanguage(context).equals("fa")) {
                    holder.tv_dateUpdate.setText(GeneralHelper.getPersianDateFromMillis(date.getTime()));
                } else {
                    holder.tv_dateUpdate.setText(GeneralHelper.getEnglishDateFromMili(date.getTime()));
                }

            }
        } catch (Exception e) {
            holder.tv_dateUpdate.setText("time null");
        }

        // Both a null and an empty offline time are shown as "0".
        if (deviceInfo.getTimeOffline() == null || deviceInfo.getTimeOffline().equals("")) {
            holder.tv_timeOffline.setText("0");
        } else {
            holder.tv_timeOffline.setText(deviceInfo.getTimeOffline());
            Log.e("GeneralHelper", deviceInfo.getTimeOffline()
                    + "GeneralHelper");
        }

        if (deviceInfo.getDeviceName() == null) {
            // The stored color has no leading '#', so one is prepended; Color.parseColor throws
            // IllegalArgumentException unless the result is a valid hex color.
            holder.tv_nameDevice.setTextColor(Color.parseColor("#" + deviceInfo.getColor()));
            holder.tv_nameDevice.setText("device name null");
        } else {
            holder.tv_nameDevice.setTextColor(Color.parseColor("#" + deviceInfo.getColor()));
            holder.tv_nameDevice.setText(deviceInfo.getDeviceName());
        }

        if (String.valueOf(deviceInfo.getSpeed()) == null) {
            holder.tv_speed.setText("speed null");

        } else {
            // Shows the speed's string form followed directly by "km", with no space.
            holder.tv_speed.setText(String.valueOf(deviceInfo.getSpeed()) + "km");

        }
        // The device id is kept in the speed view's tag so the click listener can read it later. A
        // zero id stores a String tag instead, which fails the Integer check in the listener, so
        // taps on such rows report nothing.
        if (deviceInfo.getDeviceId() == 0) {

            holder.tv_speed.setTag(" device id is null");
        } else {

            holder.tv_speed.setTag(deviceInfo.getDeviceId());
        }
        // Only the Persian-converted GPS string is tested for null; the view shows the raw GPS
        // value.
        if (GeneralHelper.replaceToPersian(deviceInfo.getGps()) == null) {
            holder.tv_gps.setText("gps null");

        } else {
            holder.tv_gps.setText(deviceInfo.getGps());

        }
        // A new listener is attached on every bind; it reads the tag at click time, so it always
        // sees the id of the row currently bound to this holder.
        holder.linear_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The cast requires the view's context, normally the hosting activity, to
                // implement OnclickListener; any other context throws ClassCastException.
                if (holder.tv_speed.getTag() instanceof Integer) {
                    ((OnclickListener) v.getContext()).getDeviceId((int) holder.tv_speed.getTag());
                }
            }
        });
    }

    public void setUpdate(List<DeviceInfo> deviceInfoList) {

    }

    /**
     * Implemented by the hosting context to receive the id of the tapped device.
     */
    public interface OnclickListener {

        void getDeviceId(int deviceId);
    }


    /**
     * Looks each row view up once per inflated row, so later binds only set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        PersianTextView tv_dateUpdate, tv_timeOffline, tv_acc, tv_speed, tv_gps;
        TextView tv_nameDevice;

        LinearLayout linear_row;


        public MyViewHolder(View itemView) {
            super(itemView);

            tv_dateUpdate = itemView.findViewById(R.id.tv_dateUpdate);
            tv_timeOffline = itemView.findViewById(R.id.tv_timeOffline);
            tv_nameDevice = itemView.findViewById(R.id.tv_nameDevice);
            tv_acc = itemView.findViewById(R.id.tv_acc);
            tv_speed = itemView.findViewById(R.id.tv_speed);
            tv_gps = itemView.findViewById(R.id.tv_gps);
            linear_row = itemView.findViewById(R.id.linear_row);

        }

    }
}
