/*
 * Gson target for one device as the server describes it: identity, model and type, phone and owner
 * details, expiry, network endpoint, connection state, timestamps, the latest location and current
 * speed. Each field maps to the JSON key in its @SerializedName, including the snake_case keys
 * created_at, updated_at and first_connection. Gson sets the fields directly, so the getters and
 * setters serve only the app code. Fields missing from the JSON stay null, apart from the
 * primitive inFreeSupport, which stays false.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfoResponse implements Serializable {

    /**
     * A boxed Integer, so a reply without an id leaves null, and unboxing it into an int would
     * throw.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;
    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    @SerializedName("deviceImei")
    @Expose
    private String deviceImei;
    @SerializedName("devicePhone")
    @Expose
    private String devicePhone;
    @SerializedName("carPelak")
    @Expose
    private String carPelak;
    @SerializedName("carOwner")
    @Expose
    private String carOwner;
    @SerializedName("carOwnerPhone")
    @Expose
    private String carOwnerPhone;
    @SerializedName("carOwnerCellPhone")
    @Expose
    private String carOwnerCellPhone;
    @SerializedName("color")
    @Expose
    private String color;
    /**
     * Kept as a raw String alongside the separate isExpire flag; this class never derives one from
     * the other.
     */
    @SerializedName("expireDate")
    @Expose
    private String expireDate;
    /**
     * Both the IP and the port are Strings, so callers parse the port before using it as a number.
     */
    @SerializedName("deviceIp")
    @Expose
    private String deviceIp;
    @SerializedName("devicePort")
    @Expose
    private String devicePort;
    /**
     * An Integer connection state, so a missing key gives null rather than 0.
     */
    @SerializedName("isConnected")
    @Expose
    private Integer isConnected;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("staticTime")
    @Expose
    private String staticTime;
    /**
     * Nested object that Gson parses from the lastLocation JSON object through the LastLocation
     * type.
     */
    @SerializedName("lastLocation")
    @Expose
    private LastLocation lastLocation;
    /**
     * A boxed Boolean reached through getExpire and setExpire; it can be null when the key is
     * absent.
     */
    @SerializedName("isExpire")
    @Expose
    private Boolean isExpire;
    @SerializedName("first_connection")
    @Expose
    private String firstConnection;
    /**
     * A primitive boolean, so an absent key leaves false and a present key can never produce null.
     */
    @SerializedName("inFreeSupport")
    @Expose
    private boolean inFreeSupport;

    /**
     * Speed arrives as a String here, unlike the int speed in DeviceInfo, so a numeric conversion
     * is needed between them.
     */
    @SerializedName("speed")
    @Expose
    private String speed;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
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

    public String getCarPelak() {
        return carPelak;
    }

    public void setCarPelak(String carPelak) {
        this.carPelak = carPelak;
    }

    public String getCarOwner() {
        return carOwner;
    }

    public void setCarOwner(String carOwner) {
        this.carOwner = carOwner;
    }

    public String getCarOwnerPhone() {
        return carOwnerPhone;
    }

    public void setCarOwnerPhone(String carOwnerPhone) {
        this.carOwnerPhone = carOwnerPhone;
    }

    public String getCarOwnerCellPhone() {
        return carOwnerCellPhone;
    }

    public void setCarOwnerCellPhone(String carOwnerCellPhone) {
        this.carOwnerCellPhone = carOwnerCellPhone;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(String devicePort) {
        this.devicePort = devicePort;
    }

    public Integer getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Integer isConnected) {
        this.isConnected = isConnected;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getStaticTime() {
        return staticTime;
    }

    public void setStaticTime(String staticTime) {
        this.staticTime = staticTime;
    }

    public LastLocation getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LastLocation lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * Returns the boxed value, so a caller that tests it directly as a boolean gets a
     * NullPointerException when the reply had no isExpire.
     */
    public Boolean getExpire() {
        return isExpire;
    }

    public void setExpire(Boolean expire) {
        isExpire = expire;
    }

    public String getFirstConnection() {
        return firstConnection;
    }

    public void setFirstConnection(String firstConnection) {
        this.firstConnection = firstConnection;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Callers must use this exact setter name, which differs from the getter getInFreeSupport;
     * Gson writes the field itself and never goes through this method.
     */
    public void setInFreeSupoort(boolean inFreeSupport) {
        this.inFreeSupport = inFreeSupport;
    }


    public boolean getInFreeSupport() {
        return inFreeSupport;
    }

    /**
     * Lists every field; lastLocation goes through its own toString, or prints null, and
     * inFreeSupport is quoted although it is a boolean.
     */
    @Override
    public String toString() {
        return "DeviceInfoResponse{" +
                "id=" + id +
                ", userId=" + userId +
                ", deviceName='" + deviceName + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceImei='" + deviceImei + '\'' +
                ", devicePhone='" + devicePhone + '\'' +
                ", carPelak='" + carPelak + '\'' +
                ", carOwner='" + carOwner + '\'' +
                ", carOwnerPhone='" + carOwnerPhone + '\'' +
                ", carOwnerCellPhone='" + carOwnerCellPhone + '\'' +
                ", color='" + color + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", deviceIp='" + deviceIp + '\'' +
                ", devicePort='" + devicePort + '\'' +
                ", isConnected=" + isConnected +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", staticTime='" + staticTime + '\'' +
                ", lastLocation=" + lastLocation +
                ", isExpire=" + isExpire +
                ", firstConnection='" + firstConnection + '\'' +
                ", inFreeSupport='" + inFreeSupport + '\'' +

                ", speed='" + speed + '\'' +
                '}';
    }
}
