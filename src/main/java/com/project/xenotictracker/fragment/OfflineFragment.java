package com.project.xenotictracker.fragment;

import com.project.xenotictracker.model.AllSelectedDevice;
import com.project.xenotictracker.model.DeviceInformation;

/**
 * MainActivity's third tab: the stored devices that are not online. As in ExpandableAdapter's
 * status icon, any isConnected other than 1 (normally 0) counts as offline.
 */
public class OfflineFragment extends DeviceListFragment {

    @Override
    protected boolean shows(DeviceInformation device) {
        return device.getIsConnected() == null || device.getIsConnected() != 1;
    }

    @Override
    protected void setSelectedCount(int count) {
        AllSelectedDevice.setSizeOffline(count);
    }

    /**
     * MainActivity rebuilds the pager on "OfflineDeviceFragment" (not the class name) and shows
     * tab 2 again.
     */
    @Override
    protected String getSelectionChangedAction() {
        return "OfflineDeviceFragment";
    }
}
