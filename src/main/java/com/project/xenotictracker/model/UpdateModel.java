/*
 * Holds the JSON fields Gson reads for an update check: a status, a url, release notes under
 * whatsNew and a force flag.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateModel implements Serializable{

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("whatsNew")
    @Expose
    private String whatsNew;

    /**
     * Boxed Boolean, so an absent isForce key leaves null and getForce() must be null-checked
     * before use in a condition.
     */
    @SerializedName("isForce")
    @Expose
    private Boolean isForce;

    /**
     * With no no-argument constructor, Gson creates instances without running this one, so any
     * field missing from the JSON stays null.
     */
    public UpdateModel(String status, String url, String whatsNew, Boolean isForce) {
        this.status = status;
        this.url = url;
        this.whatsNew = whatsNew;
        this.isForce = isForce;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    /**
     * Named setWhatsNews but writes the whatsNew field; the JSON key stays whatsNew.
     */
    public void setWhatsNews(String whatsNews) {
        this.whatsNew = whatsNews;
    }

    /**
     * The only accessor for isForce; with no setter, the flag changes only through the constructor
     * or parsing.
     */
    public Boolean getForce() {
        return isForce;
    }

    @Override
    public String toString() {
        return "UpdateModel{" +
                "status='" + status + '\'' +
                ", url='" + url + '\'' +
                ", whatsNew='" + whatsNew + '\'' +
                ", isForce=" + isForce +
                '}';
    }
}
