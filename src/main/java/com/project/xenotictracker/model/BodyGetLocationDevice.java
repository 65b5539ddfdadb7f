/*
 * Request body pairing each device with its last known location id, plus a count and a token,
 * written by Gson under the keys data, count and token.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BodyGetLocationDevice implements Serializable {

    @SerializedName("data")
    private List<LocationDevices> data;
    @SerializedName("count")
    private Integer count;
    @SerializedName("token")
    private String token;

    /**
     * Keeps the given list reference, so later changes to that list show up when the body is
     * serialized.
     */
    public BodyGetLocationDevice(List<LocationDevices> data, Integer count, String token) {
        this.data = data;
        this.count = count;
        this.token = token;
    }
}
