/*
 * Device registration payload for Gson, holding the user id, the device's name, type, IMEI, phone
 * and color, plus optional plate and owner contact fields. The constructor sets the first six
 * fields, and the plate and owner fields stay null unless their setters are called, so Gson omits
 * them by default. Its keys are deviceColor and devicePlate, while DeviceInfoResponse reads color
 * and carPelak, so the two classes do not share JSON shapes.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceModel implements Serializable {

    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("deviceImei")
    @Expose
    private String deviceImei;
    @SerializedName("devicePhone")
    @Expose
    private String devicePhone;
    @SerializedName("deviceColor")
    @Expose
    private String deviceColor;

    @SerializedName("devicePlate")
    @Expose
    private String devicePlate;

    @SerializedName("deviceOwner")
    @Expose
    private String deviceOwner;

    @SerializedName("deviceOwnerPhone")
    @Expose
    private String deviceOwnerPhone;

    @SerializedName("deviceOwnerCellPhone")
    @Expose
    private String deviceOwnerCellPhone;


    /**
     * Candidate values for deviceType; neither the constructor nor setDeviceType checks against
     * them, so any string is accepted. Gson skips static fields by default, so these never appear
     * in the JSON.
     */
    public static final String TYPE_MOTOR = "motor";
    public static final String TYPE_CAR = "car";
    public static final String TYPE_BUS = "bus";
    public static final String TYPE_TRUCK = "truck";
    public static final String TYPE_TAXI = "taxi";
    public static final String TYPE_OTHER = "other";
    public static final String PERSON = "person";

    /**
     * The plate, owner, owner phone and owner cell phone fields are not set here; use their
     * setters after construction.
     */
    public DeviceModel(String userId, String deviceName, String deviceType, String deviceImei, String devicePhone, String deviceColor) {
        this.userId = userId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceImei = deviceImei;
        this.devicePhone = devicePhone;
        this.deviceColor = deviceColor;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getDevicePhone() {
        return devicePhone;
    }

    public void setDevicePhone(String devicePhone) {
        this.devicePhone = devicePhone;
    }

    public String getDeviceColor() {
        return deviceColor;
    }

    public void setDeviceColor(String deviceColor) {
        this.deviceColor = deviceColor;
    }

    public String getDevicePlate() {
        return devicePlate;
    }

    public void setDevicePlate(String devicePlate) {
        this.devicePlate = devicePlate;
    }

    public String getDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(String deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    public String getDeviceOwnerPhone() {
        return deviceOwnerPhone;
    }

    public void setDeviceOwnerPhone(String deviceOwnerPhone) {
        this.deviceOwnerPhone = deviceOwnerPhone;
    }

    public String getDeviceOwnerCellPhone() {
        return deviceOwnerCellPhone;
    }

    public void setDeviceOwnerCellPhone(String deviceOwnerCellPhone) {
        this.deviceOwnerCellPhone = deviceOwnerCellPhone;
    }
}
