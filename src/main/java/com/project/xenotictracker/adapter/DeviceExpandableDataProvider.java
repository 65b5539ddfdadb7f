package com.project.xenotictracker.adapter;

import android.content.Context;

import com.project.xenotictracker.R;
import com.project.xenotictracker.event.SendRemoveDevice;
import com.project.xenotictracker.event.SendSelectDevice;
import com.project.xenotictracker.model.DeviceInformation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Data of the device tabs for ExpandableAdapter: one group per DeviceInformation, in the order
 * given, each with the four device actions as children.
 */
public class DeviceExpandableDataProvider extends AbstractExpandableDataProvider {

    private final List<DeviceGroup> groups = new ArrayList<>();

    public DeviceExpandableDataProvider(Context context, List<DeviceInformation> devices) {
        // Child ids are also the child positions. ExpandableAdapter picks the icon and the
        // SendDeviceEvent action by position, so this order must stay setting, replay, control, safe.
        String[] actions = {
                context.getString(R.string.setting),
                context.getString(R.string.replay),
                context.getString(R.string.control),
                context.getString(R.string.safe_zone)
        };
        for (DeviceInformation device : devices) {
            DeviceGroup group = new DeviceGroup(device);
            for (int i = 0; i < actions.length; i++) {
                group.children.add(new DeviceChild(i, actions[i]));
            }
            groups.add(group);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return groups.get(groupPosition).children.size();
    }

    @Override
    public GroupData getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ChildData getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public void moveGroupItem(int fromGroupPosition, int toGroupPosition) {
    }

    @Override
    public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
    }

    @Override
    public void removeGroupItem(int groupPosition) {
    }

    @Override
    public void removeChildItem(int groupPosition, int childPosition) {
    }

    @Override
    public long undoLastRemoval() {
        return -1;
    }

    @Override
    public DeviceInformation getDevice(int groupPosition) {
        return groups.get(groupPosition).device;
    }

    /**
     * Called by ExpandableAdapter when a row's checkbox changes. Keeps the device's selected flag
     * in step, so a rebound row shows the new state, and tells MainActivity through
     * SendSelectDevice or SendRemoveDevice (by pkId). The stored row is written by the adapter.
     */
    @Override
    public void updateCheck(boolean isChecked, int position) {
        DeviceInformation device = groups.get(position).device;
        device.setSelected(isChecked);
        if (isChecked) {
            EventBus.getDefault().post(new SendSelectDevice(device.getPkId()));
        } else {
            EventBus.getDefault().post(new SendRemoveDevice(device.getPkId()));
        }
    }

    /**
     * One device. Its group id is the device's pkId, which is unique among the stored devices.
     */
    public static class DeviceGroup extends GroupData {
        private final DeviceInformation device;
        private final List<DeviceChild> children = new ArrayList<>();
        private boolean pinned;

        DeviceGroup(DeviceInformation device) {
            this.device = device;
        }

        @Override
        public long getGroupId() {
            return device.getPkId();
        }

        @Override
        public boolean isSectionHeader() {
            return false;
        }

        @Override
        public String getText() {
            return device.getDeviceName();
        }

        @Override
        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        @Override
        public boolean isPinned() {
            return pinned;
        }
    }

    /**
     * One device action; its id is its position.
     */
    public static class DeviceChild extends ChildData {
        private final long id;
        private final String text;
        private boolean pinned;

        DeviceChild(long id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public long getChildId() {
            return id;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        @Override
        public boolean isPinned() {
            return pinned;
        }
    }
}
