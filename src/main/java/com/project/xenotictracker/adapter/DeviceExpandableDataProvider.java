package com.project.xenotictracker.adapter;

import android.content.Context;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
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

    /**
     * Child ids, which are also the child positions. ExpandableAdapter picks the icon and the
     * SendDeviceEvent action by position, so this order must stay setting, replay, control, safe.
     */
    public static final long CHILD_SETTING = 0;
    public static final long CHILD_REPLAY = 1;
    public static final long CHILD_CONTROL = 2;
    public static final long CHILD_SAFE_ZONE = 3;

    private final List<DeviceGroup> groups = new ArrayList<>();
    private DeviceGroup lastRemovedGroup;
    private DeviceChild lastRemovedChild;
    /**
     * Where the last removed item was: its group position, and for a child also its position in
     * that group (-1 for a removed group).
     */
    private int lastRemovedGroupPosition = -1;
    private int lastRemovedChildPosition = -1;

    public DeviceExpandableDataProvider(Context context, List<DeviceInformation> devices) {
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
        if (fromGroupPosition == toGroupPosition) {
            return;
        }
        groups.add(toGroupPosition, groups.remove(fromGroupPosition));
    }

    @Override
    public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        if (fromGroupPosition == toGroupPosition && fromChildPosition == toChildPosition) {
            return;
        }
        DeviceChild child = groups.get(fromGroupPosition).children.remove(fromChildPosition);
        groups.get(toGroupPosition).children.add(toChildPosition, child);
    }

    @Override
    public void removeGroupItem(int groupPosition) {
        lastRemovedGroup = groups.remove(groupPosition);
        lastRemovedChild = null;
        lastRemovedGroupPosition = groupPosition;
        lastRemovedChildPosition = -1;
    }

    @Override
    public void removeChildItem(int groupPosition, int childPosition) {
        lastRemovedChild = groups.get(groupPosition).children.remove(childPosition);
        lastRemovedGroup = null;
        lastRemovedGroupPosition = groupPosition;
        lastRemovedChildPosition = childPosition;
    }

    /**
     * Puts the last removed group or child back where it was. Returns its packed expandable
     * position (RecyclerViewExpandableItemManager.getPackedPositionForGroup/ForChild), or
     * RecyclerViewExpandableItemManager.NO_EXPANDABLE_POSITION when there is nothing to restore.
     */
    @Override
    public long undoLastRemoval() {
        long packedPosition = RecyclerViewExpandableItemManager.NO_EXPANDABLE_POSITION;
        if (lastRemovedGroup != null) {
            int position = Math.min(lastRemovedGroupPosition, groups.size());
            groups.add(position, lastRemovedGroup);
            packedPosition = RecyclerViewExpandableItemManager.getPackedPositionForGroup(position);
        } else if (lastRemovedChild != null && lastRemovedGroupPosition < groups.size()) {
            List<DeviceChild> children = groups.get(lastRemovedGroupPosition).children;
            int position = Math.min(lastRemovedChildPosition, children.size());
            children.add(position, lastRemovedChild);
            packedPosition = RecyclerViewExpandableItemManager.getPackedPositionForChild(lastRemovedGroupPosition, position);
        }
        lastRemovedGroup = null;
        lastRemovedChild = null;
        lastRemovedGroupPosition = -1;
        lastRemovedChildPosition = -1;
        return packedPosition;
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
     * One device action; see the CHILD_* ids.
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
