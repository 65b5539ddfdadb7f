/*
 * Wraps each server endpoint the app calls in a method that returns an unstarted Retrofit
 * Call<String>, which the caller then runs or enqueues. One lazily made instance holds the
 * IRestService built in the constructor, and ServiceHelperX3 reuses that same service through the
 * package-private field. Most wrappers fetch the saved token from preferences at the moment they
 * build the call. changeLang and getDevice take the token from their caller instead, and the
 * login, registration, resend and forgotten-password calls send none. Several wrappers reorder
 * their arguments to match the service method, so the parameter order here is not the order sent.
 */
package com.project.xenotictracker.webservice;

import android.os.Handler;
import android.os.Looper;

import com.project.xenotictracker.App;
import com.project.xenotictracker.BuildConfig;
import com.project.xenotictracker.helper.PreferenceHandler;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's calls to its tracker server, over {@link IRestService}. Each wrapper adds the stored
 * token ("secure") where the endpoint takes one and its caller does not pass it. The server is
 * BuildConfig.BASE_URL unless the system property "tracker.base_url" names another. Replies reach
 * the callbacks on the main thread.
 */
public class ServiceHelper {

    /**
     * How many new positions of each device one poll of userDeviceTracks asks for.
     */
    private static final int TRACK_COUNT = 50;

    /**
     * Made on the first getInstance call. The base URL is read only in the constructor, so setting
     * tracker.base_url after that first call changes nothing.
     */
    private static ServiceHelper instance;
    /**
     * Package-private so that ServiceHelperX3 shares this one Retrofit service, and with it the
     * same base URL, converter and main-thread callback executor.
     */
    final IRestService service;

    ServiceHelper() {
        // The scalars converter makes each reply body a plain String, leaving parsing to the
        // callers. Handler.post serves as the callback executor, which puts enqueue callbacks on
        // the main thread; execute() still returns on the calling thread.
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("tracker.base_url", BuildConfig.BASE_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(IRestService.class);
    }

    /**
     * Synchronized so that two threads calling it first at the same moment cannot build two
     * services.
     */
    public static synchronized ServiceHelper getInstance() {
        if (instance == null)
            instance = new ServiceHelper();
        return instance;
    }

    /**
     * Read anew from preferences on every wrapper call, so a token saved or cleared in between
     * takes effect on the next call without rebuilding anything.
     */
    static String token() {
        return PreferenceHandler.getSecure(App.getAppContext());
    }

    public Call<String> login(String phone, String password, String pushToken) {
        // The service takes the push token before the password, and the platform is always sent as
        // "android".
        return service.login(phone, pushToken, password, "android");
    }

    public Call<String> register(String phone, String password, String email, String firstName, String pushToken,
                                 String lastName, String phoneType, String lang) {
        // The names go first in the service call: first name, last name, email, phone, password,
        // push token, phone type, language.
        return service.register(firstName, lastName, email, phone, password, pushToken, phoneType, lang);
    }

    public Call<String> activeUser(String code) {
        return service.activation(token(), code);
    }

    public Call<String> reSendActivate(String phone) {
        return service.reSendActivate(phone);
    }

    public Call<String> reSendActivationCode(String phone) {
        return service.reSendActivationCode(phone);
    }

    public Call<String> reSendActivationprofile(String oldPhone, String newPhone) {
        return service.reSendActivationprofile(oldPhone, newPhone);
    }

    public Call<String> newPassword(String phone) {
        return service.forgetPassword(phone);
    }

    public Call<String> logout(String pushToken) {
        return service.logout(token(), pushToken);
    }

    public Call<String> update(String operationSystem, String currentVersion, Integer currentVersionCode, Integer userId,
                               boolean isTest, String appName) {
        return service.update(token(), operationSystem, currentVersion, currentVersionCode, userId, isTest, appName);
    }

    /**
     * Uses the token the caller passes, not the stored one.
     */
    public Call<String> changeLang(String token, Integer userId, String lang) {
        return service.changeLang(token, userId, lang);
    }

    /**
     * Uses the caller's token, and the user id goes as text; a null userId becomes the string
     * "null" through String.valueOf.
     */
    public Call<String> getDevice(Integer userId, String token) {
        return service.userDevices(token, String.valueOf(userId));
    }

    public Call<String> addDevice(int userId, String deviceName, String deviceType, String deviceImei, String devicePhone,
                                  String deviceColor, String devicePlate, String deviceOwner, String deviceOwnerPhone,
                                  String deviceOwnerCellPhone) {
        // devicePhone, fifth here, is sent last, after the owner's cell phone.
        return service.userAddDevice(token(), userId, deviceName, deviceType, deviceImei, deviceColor, devicePlate,
                deviceOwner, deviceOwnerPhone, deviceOwnerCellPhone, devicePhone);
    }

    public Call<String> editDevice(Integer deviceId, String deviceName, String deviceType, String devicePhone,
                                   String deviceColor, String devicePlate, String deviceOwner, String deviceOwnerPhone,
                                   String deviceOwnerCellPhone) {
        return service.userEditDevice(token(), deviceId, deviceName, deviceType, deviceColor, devicePlate, deviceOwner,
                deviceOwnerPhone, deviceOwnerCellPhone, devicePhone);
    }

    public Call<String> getLocationDevice(String data) {
        // The data string is passed through unchanged, with TRACK_COUNT (50) as the number of
        // positions asked for.
        return service.userDeviceTracks(token(), data, TRACK_COUNT);
    }

    /**
     * Alarms for the given devices string go to userDeviceAlarms. The overload below pages one
     * device's alarms by offset through DeviceAlarms.
     */
    public Call<String> getAlarmDevice(String devices) {
        return service.userDeviceAlarms(token(), devices);
    }

    public Call<String> getAlarmDevice(String deviceId, Integer offset) {
        return service.DeviceAlarms(token(), deviceId, offset);
    }

    public Call<String> getAlarmDetail(String alarmId) {
        return service.getAlarmDetail(token(), alarmId);
    }

    public Call<String> getAlarmSetting(Integer deviceId) {
        return service.getAlarmSetting(token(), deviceId);
    }

    public Call<String> setAlarmSetting(Integer deviceId, Integer alarmId, boolean setting) {
        return service.setAlarmSetting(token(), deviceId, alarmId, setting);
    }

    public Call<String> deviceAddFence(String latitude, String longitude, Integer deviceId, Integer alarmType,
                                       Integer radius, String mode, String fenceName) {
        // Sent in this order: coordinates, radius, name, mode, then device id and alarm type.
        // deviceEditFence below sends the fence id in the device id's place.
        return service.deviceAddFence(token(), latitude, longitude, radius, fenceName, mode, deviceId, alarmType);
    }

    public Call<String> deviceEditFence(String latitude, String longitude, Integer fenceId, Integer alarmType,
                                        Integer radius, String mode, String fenceName) {
        return service.deviceEditFence(token(), latitude, longitude, radius, fenceName, mode, fenceId, alarmType);
    }

    public Call<String> deviceStatusFence(Integer isActive, Integer fenceId) {
        return service.deviceStatusFence(token(), isActive, fenceId);
    }

    public Call<String> deviceFences() {
        return service.deviceFences(token());
    }

    public Call<String> editUser(String phone, Integer userId, String password, String email, String firstName,
                                 String lastName) {
        // Sends the same fields as editUserAndActive, but with null in the activation-code slot.
        return service.editUser(token(), userId, firstName, lastName, email, phone, password, null);
    }

    public Call<String> editUserAndActive(String phone, Integer userId, String password, String email, String firstName,
                                          String lastName, String activeCode) {
        return service.editUserAndActive(token(), userId, firstName, lastName, email, phone, password, activeCode);
    }

    public Call<String> getTicketList(Integer userId) {
        // userId is sent as text, so a null id becomes "null"; newTicket below does the same.
        return service.getTicketList(token(), String.valueOf(userId));
    }

    public Call<String> getTicketDetail(String ticketId) {
        // The only wrapper here that passes the stored token second, after the ticket id.
        return service.getTicketDetail(ticketId, token());
    }

    public Call<String> newTicket(Integer userId, String subject, String message, Integer priority) {
        return service.newTicket(token(), String.valueOf(userId), subject, message, priority);
    }

    public Call<String> replyTicket(Integer userId, String message, Integer ticketId) {
        return service.replyTicket(token(), userId, ticketId, message);
    }

    public Call<String> ticketIsRead(Integer ticketId) {
        return service.ticketIsRead(token(), ticketId);
    }

    public Call<String> getNews(Integer lastNewsId) {
        return service.getNews(token(), lastNewsId);
    }

    public Call<String> getNewsDetail(Integer newsId) {
        return service.getNewsDetail(token(), newsId);
    }

    public Call<String> getRenewPrices(Integer deviceId) {
        return service.getRenewPrices(token(), deviceId);
    }

    public Call<String> getRenewsBank() {
        return service.getRenewsBank(token());
    }

    public Call<String> deviceRenew(Integer userId, Integer time, Integer deviceId, Integer bankId) {
        return service.deviceRenew(token(), userId, time, deviceId, bankId);
    }

    public Call<String> emergencyRenew(Integer deviceId) {
        return service.emergencyRenew(token(), deviceId);
    }

    public Call<String> reChargeDevice(Integer userId, Integer price, String operator, String phone, Integer bank) {
        return service.reChargeDevice(token(), userId, price, operator, phone, bank);
    }
}
