package com.project.xenotictracker.fragment;

import com.project.xenotictracker.model.AllSelectedDevice;
import com.project.xenotictracker.model.DeviceInformation;

/**
 * MainActivity's second tab: the stored devices whose isConnected is 1.
 */
public class OnlineDeviceFragment extends DeviceListFragment {

    @Override
    protected boolean shows(DeviceInformation device) {
        return device.getIsConnected() != null && device.getIsConnected() == 1;
    }

    @Override
    protected void setSelectedCount(int count) {
        AllSelectedDevice.setSizeOnline(count);
    }

    /**
     * MainActivity rebuilds the pager on "OnlineDeviceFragment" and shows tab 1 again.
     */
    @Override
    protected String getSelectionChangedAction() {
        return "OnlineDeviceFragment";
    }
}
