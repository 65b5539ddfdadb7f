/*
 * Wraps the tracker command endpoints (alarm switches, SOS and center numbers, remote control,
 * manual commands), the read-backs of those settings, and route play-back. Each one returns an
 * unstarted Retrofit Call<String> with the stored token added. The class has no Retrofit of its
 * own: its service is the one ServiceHelper built, and its token comes from ServiceHelper.token().
 * So both classes always reach the same server with the same credentials.
 */
package com.project.xenotictracker.webservice;

import retrofit2.Call;

/**
 * The commands to a tracker and their read-backs, and the route play-back, over the same server
 * as {@link ServiceHelper}, with the stored token added to each.
 */
public class ServiceHelperX3 {

    private static ServiceHelperX3 instance;
    /**
     * This initializer runs when the instance is made, so the first ServiceHelperX3.getInstance
     * also creates ServiceHelper's instance if it does not exist yet.
     */
    private final IRestService service = ServiceHelper.getInstance().service;

    public static synchronized ServiceHelperX3 getInstance() {
        if (instance == null)
            instance = new ServiceHelperX3();
        return instance;
    }

    /**
     * Delegates to ServiceHelper, so the token is looked up in one place for both classes.
     */
    private static String token() {
        return ServiceHelper.token();
    }

    public Call<String> devicePlayBack(Boolean isNew, Integer deviceId, String startDate, String endDate, String lastLocationId) {
        // isNew goes first, before the token. The dates and lastLocationId are passed as strings,
        // unchanged.
        return service.devicePlayBack(isNew, token(), deviceId, startDate, endDate, lastLocationId);
    }

    public Call<String> changeGmt(String gZone, Integer gHour, Integer gMinute, Boolean check, Integer deviceId) {
        return service.changeGmt(token(), gZone, gHour, gMinute, check, deviceId);
    }

    public Call<String> remoteControl(Boolean disable, Integer deviceId, String password) {
        return service.remoteControl(token(), disable, deviceId, password);
    }

    public Call<String> sosNumber(String phoneNumbers, String delete, Integer deviceId) {
        // delete is a String here, while centerNumber's is a Boolean; both are passed through as
        // given.
        return service.sosNumber(token(), phoneNumbers, delete, deviceId);
    }

    public Call<String> centerNumber(String phoneNumber, Boolean delete, Integer deviceId) {
        return service.centerNumber(token(), phoneNumber, delete, deviceId);
    }

    public Call<String> overSpeedAlarm(Boolean active, Integer deviceId, Integer speed, Integer time, Integer mode) {
        // The service takes speed, time and mode before the device id, while this method takes the
        // device id second. The other alarm setters below also move the device id to the end.
        return service.overSpeedAlarm(token(), active, speed, time, mode, deviceId);
    }

    public Call<String> vibrationAlarm(Boolean active, Integer deviceId, Integer mode) {
        return service.vibrationAlarm(token(), active, mode, deviceId);
    }

    public Call<String> movingAlarm(Integer radius, Boolean active, Integer deviceId, Integer mode) {
        // radius, first here, is sent after active and mode.
        return service.movingAlarm(token(), active, mode, radius, deviceId);
    }

    public Call<String> powerOffAlarm(Boolean active, Integer deviceId, Integer time1, Integer time2, Integer mode) {
        // mode, last here, is sent before the two times.
        return service.powerOffAlarm(token(), active, mode, time1, time2, deviceId);
    }

    public Call<String> lowBatteryAlarm(Boolean active, Integer deviceId, Integer mode) {
        return service.lowBatteryAlarm(token(), active, mode, deviceId);
    }

    public Call<String> manualCommand(String command, Integer deviceId) {
        return service.manualCommand(token(), command, deviceId);
    }

    public Call<String> getOverSpeed(Integer deviceId) {
        return service.getOverSpeed(token(), deviceId);
    }

    public Call<String> getVibration(Integer deviceId) {
        return service.getVibration(token(), deviceId);
    }

    public Call<String> getDisplacement(Integer deviceId) {
        return service.getDisplacement(token(), deviceId);
    }

    public Call<String> getPowerOff(Integer deviceId) {
        return service.getPowerOff(token(), deviceId);
    }

    public Call<String> getoilStatus(Integer deviceId) {
        return service.getoilStatus(token(), deviceId);
    }

    public Call<String> getBatteryLow(Integer deviceId) {
        return service.getBatteryLow(token(), deviceId);
    }

    public Call<String> getSosNumbers(Integer deviceId) {
        return service.getSosNumbers(token(), deviceId);
    }

    public Call<String> getCenterNumber(Integer deviceId) {
        return service.getCenterNumber(token(), deviceId);
    }

    public Call<String> x3control(Integer deviceId, String command) {
        return service.x3control(token(), deviceId, command);
    }

    public Call<String> accAlarm(Integer deviceId, String command) {
        return service.accAlarm(token(), deviceId, command);
    }

    public Call<String> doorAlarm(Integer deviceId, String command) {
        return service.doorAlarm(token(), deviceId, command);
    }
}
