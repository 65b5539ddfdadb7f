package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The alarms of one device in a reply of /api/getDeviceAlarms, with the server's total count.
 */
public class AlarmModel {

    @SerializedName("deviceId")
    private Integer deviceId;
    @SerializedName("total")
    private int total;
    @SerializedName("alarm")
    private List<Alarm> alarm;

    public Integer getDeviceId() {
        return deviceId;
    }

    public int getTotal() {
        return total;
    }

    public List<Alarm> getAlarm() {
        return alarm;
    }
}
