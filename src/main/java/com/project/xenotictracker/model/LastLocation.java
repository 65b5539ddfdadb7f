/*
 * Gson fills the fields from a position reply by their SerializedName keys. Coordinates, speed and
 * timestamps stay strings that callers must parse themselves.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One recorded position of a device. course is a digit string whose first two characters are the
 * ACC and ignition flags.
 */
public class LastLocation implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("speed")
    private String speed;
    @SerializedName("course")
    private String course;
    @SerializedName("gpsInformation")
    private String gpsInformation;
    /**
     * Maps the reply's snake_case key to a camelCase field; the same holds for updated_at.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    public Integer getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    /**
     * Returned unparsed; reading the ACC and ignition flags needs at least two characters, so a
     * shorter or null value has to be checked first.
     */
    public String getCourse() {
        return course;
    }

    public String getGpsInformation() {
        return gpsInformation;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
