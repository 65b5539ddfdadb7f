package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A safe zone of a device: a circle, the alarm mode ("IN" or "OUT"), how the alarm is sent
 * (alarmType) and whether it is active (1).
 */
public class Fence implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("radius")
    private Integer radius;
    @SerializedName("fenceName")
    private String fenceName;
    @SerializedName("mode")
    private String mode;
    @SerializedName("alarmType")
    private Integer alarmType;
    @SerializedName("isActive")
    private Integer active;

    public Integer getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Integer getRadius() {
        return radius;
    }

    public String getFenceName() {
        return fenceName;
    }

    public String getMode() {
        return mode;
    }

    public Integer getAlarmType() {
        return alarmType;
    }

    public Integer getActive() {
        return active;
    }
}
