package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of a payment request: the address of the payment page.
 */
public class BuyModel {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
