/*
 * Carries a selected DeviceInformation, optionally with a device list and an isFrom tag.
 * Constructors that omit the list keep the empty default, and an omitted isFrom stays null.
 */
package com.project.xenotictracker.event;

import com.project.xenotictracker.model.DeviceInformation;

import java.util.ArrayList;
import java.util.List;

public class SendDeviceEvent {
    public DeviceInformation device;
    /**
     * A list passed to a constructor replaces this default as the same reference, not a copy.
     */
    public List<DeviceInformation> deviceList = new ArrayList<>();
    public String isFrom;

    public SendDeviceEvent(DeviceInformation device) {
        this.device = device;
    }

    public SendDeviceEvent(DeviceInformation device,String isFrom) {
        this.device = device;
        this.isFrom = isFrom;
    }

    public SendDeviceEvent(DeviceInformation device, List<DeviceInformation> deviceList) {
        this.deviceList = deviceList;
        this.device = device;
    }

    public SendDeviceEvent(DeviceInformation device, List<DeviceInformation> deviceList, String isFrom) {
        this.deviceList = deviceList;
        this.isFrom  = isFrom;
        this.device = device;
    }
}
