package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

/**
 * One alarm type of a device's notification settings (/api/getAlarmSetting): its id, its name and
 * whether its notification is on (status 1) or off (0).
 */
public class NotificationTypeModel {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("status")
    private int status;

    public NotificationTypeModel(int id, String title, int status) {
        this.id = id;
        this.title = title;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }
}
