/*
 * Holds one recorded route point decoded from JSON by Gson. Every value is kept as the text
 * received, and coordinates and speed become numbers only when their getters are called. The
 * @Expose markers matter when the Gson instance excludes fields that lack them.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReplayModel {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("latitude")
    private String latitude;

    @Expose
    @SerializedName("longitude")
    private String longitude;

    @Expose
    @SerializedName("speed")
    private String speed;

    /**
     * Filled from the JSON key "gpsInformation", so the Java name differs from the key.
     */
    @Expose
    @SerializedName("gpsInformation")
    private String gpsInfo;

    @Expose
    @SerializedName("persianDate")
    private String persianDate;

    /**
     * Filled from the JSON key "created_at" (or "englishDate", as the test map's recorded route
     * names it), even though the field name differs.
     */
    @Expose
    @SerializedName(value = "created_at", alternate = "englishDate")
    private String englishDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Parses on every call: "35.7" gives 35.7, a null latitude throws NullPointerException and
     * non-numeric text throws NumberFormatException.
     */
    public Double getLatitude() {
        return Double.parseDouble(latitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Parses the same way as getLatitude and throws the same exceptions for null or malformed
     * text.
     */
    public Double getLongitude() {
        return Double.parseDouble(longitude);
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Integer.valueOf needs whole-number text: "42" gives 42, while "42.5" or null throws
     * NumberFormatException.
     */
    public Integer getSpeed() {
        return Integer.valueOf(speed);
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public String getPersianDate() {
        return persianDate;
    }

    public String getEnglishDate() {
        return englishDate;
    }

    public void setEnglishDate(String englishDate) {
        this.englishDate = englishDate;
    }

    public void setPersianDate(String persianDate) {
        this.persianDate = persianDate;
    }

    @Override
    public String toString() {
        return "ReplayModel{" +
                "id=" + id +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", speed='" + speed + '\'' +
                ", gpsInfo='" + gpsInfo + '\'' +
                ", persianDate='" + persianDate + '\'' +
                ", englishDate='" + englishDate + '\'' +
                '}';
    }
}
