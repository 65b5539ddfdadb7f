/*
 * Gson model pairing a device id with its list of Fence entries under the keys deviceId and fence.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FenceModel {

    @SerializedName("deviceId")
    @Expose
    private int deviceId;
    @SerializedName("fence")
    @Expose
    private List<Fence> fence = null;

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Takes an Integer but stores into a primitive int, so passing null throws a
     * NullPointerException when the value is unboxed.
     */
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public List<Fence> getFence() {
        return fence;
    }

    public void setFence(List<Fence> fence) {
        this.fence = fence;
    }

}
