package com.project.xenotictracker.model;

/**
 * In-memory device record built in one constructor call and changed afterwards through setters,
 * with a nested DeviceInformation carried alongside. It has no Gson annotations, so any JSON
 * mapping would fall back on the raw field names. Speed and connect are ints here, while the
 * server reply in DeviceInfoResponse holds speed as a String, so a caller converts between the
 * two.
 */
public class DeviceInfo {

    private int deviceId;
    private String deviceName;
    private String deviceAcc;
    private String dateUpdate;
    private String timeOffline;
    private String gps;
    private int speed;
    private String color;
    private String  deviceModel;
    /**
     * An int rather than a boolean; nothing here limits it to particular values.
     */
    private int connect;
    private DeviceInformation deviceInformation;

    /**
     * The argument order is id, name, acc, update date, offline time, gps, speed, color, model,
     * connect, information, and the model argument is stored in deviceModel. Since several
     * neighbouring parameters are all Strings, swapping two of them still compiles.
     */
    public DeviceInfo(int deviceId, String deviceName, String deviceAcc, String dateUpdate, String timeOffline, String gps, int speed, String color,String model,int connect,DeviceInformation deviceInformation) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceAcc = deviceAcc;
        this.dateUpdate = dateUpdate;
        this.timeOffline = timeOffline;
        this.gps = gps;
        this.speed = speed;
        this.color = color;
        this.deviceModel = model;
        this.connect =connect;
        this.deviceInformation=deviceInformation;
    }

    public DeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    public void setDeviceInformation(DeviceInformation deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public int getConnect() {
        return connect;
    }

    public void setConnect(int connect) {
        this.connect = connect;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAcc() {
        return deviceAcc;
    }

    public void setDeviceAcc(String deviceAcc) {
        this.deviceAcc = deviceAcc;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public String getTimeOffline() {
        return timeOffline;
    }

    public void setTimeOffline(String timeOffline) {
        this.timeOffline = timeOffline;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }


    /**
     * Prints every field except deviceInformation, so log output never includes the nested object;
     * string fields appear in single quotes and print as 'null' when unset.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", deviceAcc='" + deviceAcc + '\'' +
                ", dateUpdate='" + dateUpdate + '\'' +
                ", timeOffline='" + timeOffline + '\'' +
                ", gps='" + gps + '\'' +
                ", speed=" + speed +
                ", color='" + color + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", connect=" + connect +
                '}';
    }
}
