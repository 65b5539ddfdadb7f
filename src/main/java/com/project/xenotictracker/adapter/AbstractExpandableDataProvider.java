/*
 * Defines the abstract contract for a two-level list of groups and their children. Every group and
 * child item exposes text and a pinned flag, and groups can also be marked as section headers.
 * Items are read, moved and removed by group position, or by group and child position together.
 * The contract also covers undoing the last removal, looking up the device behind a group, and
 * updating a check state.
 */
package com.project.xenotictracker.adapter;

import com.project.xenotictracker.model.DeviceInformation;

public abstract class AbstractExpandableDataProvider {
    public static abstract class BaseData {
        public abstract String getText();

        public abstract void setPinned(boolean pinned);

        public abstract boolean isPinned();
    }

    public static abstract class GroupData extends BaseData {
        public abstract long getGroupId();

        public abstract boolean isSectionHeader();
    }

    public static abstract class ChildData extends BaseData {
        public abstract long getChildId();

    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract GroupData getGroupItem(int groupPosition);

    public abstract ChildData getChildItem(int groupPosition, int childPosition);

    public abstract void moveGroupItem(int fromGroupPosition, int toGroupPosition);

    public abstract void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    public abstract void removeGroupItem(int groupPosition);

    public abstract void removeChildItem(int groupPosition, int childPosition);

    public abstract long undoLastRemoval();

    public abstract DeviceInformation getDevice(int groupPosition);

    /**
     * Takes a single position, unlike the other mutators, which take group positions or group and
     * child position pairs.
     */
    public abstract void updateCheck(boolean isChecked, int position);

}
