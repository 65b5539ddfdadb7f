/*
 * Drives an expandable RecyclerView in which each group row is a tracked device and each group's
 * children are its action rows. The data provider supplies group items, child items and the
 * DeviceInformation behind each group. Binding a group fills in its plate, type, expiry and online
 * status, and wires a checkbox. Each checkbox change updates the selectedDevice map and the
 * AllSelectedDevice counters, posts a SendDeviceEvent, and writes the state back to the provider
 * and the stored row. Child rows post a SendDeviceEvent with an action string chosen by child
 * position, while onboarding guides chain through GuidePage and PreferenceHandler flags.
 */
package com.project.xenotictracker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.project.xenotictracker.App;
import com.project.xenotictracker.GuidePage;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.SendDeviceEvent;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.AllSelectedDevice;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.widget.AutoScaleTextView;
import com.project.xenotictracker.widget.ExpandableItemIndicator;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.SmoothCheckBox;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ExpandableAdapter extends AbstractExpandableItemAdapter<ExpandableAdapter.MyGroupViewHolder, ExpandableAdapter.MyChildViewHolder> {
    private static final String TAG = "MyExpandableItemAdapter";
    /**
     * Icon resource ids indexed by child position, in the same order as the actions in the child
     * click switch (0 setting, 1 replay, 2 control, 3 safe). Child binding calls
     * idIconPath.get(childPosition), so a group may have at most four children; a fifth position
     * has no entry here.
     */
    List<Integer> idIconPath = new ArrayList<>();
    /**
     * fl1 to fl4 hold the containers of the first four child rows ever bound, filled in bind order
     * while still null. Nothing in this class clears them once set. They are the anchor views for
     * the four chained child-menu guides.
     */
    private FrameLayout fl1;
    private FrameLayout fl2;
    private FrameLayout fl3;
    private FrameLayout fl4;
    private boolean isSelectCheck = false;
    /**
     * Rebuilt from selectedDevice on every checkbox change and sent with the SendDeviceEvent as
     * the current selection.
     */
    private List<DeviceInformation> deviceInformations = new ArrayList<>();
    private List<DeviceInformation> deviceList = new ArrayList<>();
    /**
     * Selected devices keyed by group position, not by device id, so a put for an existing
     * position replaces the earlier entry.
     */
    private HashMap<Integer, DeviceInformation> selectedDevice = new HashMap<>();
    /**
     * remove becomes true on an uncheck and put becomes true on a check; the local broadcast fires
     * only once both are true, and both are then reset together.
     */
    private boolean remove = false;
    private boolean put;
    private AbstractExpandableDataProvider mProvider;
    private onRecyclerViewListener onRecyclerViewListener;
    /**
     * Set only by deviceMenuGuide; the last child-menu guide uses it to collapse group 0.
     */
    private RecyclerViewExpandableItemManager recyclerViewExpandable;
    /**
     * Static, so it is shared by every adapter instance and overwritten by each constructor call.
     * The remote button casts it to MainActivity.
     */
    public static Activity context;
    static int checkBoxGuide;

    /**
     * Callback fired when the select-device guide is dismissed, letting the host continue to its
     * next guide step.
     */
    public interface onRecyclerViewListener {
        void smoothCheckGuide();
    }

    public void setOnRecyclerViewListener(ExpandableAdapter.onRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * Registers the four child icons in action order and enables the stable ids that the
     * expandable library relies on.
     */
    public ExpandableAdapter(AbstractExpandableDataProvider dataProvider, Activity context1) {
        mProvider = dataProvider;
        context = context1;

        idIconPath.add(R.mipmap.ico_edit);
        idIconPath.add(R.mipmap.ico_replay);
        idIconPath.add(R.mipmap.ico_control);
        idIconPath.add(R.mipmap.ico_safe);
        // ExpandableItemAdapter requires stable ID, and also
        // have to implement the getGroupItemId()/getChildItemId() methods appropriately.
        setHasStableIds(true);

        deviceList = DeviceInformation.getAll(context1);
    }

    @Override
    public int getGroupCount() {
        return mProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mProvider.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // This method need to return unique value within all group items.
        return mProvider.getGroupItem(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This method need to return unique value within the group.
        return mProvider.getChildItem(groupPosition, childPosition).getChildId();
    }

    /**
     * Holds the view lookups shared by both row layouts. findViewById returns null for an id that
     * a layout lacks. Child binding only uses mContainer from this set, plus its own fields.
     */
    public static abstract class MyBaseViewHolder extends AbstractExpandableItemViewHolder {
        public FrameLayout mContainer;
        public TextView type;
        public PersianTextView tv_expire;
        public PersianTextView pelak;
        public TextView name;
        public AutoScaleTextView expireText;
        public RelativeLayout mParentCheck;
        public SmoothCheckBox mCheck;
        public ImageView onlineStatus;
        public ImageView imgRemote;

        public MyBaseViewHolder(View v) {
            super(v);
            mContainer = (FrameLayout) v.findViewById(R.id.l_container);
            type = (TextView) v.findViewById(R.id.l_type);
            tv_expire = (PersianTextView) v.findViewById(R.id.tv_l_expire);
            pelak = (PersianTextView) v.findViewById(R.id.l_pelak);
            name = (TextView) v.findViewById(R.id.l_name);
            expireText = (AutoScaleTextView) v.findViewById(R.id.l_expireText);
            mParentCheck = (RelativeLayout) v.findViewById(R.id.l_parentCheck);
            mCheck = (SmoothCheckBox) v.findViewById(R.id.l_checkbox);
            onlineStatus = (ImageView) v.findViewById(R.id.l_onlineStatus);
            imgRemote = (ImageView) v.findViewById(R.id.img_remote_xt);
        }
    }

    public static class MyGroupViewHolder extends MyBaseViewHolder {
        public ExpandableItemIndicator mIndicator;

        public MyGroupViewHolder(View v) {
            super(v);
            mIndicator = (ExpandableItemIndicator) v.findViewById(R.id.l_indicator);
        }
    }

    public static class MyChildViewHolder extends MyBaseViewHolder {
        private TextView childText;
        private ImageView iconChild;
        private FrameLayout container;

        /**
         * container and mContainer are looked up with the same id on the same view, so they refer
         * to one FrameLayout.
         */
        public MyChildViewHolder(View v) {
            super(v);
            childText = (TextView) v.findViewById(R.id.l_childText);
            iconChild = v.findViewById(R.id.l_iconChild);
            container = (FrameLayout) v.findViewById(R.id.l_container);
        }
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View v = inflater.inflate(R.layout.list_group_all_item, parent, false);

        return new MyGroupViewHolder(v);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_item_all, parent, false);

        return new MyChildViewHolder(v);
    }

    /**
     * Binds one device row. The same holder may have been bound to another device before, so every
     * branch below sets both the shown and the hidden state of the views it touches.
     */
    @Override
    public void onBindGroupViewHolder(final MyGroupViewHolder holder, final int groupPosition, int viewType) {
        final AbstractExpandableDataProvider.BaseData item = mProvider.getGroupItem(groupPosition);
        final DeviceInformation info = mProvider.getDevice(groupPosition);

        // Only devices whose model string is "2" get the remote-control button.
        if (info.getDeviceModel().equals("2")) {
            holder.imgRemote.setVisibility(View.VISIBLE);
        } else {
            holder.imgRemote.setVisibility(View.GONE);
        }

        // A tap first sends the local broadcast. It then opens the remote dialog only for a
        // connected device (isConnected == 1) and otherwise shows the connected_server toast.
        holder.imgRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendBroadCast();
                if (info.getIsConnected() == 1)
                    DialogHelper.showRemoteDialog(((MainActivity) context).getSupportFragmentManager(), context, info);
                else {
                    Toaster.toast(context, context.getString(R.string.connected_server));
                }

            }
        });

        if (checkBoxGuide == 0) {
            checkBoxGuide = 1;
        }

        // In English the Aleo font is loaded from assets and applied to the text views; other
        // languages keep the layout's typeface.
        if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("en")) {
            Typeface custom_font = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Aleo-Regular.otf");
            holder.type.setTypeface(custom_font);
            holder.tv_expire.setTypeface(custom_font);
            holder.pelak.setTypeface(custom_font);
            holder.expireText.setTypeface(custom_font);
            holder.name.setTypeface(custom_font);
        }

        holder.name.setText(item.getText());
        holder.name.setTag(info.getPkId());

        // There are three expiry cases. Null expire shows the connected_server text and disables
        // the checkbox. True shows the text and disables the checkbox, replacing the text only
        // when no expire date is known. False hides the text and enables the checkbox.
        if (info.getExpire() != null) {
            if (info.getExpire()) {
                holder.expireText.setVisibility(View.VISIBLE);
                if (info.getExpireDate() == null) holder.expireText.setText(R.string.connected_server);
                holder.mCheck.setEnabled(false);
            } else {
                holder.expireText.setVisibility(View.GONE);
                holder.mCheck.setEnabled(true);
            }
        } else {
            holder.expireText.setText(R.string.connected_server);
            holder.expireText.setVisibility(View.VISIBLE);
            holder.mCheck.setEnabled(false);
        }

        holder.itemView.setClickable(true);

        // An empty or null plate falls back to the unknown-plate string; otherwise the plate is
        // shown after the localized carplate prefix.
        if (!TextUtils.isEmpty(info.getCarPelak())) {
            holder.pelak.setText(context.getResources().getString(R.string.carplate) + " " + info.getCarPelak());

        } else {
            holder.pelak.setText(R.string.unknown_carplate);
        }

        // Any device type outside the six listed cases keeps this unknown label.
        String type = context.getString(R.string.unknown);

        switch (info.getDeviceType()) {
            case "car":
                type = context.getString(R.string.car);
                break;
            case "taxi":
                type = context.getString(R.string.taxi);
                break;
            case "bus":
                type = context.getString(R.string.bus);
                break;
            case "truck":
                type = context.getString(R.string.heavy_vehicle);
                break;
            case "motor":
                type = context.getString(R.string.motor);
                break;
            case "other":
                type = context.getString(R.string.other);
                break;
        }

        // The expiry string must match "yyyy-MM-dd HH:mm:ss". On a parse failure or a null date, d
        // stays null and tv_expire is not set on this bind.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            if (info.getExpireDate() != null) {
                d = simpleDateFormat.parse(info.getExpireDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.type.setText(type);
        if (d != null) {
            try {
                // Persian users get the date converted through getPersianDateFromMillis, all
                // others through getEnglishDateFromMili. Both are prefixed with the end_of_credit
                // label.
                if (PreferenceHandler.getDefaultLanguage(context).equals("fa"))
                    holder.tv_expire.setText(context.getString(R.string.end_of_credit) + GeneralHelper.getPersianDateFromMillis(d.getTime()));
                else
                    holder.tv_expire.setText(context.getString(R.string.end_of_credit) + GeneralHelper.getEnglishDateFromMili(d.getTime()));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Only the value 1 counts as online; every other value shows the offline icon.
        if (info.getIsConnected() == 1) {
            holder.onlineStatus.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_online));
        } else {
            holder.onlineStatus.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_offline));
        }

        // Tapping the area around the checkbox toggles it under the same guard as the change
        // listener: expire must be false and an expire date must exist. The toggle then runs
        // onCheckedChanged.
        holder.mParentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.getExpire() != null) {
                    if (!info.getExpire()) {
                        if (info.getExpireDate() != null) {
                            if (!holder.mCheck.isChecked()) {
                                holder.mCheck.setChecked(true);

                            } else {
                                holder.mCheck.setChecked(false);

                            }
                        }
                    }
                }
            }
        });

        // Restores the persisted selection and re-adds the device to selectedDevice. The map
        // therefore reflects selected devices as their rows are bound.
        if (info.getSelected()) {
            holder.mCheck.setChecked(true);
            selectedDevice.put(groupPosition, info);
        } else {
            holder.mCheck.setChecked(false);
        }

        // The guard matches the parent-area tap, so expired devices or devices of unknown status
        // never change the selection here.
        holder.mCheck.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (info.getExpire() != null) {
                    if (!info.getExpire()) {
                        if (info.getExpireDate() != null) {
                            // The list is rebuilt from scratch so it mirrors the map after this
                            // change; its order follows HashMap iteration order.
                            deviceInformations.clear();
                            if (isChecked) {
                                selectedDevice.put(groupPosition, info);
                                put = true;

                            } else {
                                selectedDevice.remove(groupPosition);
                                remove = true;

                            }
                            for (Map.Entry<Integer, DeviceInformation> entry : selectedDevice.entrySet()) {
                                deviceInformations.add(entry.getValue());
                            }

                            // sizeAll is the number of selected devices. Online and offline are
                            // not counted per device: both are set to 1 when anything is selected
                            // and to 0 when nothing is.
                            AllSelectedDevice.setSizeAll(deviceInformations.size());
                            if (deviceInformations.size() > 0) {
                                AllSelectedDevice.setSizeOnline(1);
                                AllSelectedDevice.setSizeOffline(1);
                            } else {
                                AllSelectedDevice.setSizeOnline(0);
                                AllSelectedDevice.setSizeOffline(0);
                            }

                            // For example, checking A sets put, checking B leaves put set, and
                            // unchecking A sets remove. Both flags are now true, so the broadcast
                            // is sent and both flags are cleared.
                            if (put && remove) {
                                put = remove = false;
                                sendBroadCast();
                            }
                            // The event carries the toggled device and the current selection. The
                            // provider and the stored row, found by pkId, are then updated with
                            // the same isChecked value.
                            EventBus.getDefault()
                                    .post(new SendDeviceEvent(info, deviceInformations));
                            mProvider.updateCheck(isChecked, groupPosition);

                            DeviceInformation.updateRow(context, isChecked, info.getPkId());

                        }

                    }
                }
            }
        });

        // The library sets these flags per bind. Background and indicator are refreshed only when
        // IS_UPDATED is set, and the indicator animates only when the expanded state changed since
        // the last bind.
        final int expandState = holder.getExpandStateFlags();

        if ((expandState & Expandable.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;
            boolean isExpanded;
            boolean animateIndicator = ((expandState & Expandable.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0);

            if ((expandState & Expandable.STATE_FLAG_IS_EXPANDED) != 0) {
                bgResId = R.drawable.bg_group_item_expanded_state;
                isExpanded = true;
            } else {
                bgResId = R.drawable.bg_group_item_normal_state;
                isExpanded = false;
            }
            holder.mContainer.setBackgroundResource(bgResId);

            holder.mIndicator.setExpandedState(isExpanded, animateIndicator);
        }
    }

    /**
     * Binds one action row: its label, its icon by position, and a click that posts the matching
     * action for this group's device.
     */
    @Override
    public void onBindChildViewHolder(final MyChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        final AbstractExpandableDataProvider.ChildData item = mProvider.getChildItem(groupPosition, childPosition);
        holder.childText.setText(item.getText());
        holder.iconChild.setBackgroundDrawable(context.getResources().getDrawable(idIconPath.get(childPosition)));
        holder.mContainer.setBackgroundResource(R.drawable.bg_item_normal_state);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child position selects the action string sent with the group's device; positions
                // above 3 post nothing.
                switch (childPosition) {
                    case 0:
                        EventBus.getDefault()
                                .post(new SendDeviceEvent(mProvider.getDevice(groupPosition), "setting"));
                        break;
                    case 1:
                        EventBus.getDefault()
                                .post(new SendDeviceEvent(mProvider.getDevice(groupPosition), "replay"));
                        break;
                    case 2:
                        EventBus.getDefault()
                                .post(new SendDeviceEvent(mProvider.getDevice(groupPosition), "control"));
                        break;
                    case 3:
                        EventBus.getDefault()
                                .post(new SendDeviceEvent(mProvider.getDevice(groupPosition), "safe"));
                        break;
                }
            }
        });
        // Each bind fills the first still-empty slot, so the first four child rows bound become
        // the guide anchors.
        if (fl1 == null)
            fl1 = holder.container;
        else if (fl2 == null)
            fl2 = holder.container;
        else if (fl3 == null)
            fl3 = holder.container;
        else if (fl4 == null)
            fl4 = holder.container;


        // Runs 300 ms later on the main thread and is posted on every child bind. Only the first
        // run after the setting flag has been cleared shows anything, because the flag is set to
        // true before its guide appears.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each guide, once dismissed, checks and sets the flag of the next one: setting,
                // then replay, then control, then safe zone. deviceMenuGuide clears all four
                // flags, so the chain runs once after each dismissal of the device-menu guide.
                if (!PreferenceHandler.getGuideChildMenuSetting(context)) {
                    PreferenceHandler.setGuideChildMenuSetting(context, true);
                    GuidePage.show(context, fl1, context.getString(R.string.guide_device_setting_title), context.getString(R.string.guide_device_setting_description), new GuidePage.onGuideListener() {
                                @Override
                                public void onDismiss(View v) {
                                    if (!PreferenceHandler.getGuideChildMenuReplay(context)) {
                                        PreferenceHandler.setGuideChildMenuReplay(context, true);
                                        GuidePage.show(context, fl2, context.getString(R.string.guide_device_replay_title), context.getString(R.string.guide_device_replay_description), new GuidePage.onGuideListener() {
                                                    @Override
                                                    public void onDismiss(View v) {
                                                        if (!PreferenceHandler.getGuideChildMenuControl(context)) {
                                                            PreferenceHandler.setGuideChildMenuControl(context, true);
                                                            GuidePage.show(context, fl3, context.getString(R.string.guide_device_control_title), context.getString(R.string.guide_device_control_description), new GuidePage.onGuideListener() {
                                                                        @Override
                                                                        public void onDismiss(View v) {
                                                                            if (!PreferenceHandler.getGuideChildMenuSafeZone(context)) {
                                                                                PreferenceHandler.setGuideChildMenuSafeZone(context, true);
                                                                                GuidePage.show(context, fl4, context.getString(R.string.guide_device_safe_zone_title), context.getString(R.string.guide_device_safe_zone_description), new GuidePage.onGuideListener() {
                                                                                            @Override
                                                                                            public void onDismiss(View v) {
                                                                                                // The final step collapses group 0 through the
                                                                                                // manager stored by deviceMenuGuide and posts the
                                                                                                // project's own show-guide-back action. Any
                                                                                                // exception here, including a manager that was never
                                                                                                // set, is caught and printed.
                                                                                                try {
                                                                                                    recyclerViewExpandable.collapseGroup(0);
                                                                                                    com.project.xenotictracker.event.EventBus.getInstance()
                                                                                                            .postShowGuideBackAddDfeviceAction(com.project.xenotictracker.event.EventBus.ACTION_SHOW_GUIDE_BACK_ADD_DEVICE);
                                                                                                } catch (Exception e) {
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                            }

                                                                                        }, new GuidePage.onBtnListener() {
                                                                                            @Override
                                                                                            public void onDismiss(View v) {

                                                                                            }
                                                                                        }
                                                                                );
                                                                            }
                                                                        }


                                                                    }, new GuidePage.onBtnListener() {
                                                                        @Override
                                                                        public void onDismiss(View v) {

                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }


                                                }, new GuidePage.onBtnListener() {
                                                    @Override
                                                    public void onDismiss(View v) {

                                                    }
                                                }
                                        );
                                    }

                                }
                            }, new GuidePage.onBtnListener() {
                                @Override
                                public void onDismiss(View v) {

                                }
                            }
                    );
                }
            }
        }, 300);

    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // For groups that are not pinned, expansion also requires the row to be enabled and
        // clickable. Group binding always sets clickable to true.
        if (mProvider.getGroupItem(groupPosition).isPinned()) {
            // return false to raise View.OnClick event
            return false;
        }

        // check is enabled
        return (holder.itemView.isEnabled() && holder.itemView.isClickable());
    }

    /**
     * The action and the extra are both "AllDeviceFragment". LocalBroadcastManager delivers the
     * intent only to receivers registered for that action inside this app process.
     */
    private void sendBroadCast() {
        Intent broadcast = new Intent("AllDeviceFragment");
        broadcast.putExtra("AllDeviceFragment", "AllDeviceFragment");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
    }

    /**
     * Expects a group row view containing the l_checkbox. When the guide is dismissed, its shown
     * flag is stored and the host listener, if one is set, is told to move on.
     */
    public void selectDeviceGuide(View view) {
        SmoothCheckBox smoothCheckBox = view.findViewById(R.id.l_checkbox);
        GuidePage.show(context, smoothCheckBox, context.getString(R.string.guide_select_device_title), context.getString(R.string.guide_select_device_description), new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View v) {
                        PreferenceHandler.setGuideMainPageSelectDevice(context, true);
                        if (onRecyclerViewListener != null)
                            onRecyclerViewListener.smoothCheckGuide();

                    }
                }, new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View v) {

                    }
                }
        );
    }

    /**
     * Keeps rEm for the collapse at the end of the child-menu guides and shows the device-menu
     * guide only if it was not shown before. On dismiss it expands group 0, which binds the child
     * rows, and clears the four child-guide flags. That clearing happens before the 300 ms delayed
     * guide in child binding runs, so the chain starts.
     */
    public void deviceMenuGuide(View view, RecyclerViewExpandableItemManager rEm) {
        try {
            FrameLayout frameLayout = view.findViewById(R.id.l_container);
            this.recyclerViewExpandable = rEm;
            if (!PreferenceHandler.getGuideMainPageDeviceMenu(context))
                GuidePage.show(context, frameLayout, context.getString(R.string.guide_device_menu_title), context.getString(R.string.guide_device_menu_description), new GuidePage.onGuideListener() {
                            @Override
                            public void onDismiss(View v) {
                                rEm.expandGroup(0);

                                PreferenceHandler.setGuideMainPageDeviceMenu(context, true);
                                PreferenceHandler.setGuideChildMenuSetting(context, false);
                                PreferenceHandler.setGuideChildMenuReplay(context, false);
                                PreferenceHandler.setGuideChildMenuControl(context, false);
                                PreferenceHandler.setGuideChildMenuSafeZone(context, false);

                            }

                        }, new GuidePage.onBtnListener() {
                            @Override
                            public void onDismiss(View v) {

                            }
                        }
                );

        } catch (Exception e) {
            // A row without the container id or any other failure here is printed and otherwise
            // ignored.
            e.printStackTrace();
        }


    }

    /**
     * Each child position gets its own view type, so a recycled child holder is reused only at the
     * same position. onCreateChildViewHolder ignores the type and inflates one layout.
     */
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Likewise, each group position is its own view type, while onCreateGroupViewHolder always
     * inflates the same group layout.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inherits the library's STATE_FLAG constants so the group binding can refer to them as
     * Expandable.STATE_FLAG_*.
     */
    private interface Expandable extends ExpandableItemConstants {
    }
}
