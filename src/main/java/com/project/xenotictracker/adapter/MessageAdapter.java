/*
 * Lists alarms, each row showing the alarm's mode text and its creation time formatted for the
 * stored language, and reports row taps to an AdapterClick with the alarm and its current index.
 * The list is shared with the caller; add and remove change it in place and notify the view.
 * getItemViewType returns the data type for every position, so rows are built from
 * messageViewHolder. The static REPEAT and PAST_ID track, across bind calls and across all
 * instances, whether consecutive bindings share a device id.
 */
package com.project.xenotictracker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.App;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.widget.PersianTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Alarm> mData;
    /**
     * Counts consecutive binds of the same device id. Example from PAST_ID 0: binding device ids
     * 5, 5, 7 gives REPEAT 1, then 2, then 0, leaving PAST_ID 7. Binds follow scrolling, not list
     * order.
     */
    public  static  int REPEAT;
    public  static  int PAST_ID;
    private Context mContext;
    private AdapterClick<Alarm> alarmMsgClick;
    private Alarm boundAlarm;
    public final static int ITEM_TYPE_DATA = 0;
    public final static int ITEM_TYPE_MORE = 1;

    public MessageAdapter(Context mContext, List<Alarm> mData, AdapterClick<Alarm> alarmMsgClick) {
        this.mContext = mContext;
        this.mData = mData;
        this.alarmMsgClick = alarmMsgClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_DATA) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.row_msg_adapter, null);
            return new messageViewHolder(view);

        } else if (viewType == ITEM_TYPE_MORE) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.more_text, null);
            return new moreViewHolder(view);

        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is printed and the row keeps whatever it showed before.
        try {
            boundAlarm = mData.get(position);
            if (getItemViewType(position) == ITEM_TYPE_DATA) {

                if(PAST_ID != 0 && PAST_ID != mData.get(position).getDeviceId()){
                    REPEAT = 0;
                }else {
                    PAST_ID = -1;
                    REPEAT++;
                }
                PAST_ID =mData.get(position).getDeviceId();


                ((messageViewHolder)holder).title.setText(mData.get(position).getAlarmMode(mContext));
                if (PreferenceHandler.getDefaultLanguage(mContext).equals("ar")) {

                }

                // createdAt must match this pattern and is parsed in the device's time zone; a
                // parse failure is caught and leaves the time text unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date  date = sdf.parse(mData.get(position).getCreatedAt());
                    // Persian calendar text for "fa"; every other language gets the English date
                    // format.
                    if (PreferenceHandler.getDefaultLanguage(mContext).equals("fa")) {
                        ((messageViewHolder)holder).time.setText(GeneralHelper.getPersianDateFromMillis(date.getTime()));
                    } else {
                        ((messageViewHolder)holder).time.setText(GeneralHelper.getEnglishDateFromMili(date.getTime()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The alarm bound here is looked up on click: a wrapping adapter's position counts
                // its headers, and rows are not rebound after add or remove.
                Alarm alarm = mData.get(position);
                ((messageViewHolder)holder).parent.setOnClickListener(v -> {
                    int pos = mData.indexOf(alarm);
                    if (alarmMsgClick != null && pos != -1) {
                        alarmMsgClick.onClick(alarm, pos, false);
                    }
                });

            }else
                ((moreViewHolder)holder).more.setOnClickListener(v -> {
                    if (alarmMsgClick != null) {
                        alarmMsgClick.onClick(mData.get(position - 1), position, true);
                    }

                });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {

        try {

            int i = position %6;
            // Every position is reported as a data row.
            return ITEM_TYPE_DATA;

        }catch (Exception e){
        e.printStackTrace();
            return ITEM_TYPE_DATA;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        if(mData == null)
            return 0;

        return mData.size();
    }

    class messageViewHolder extends RecyclerView.ViewHolder {


        private PersianTextView time;
        private PersianTextView title;
        private RelativeLayout parent;

        public messageViewHolder(View itemView) {
            super(itemView);
            time =  itemView.findViewById(R.id.time);
            title =  itemView.findViewById(R.id.title);
            // The font choice reads the stored language when the holder is created, so holders
            // already made keep their typeface after a language change.
            if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")){
                Typeface tf = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
                time.setTypeface(tf);
                title.setTypeface(tf);
            }
            parent =  itemView.findViewById(R.id.parent);
        }
    }

    /**
     * -1 appends at the end; any other position inserts there and shifts later rows down, and a
     * position past the size makes List.add throw.
     */
    public void add(Alarm mc, int position) {

        if (position == -1) {
            position = getItemCount();
        }
        mData.add(position,mc);

        notifyItemInserted(position);
    }

    public void remove(int position) {

        // Positions at or past the end are ignored, so a stale position does not remove another
        // row.
        if (position < getItemCount()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    class moreViewHolder extends RecyclerView.ViewHolder {


        private TextView more;

        public moreViewHolder(View itemView) {
            super(itemView);
            more =  itemView.findViewById(R.id.more);
        }
    }
}
