/*
 * Gson model for a reply listing LastLocation entries for one device.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetLocationResponse implements Serializable {

    @SerializedName("deviceId")
    private Integer deviceId;

    private List<LastLocation> location;

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public List<LastLocation> getLocation() {
        return location;
    }

    public void setLocation(List<LastLocation> location) {
        this.location = location;
    }

    /**
     * Prints deviceId in quotes even though it is an Integer, and prints the list through each
     * LastLocation's own toString.
     */
    @Override
    public String toString() {
        return "GetLocationResponse{" +
                "deviceId='" + deviceId + '\'' +
                ", location=" + location +
                '}';
    }
}
