/*
 * Forwards a device list to two receivers: a listener set through setOnDeviceListerner, and the
 * application object, which must implement setOnDeviceListerner.
 */
package com.project.xenotictracker.event;

import android.content.Context;

import com.project.xenotictracker.model.DeviceInfo;

import java.util.List;

public class DeviceUpdate {
    private List<DeviceInfo> deviceInfoList;
    private setOnDeviceListerner OnDeviceListerner;
    Context context;

    public DeviceUpdate(Context con) {
        this.context = con;
    }

    public void update(List<DeviceInfo> deviceInfos) {
        // Call setOnDeviceListerner before update, or this line throws NullPointerException; the
        // next cast throws ClassCastException if the application lacks the interface.
        OnDeviceListerner.upate(deviceInfos);
        ((setOnDeviceListerner) context.getApplicationContext()).upate(deviceInfos);
    }

    public void setOnDeviceListerner(setOnDeviceListerner onDeviceListerner) {
        this.OnDeviceListerner = onDeviceListerner;
    }

    public interface setOnDeviceListerner {
        void upate(List<DeviceInfo> deviceInfos);
    }
}
