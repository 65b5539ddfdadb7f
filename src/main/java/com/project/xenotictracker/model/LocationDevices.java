/*
 * Pairs a device id with the id of its last known location, serialized under deviceId and
 * lastLocationId. A list of these forms the data of BodyGetLocationDevice.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationDevices  implements Serializable {

    @SerializedName("deviceId")
    private Integer deviceId;
    @SerializedName("lastLocationId")
    private Integer lastLocationId;

    /**
     * Both ids are boxed, so null is accepted and, being null, is left out of the JSON by Gson's
     * default settings.
     */
    public LocationDevices(Integer deviceId, Integer lastLocationId) {
        this.deviceId = deviceId;
        this.lastLocationId = lastLocationId;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getLastLocationId() {
        return lastLocationId;
    }

    public void setLastLocationId(Integer lastLocationId) {
        this.lastLocationId = lastLocationId;
    }


    /**
     * Prints both ids without quotes, e.g. LocationDevices{deviceId=5, lastLocationId=12}.
     */
    @Override
    public String toString() {
        return "LocationDevices{" +
                "deviceId=" + deviceId +
                ", lastLocationId=" + lastLocationId +
                '}';
    }
}
