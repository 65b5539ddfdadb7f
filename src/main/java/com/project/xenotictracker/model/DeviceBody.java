/*
 * Request body that names a user and a device and carries the last seen location, alarm and
 * heartbeat ids, each serialized by Gson under its own field name. Every field is a String reached
 * through plain getters and setters, nothing is checked, and any field left unset stays null.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceBody implements Serializable {

    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    /**
     * The three last-id fields are Strings, whereas LocationDevices keeps its last location id as
     * an Integer, so callers convert numeric ids before setting them here.
     */
    @SerializedName("locationLastId")
    @Expose
    private String locationLastId;
    @SerializedName("alarmLastId")
    @Expose
    private String alarmLastId;
    @SerializedName("heartBeatLastId")
    @Expose
    private String heartBeatLastId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLocationLastId() {
        return locationLastId;
    }

    public void setLocationLastId(String locationLastId) {
        this.locationLastId = locationLastId;
    }

    public String getAlarmLastId() {
        return alarmLastId;
    }

    public void setAlarmLastId(String alarmLastId) {
        this.alarmLastId = alarmLastId;
    }

    public String getHeartBeatLastId() {
        return heartBeatLastId;
    }

    public void setHeartBeatLastId(String heartBeatLastId) {
        this.heartBeatLastId = heartBeatLastId;
    }
}
