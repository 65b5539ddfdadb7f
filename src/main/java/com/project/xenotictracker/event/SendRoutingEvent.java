/*
 * Carries a DeviceInformation with an optional device list and isFrom text, in the same four
 * constructor shapes as SendDeviceEvent. Without a list argument, deviceList stays an empty
 * ArrayList; without isFrom, it stays null.
 */
package com.project.xenotictracker.event;

import com.project.xenotictracker.model.DeviceInformation;

import java.util.ArrayList;
import java.util.List;

public class SendRoutingEvent {
    public DeviceInformation device;
    /**
     * A list argument is stored as given, replacing this empty default.
     */
    public List<DeviceInformation> deviceList = new ArrayList<>();
    public String isFrom;

    public SendRoutingEvent(DeviceInformation device) {
        this.device = device;
    }

    public SendRoutingEvent(DeviceInformation device,String isFrom) {
        this.device = device;
        this.isFrom = isFrom;
    }

    public SendRoutingEvent(DeviceInformation device, List<DeviceInformation> deviceList) {
        this.deviceList = deviceList;
        this.device = device;
    }

    public SendRoutingEvent(DeviceInformation device, List<DeviceInformation> deviceList, String isFrom) {
        this.deviceList = deviceList;
        this.isFrom  = isFrom;
        this.device = device;
    }
}
