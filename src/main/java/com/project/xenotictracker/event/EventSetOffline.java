/*
 * Pairs a device id with a status; both are boxed, so either may be null.
 */
package com.project.xenotictracker.event;

public class EventSetOffline {
    public Integer deviceId;
    public Boolean status;

    public EventSetOffline(Integer deviceId, Boolean status) {
        this.deviceId = deviceId;
        this.status = status;
    }
}
