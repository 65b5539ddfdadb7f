/*
 * Declares the app's HTTP API as a Retrofit interface; each method maps to one request, and
 * Retrofit generates the implementation that builds it. Almost all calls are form-encoded POSTs
 * whose parameters become named form fields. The session token is sent as an ordinary "token"
 * field rather than a header. The phone-keyed account calls (login, register, activation resends,
 * password reset) and the URL-based update do not send it. Every method returns Call<String>, so
 * the body comes back as raw text that callers parse themselves. Failed bodies can be turned into
 * messages by ErrorHandler.retrunEror.
 */
package com.project.xenotictracker.webservice;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Each returned Call runs once: execute or enqueue it a single time, and clone it to repeat the
 * request.
 */
public interface IRestService {
    @FormUrlEncoded
    @POST("/api/login")
    Call<String> login(@Field("phone") String phone,
                       @Field("pushToken") String pushToken,
                       @Field("password") String password,
                       @Field("phoneType") String phoneType);

    /**
     * This overload sends a GET to whatever URL it is given: an absolute URL replaces the base
     * URL, and a relative one is resolved against it. The POST overload below shares the name but
     * not the request.
     */
    @GET
    Call<String> update(@Url String url);

    /**
     * Integer and Boolean values are sent as their text form, so isTest goes out as "true" or
     * "false". Being primitive, isTest is always sent, while a null Integer field is left out of
     * the form.
     */
    @FormUrlEncoded
    @POST("/api/update")
    Call<String> update(@Field("token") String token,
                        @Field("operationSystem") String operationSystem,
                        @Field("currentVersion") String currentVersion,
                        @Field("currentVersionCode") Integer currentVersionCode,
                        @Field("userId") Integer userId,
                        @Field("isTest") boolean isTest,
                        @Field("appName") String appName);

    /**
     * Registration sends the push token and phone type with the user details, as login does, plus
     * the language.
     */
    @FormUrlEncoded
    @POST("/api/register")
    Call<String> register(@Field("firstName") String firstName,
                          @Field("lastName") String lastName,
                          @Field("email") String email,
                          @Field("phone") String phone,
                          @Field("password") String password,
                          @Field("pushToken") String pushToken,
                          @Field("phoneType") String phoneType,
                          @Field("lang") String lang);

    /**
     * Unlike the other activation calls, this one needs the token, paired with the activation
     * code.
     */
    @FormUrlEncoded
    @POST("/api/activation")
    Call<String> activation(@Field("token") String token,
                            @Field("activationCode") String activationCode);

    /**
     * A path without a leading slash is resolved against the base URL's path, while "/api/..."
     * replaces it. With a base URL ending in /v1/, this goes to /v1/api/activate and login goes to
     * /api/login.
     */
    @FormUrlEncoded
    @POST("api/activate")
    Call<String> reSendActivate(@Field("phone") String phone);

    /**
     * Password reset is keyed on the phone number alone, with no token.
     */
    @FormUrlEncoded
    @POST("/api/forgetPassword")
    Call<String> forgetPassword(@Field("phone") String phone);

    /**
     * Also a relative path, so it resolves the same way as reSendActivate.
     */
    @FormUrlEncoded
    @POST("api/reSendActivation")
    Call<String> reSendActivationCode(@Field("phone") String phone);

    /**
     * Carries both the old and the new phone number in one request.
     */
    @FormUrlEncoded
    @POST("/api/reSendActivationProfile")
    Call<String> reSendActivationprofile(@Field("oldPhone") String oldPhone,
                                         @Field("newPhone") String newPhone);

    /**
     * The push token is sent alongside the session token, as at login.
     */
    @FormUrlEncoded
    @POST("/api/logout")
    Call<String> logout(@Field("token") String token,
                        @Field("pushToken") String pushToken);

    /**
     * userId is a String here but an Integer in replyTicket; both become plain text in the form,
     * so the wire format is the same either way.
     */
    @FormUrlEncoded
    @POST("/api/newTicket")
    Call<String> newTicket(@Field("token") String token,
                           @Field("userId") String userId,
                           @Field("subject") String subject,
                           @Field("message") String message,
                           @Field("priority") Integer priority);

    /**
     * This key is ticket_id, unlike the camel-case ticketId keys of replyTicket and ticketIsRead.
     */
    @FormUrlEncoded
    @POST("/api/getTicketDetail")
    Call<String> getTicketDetail(@Field("ticket_id") String ticket_id,
                                 @Field("token") String token);


    /**
     * Two overloads post to /api/getTickets and differ in arity and parameter types; this one
     * sends userId as text and lastTicketId as a number.
     */
    @FormUrlEncoded
    @POST("/api/getTickets")
    Call<String> getTickets(@Field("token") String token,
                            @Field("userId") String userId,
                            @Field("lastTicketId") Integer lastTicketId);

    /**
     * Adds isIOS; as a boxed Boolean, passing null leaves the field out of the request.
     */
    @FormUrlEncoded
    @POST("/api/getTickets")
    Call<String> getTickets(@Field("token") String token,
                            @Field("userId") Integer userId,
                            @Field("lastTicketId") String lastTicketId,
                            @Field("isIOS") Boolean isIOS);

    /**
     * Lists tickets with just the token and a text userId, with no lastTicketId.
     */
    @FormUrlEncoded
    @POST("/api/getTicketList")
    Call<String> getTicketList(@Field("token") String token,
                               @Field("userId") String userId);

    /**
     * lastNewsId is a boxed Integer, so null omits the field from the form.
     */
    @FormUrlEncoded
    @POST("/api/getNews")
    Call<String> getNews(@Field("token") String token,
                         @Field("lastNewsId") Integer lastNewsId);

    /**
     * newsId picks one news item; like other boxed Integer fields, null omits it.
     */
    @FormUrlEncoded
    @POST("/api/getNewsDetail")
    Call<String> getNewsDetail(@Field("token") String token,
                               @Field("newsId") Integer newsId);

    /**
     * Replies send userId and ticketId as Integers along with the message text.
     */
    @FormUrlEncoded
    @POST("/api/replyTicket")
    Call<String> replyTicket(@Field("token") String token,
                             @Field("userId") Integer userId,
                             @Field("ticketId") Integer ticketId,
                             @Field("message") String message);

    /**
     * Carries only the token and the ticket id.
     */
    @FormUrlEncoded
    @POST("/api/ticketIsRead")
    Call<String> ticketIsRead(@Field("token") String token,
                              @Field("ticketId") Integer ticketId);

    /**
     * userId is sent as text here, unlike the Integer userId of userAddDevice and editUser.
     */
    @FormUrlEncoded
    @POST("/api/userDevices")
    Call<String> userDevices(@Field("token") String token,
                             @Field("userId") String userId);

    /**
     * The parameter named deviceId is sent under the key "devices"; DeviceAlarms posts to the same
     * endpoint with a "deviceId" key and an offset.
     */
    @FormUrlEncoded
    @POST("/api/getDeviceAlarms")
    Call<String> userDeviceAlarms(@Field("token") String token,
                                  @Field("devices") String deviceId);

    /**
     * offset is a boxed Integer, so null leaves it out.
     */
    @FormUrlEncoded
    @POST("/api/getDeviceAlarms")
    Call<String> DeviceAlarms(@Field("token") String token,
                              @Field("deviceId") String deviceId,
                              @Field("offset") Integer offset);

    /**
     * Same token and text userId pair as userDevices, posted to a different endpoint.
     */
    @FormUrlEncoded
    @POST("/api/userDeviceTrack")
    Call<String> userDeviceTrack(@Field("token") String token,
                                 @Field("userId") String userId);

    /**
     * data travels as one text field, so the caller builds its whole content before the call.
     */
    @FormUrlEncoded
    @POST("/api/userDeviceTracks")
    Call<String> userDeviceTracks(@Field("token") String token,
                                  @Field("data") String data,
                                  @Field("count") Integer count);

    /**
     * The bracketed keys, such as data[deviceId], are sent literally as field names and
     * percent-encoded in the form body. A null lastHeartBeatId or count leaves that key out.
     */
    @FormUrlEncoded
    @POST("/api/userDeviceHeartBeats")
    Call<String> userDeviceHeartBeats(@Field("token") String token,
                                      @Field("data[deviceId]") String deviceId,
                                      @Field("data[lastHeartBeatId]") Integer lastHeartBeatId,
                                      @Field("data[count]") Integer count);

    /**
     * Adding a device sends its IMEI and the owning userId. userEditDevice below instead
     * identifies the device by deviceId and takes no IMEI.
     */
    @FormUrlEncoded
    @POST("/api/userAddDevice")
    Call<String> userAddDevice(@Field("token") String token,
                               @Field("userId") Integer userId,
                               @Field("deviceName") String deviceName,
                               @Field("deviceType") String deviceType,
                               @Field("deviceImei") String deviceImei,
                               @Field("deviceColor") String deviceColor,
                               @Field("devicePlate") String devicePlate,
                               @Field("deviceOwner") String deviceOwner,
                               @Field("deviceOwnerPhone") String deviceOwnerPhone,
                               @Field("deviceOwnerCellPhone") String deviceOwnerCellPhone,
                               @Field("devicePhone") String devicePhone);

    @FormUrlEncoded
    @POST("/api/userEditDevice")
    Call<String> userEditDevice(@Field("token") String token,
                                @Field("deviceId") Integer deviceId,
                                @Field("deviceName") String deviceName,
                                @Field("deviceType") String deviceType,
                                @Field("deviceColor") String deviceColor,
                                @Field("devicePlate") String devicePlate,
                                @Field("deviceOwner") String deviceOwner,
                                @Field("deviceOwnerPhone") String deviceOwnerPhone,
                                @Field("deviceOwnerCellPhone") String deviceOwnerCellPhone,
                                @Field("devicePhone") String devicePhone);

    /**
     * isActive is an Integer here rather than a Boolean, so the caller chooses the numeric value
     * sent.
     */
    @FormUrlEncoded
    @POST("/api/deviceStatusFence")
    Call<String> deviceStatusFence(@Field("token") String token,
                                   @Field("isActive") Integer isActive,
                                   @Field("fenceId") Integer fenceId);

    /**
     * editUser and editUserAndActive post the same fields to the same endpoint.
     */
    @FormUrlEncoded
    @POST("/api/editUser")
    Call<String> editUser(@Field("token") String token,
                          @Field("userId") Integer userId,
                          @Field("firstName") String firstName,
                          @Field("lastName") String lastName,
                          @Field("email") String email,
                          @Field("phone") String phone,
                          @Field("password") String password,
                          @Field("activeCode") String activeCode);

    /**
     * activeCode carries the activation code alongside the profile fields.
     */
    @FormUrlEncoded
    @POST("/api/editUser")
    Call<String> editUserAndActive(@Field("token") String token,
                                   @Field("userId") Integer userId,
                                   @Field("firstName") String firstName,
                                   @Field("lastName") String lastName,
                                   @Field("email") String email,
                                   @Field("phone") String phone,
                                   @Field("password") String password,
                                   @Field("activeCode") String activeCode);

    /**
     * time, deviceId and bankId are all boxed Integers; any left null is omitted from the form.
     */
    @FormUrlEncoded
    @POST("/api/deviceRenew")
    Call<String> deviceRenew(@Field("token") String token,
                             @Field("userId") Integer userId,
                             @Field("time") Integer time,
                             @Field("deviceId") Integer deviceId,
                             @Field("bankId") Integer bankId);

    /**
     * Takes just the token and the device id.
     */
    @FormUrlEncoded
    @POST("/api/emergencyRenew")
    Call<String> emergencyRenew(@Field("token") String token,
                                @Field("deviceId") Integer deviceId);

    /**
     * price and both card fields are Integers, so each must fit in a 32-bit signed int; date and
     * extendTime are passed as text the caller formats.
     */
    @FormUrlEncoded
    @POST("/api/deviceExtending ")
    Call<String> deviceExtending(@Field("token") String token,
                                 @Field("date") String date,
                                 @Field("extendTime") String extendTime,
                                 @Field("deviceId") Integer deviceId,
                                 @Field("price") Integer price,
                                 @Field("fromCard") Integer fromCard,
                                 @Field("toCard") Integer toCard);

    /**
     * Only the token and the device id are sent.
     */
    @FormUrlEncoded
    @POST("/api/getRenewPrices")
    Call<String> getRenewPrices(@Field("token") String token,
                                @Field("deviceId") Integer deviceId);

    /**
     * Needs only the session token.
     */
    @FormUrlEncoded
    @POST("/api/getRenewsBank")
    Call<String> getRenewsBank(@Field("token") String token);

    @FormUrlEncoded
    @POST("/api/rechargeDevice")
    Call<String> reChargeDevice(@Field("token") String token,
                                @Field("userId") Integer userId,
                                @Field("price") Integer price,
                                @Field("operator") String operator,
                                @Field("phone") String phone,
                                @Field("bank") Integer bank);

    /**
     * balanceCode is sent as text, so leading zeros or symbols in it are kept as given.
     */
    @FormUrlEncoded
    @POST("/api/balanceDevice")
    Call<String> balanceDevice(@Field("token") String token,
                               @Field("balanceCode") String balanceCode,
                               @Field("deviceId") Integer deviceId);

    /**
     * disable is a boxed Boolean sent as "true" or "false"; null omits it.
     */
    @FormUrlEncoded
    @POST("/api/remoteControl")
    Call<String> remoteControl(@Field("token") String token,
                               @Field("disable") Boolean disable,
                               @Field("deviceId") Integer deviceId,
                               @Field("password") String password);

    /**
     * delete is a String here but a Boolean in centerNumber, so sosNumber sends whatever text it
     * gets while centerNumber sends "true" or "false".
     */
    @FormUrlEncoded
    @POST("/api/sosNumber")
    Call<String> sosNumber(@Field("token") String token,
                           @Field("phoneNumbers") String phoneNumbers,
                           @Field("delete") String delete,
                           @Field("deviceId") Integer deviceId);

    /**
     * Needs only the token and the device id.
     */
    @FormUrlEncoded
    @POST("/api/getSosNumbers")
    Call<String> getSosNumbers(@Field("token") String token,
                               @Field("deviceId") Integer deviceId);

    /**
     * delete is a boxed Boolean: true or false goes out as text, and null leaves the key out.
     */
    @FormUrlEncoded
    @POST("/api/centerNumber")
    Call<String> centerNumber(@Field("token") String token,
                              @Field("phoneNumber") String phoneNumber,
                              @Field("delete") Boolean delete,
                              @Field("deviceId") Integer deviceId);

    /**
     * Coordinates go out as strings, so their precision is whatever the caller's formatting gives;
     * radius and alarmType are Integers.
     */
    @FormUrlEncoded
    @POST("/api/deviceAddFence")
    Call<String> deviceAddFence(@Field("token") String token,
                                @Field("latitude") String latitude,
                                @Field("longitude") String longitude,
                                @Field("radius") Integer radius,
                                @Field("fenceName") String fenceName,
                                @Field("mode") String mode,
                                @Field("deviceId") Integer deviceId,
                                @Field("alarmType") Integer alarmType);

    /**
     * Same fields as deviceAddFence, except that fenceId picks the fence to change where
     * deviceAddFence takes a deviceId.
     */
    @FormUrlEncoded
    @POST("/api/deviceEditFence")
    Call<String> deviceEditFence(@Field("token") String token,
                                 @Field("latitude") String latitude,
                                 @Field("longitude") String longitude,
                                 @Field("radius") Integer radius,
                                 @Field("fenceName") String fenceName,
                                 @Field("mode") String mode,
                                 @Field("fenceId") Integer fenceId,
                                 @Field("alarmType") Integer alarmType);

    /**
     * Takes only the session token, with no device or fence id.
     */
    @FormUrlEncoded
    @POST("/api/deviceFences")
    Call<String> deviceFences(@Field("token") String token);

    /**
     * Sends the user id and the new language code with the token.
     */
    @FormUrlEncoded
    @POST("/api/changeLang")
    Call<String> changeLang(@Field("token") String token,
                            @Field("userId") Integer userId,
                            @Field("lang") String lang);

    // get oil status

    @FormUrlEncoded
    @POST("/api/getOilStatus")
    Call<String> getoilStatus(@Field("token") String token,
                              @Field("deviceId") Integer deviceId);

    // get power off

    @FormUrlEncoded
    @POST("/api/getPowerOff")
    Call<String> getPowerOff(@Field("token") String token,
                             @Field("deviceId") Integer deviceId);

    // get over speed

    @FormUrlEncoded
    @POST("/api/getOverSpeed")
    Call<String> getOverSpeed(@Field("token") String token,
                              @Field("deviceId") Integer deviceId);

    // get displacement

    @FormUrlEncoded
    @POST("/api/getDisplacement")
    Call<String> getDisplacement(@Field("token") String token,
                                 @Field("deviceId") Integer deviceId);

    // get BatteryLow

    @FormUrlEncoded
    @POST("/api/getBatteryLow")
    Call<String> getBatteryLow(@Field("token") String token,
                               @Field("deviceId") Integer deviceId);

    // get Vibration

    @FormUrlEncoded
    @POST("/api/getVibration")
    Call<String> getVibration(@Field("token") String token,
                              @Field("deviceId") Integer deviceId);

    // get CenterNumber

    @FormUrlEncoded
    @POST("/api/getCenterNumber")
    Call<String> getCenterNumber(@Field("token") String token,
                                 @Field("deviceId") Integer deviceId);


    // get period of date

    @FormUrlEncoded
    @POST("/api/devicePlayBack/period")
    Call<String> periodOfDate(@Field("token") String token);

    // get device play back

    @FormUrlEncoded
    @POST("/api/devicePlayBack")
    Call<String> devicePlayBack(@Field("new") Boolean isNew,
                                @Field("token") String token,
                                @Field("deviceId") Integer deviceId,
                                @Field("startDate") String startDate,
                                @Field("endDate") String endDate,
                                @Field("lastLocationId") String lastLocationId);

    // set displacement

    @FormUrlEncoded
    @POST("/api/movingAlarm")
    Call<String> movingAlarm(@Field("token") String token,
                             @Field("active") Boolean active,
                             @Field("mode") Integer mode,
                             @Field("radius") Integer radius,
                             @Field("deviceId") Integer deviceId);

    // set over speed

    @FormUrlEncoded
    @POST("/api/overSpeedAlarm")
    Call<String> overSpeedAlarm(@Field("token") String token,
                                @Field("active") Boolean active,
                                @Field("speed") Integer speed,
                                @Field("time") Integer time,
                                @Field("mode") Integer mode,
                                @Field("deviceId") Integer deviceId);

    // set Vibration

    @FormUrlEncoded
    @POST("/api/vibrationAlarm")
    Call<String> vibrationAlarm(@Field("token") String token,
                                @Field("active") Boolean active,
                                @Field("mode") Integer mode,
                                @Field("deviceId") Integer deviceId);

    // set  power off

    @FormUrlEncoded
    @POST("/api/powerOffAlarm")
    Call<String> powerOffAlarm(@Field("token") String token,
                               @Field("active") Boolean active,
                               @Field("mode") Integer mode,
                               @Field("time1") Integer time1,
                               @Field("time2") Integer time2,
                               @Field("deviceId") Integer deviceId);

    // set low Battery

    @FormUrlEncoded
    @POST("/api/lowBatteryAlarm")
    Call<String> lowBatteryAlarm(@Field("token") String token,
                                 @Field("active") Boolean active,
                                 @Field("mode") Integer mode,
                                 @Field("deviceId") Integer deviceId);

    // change GMT

    @FormUrlEncoded
    @POST("/api/changeGmt")
    Call<String> changeGmt(@Field("token") String token,
                           @Field("gZone") String gZone,
                           @Field("gHour") Integer gHour,
                           @Field("gMinute") Integer gMinute,
                           @Field("check") Boolean check,
                           @Field("deviceId") Integer deviceId);

    // manual command

    @FormUrlEncoded
    @POST("/api/manualCommand")
    Call<String> manualCommand(@Field("token") String token,
                               @Field("command") String command,
                               @Field("deviceId") Integer deviceId);
// door alarm

    @FormUrlEncoded
    @POST("/api/doorAlarm")
    Call<String> doorAlarm(@Field("token") String token,
                           @Field("deviceId") Integer deviceId,
                           @Field("command") String command);
    // x3 control

    @FormUrlEncoded
    @POST("/api/x3Control")
    Call<String> x3control(@Field("token") String token,
                           @Field("deviceId") Integer deviceId,
                           @Field("command") String command);

    // acc alarm

    @FormUrlEncoded
    @POST("/api/accAlarm")
    Call<String> accAlarm(@Field("token") String token,
                          @Field("deviceId") Integer deviceId,
                          @Field("command") String command);

    // set alarm setting
    @FormUrlEncoded
    @POST("/api/setAlarmSetting")
    Call<String> setAlarmSetting(@Field("token") String token,
                                 @Field("deviceId") Integer deviceId,
                                 @Field("alarmId") Integer alarmId,
                                 @Field("setting") boolean setting);

    // get Alarm setting
    @FormUrlEncoded
    @POST("/api/getAlarmSetting")
    Call<String> getAlarmSetting(@Field("token") String token,
                                 @Field("deviceId") Integer deviceId);

    // get Alarm Detail
    @FormUrlEncoded
    @POST("/api/getAlarmDetail")
    Call<String> getAlarmDetail(@Field("token") String token,
                                @Field("alarmId") String alarmId);


}
