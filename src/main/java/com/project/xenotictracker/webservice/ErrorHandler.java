/*
 * Maps a server response string to a localized message. retrunEror parses the text as a JSON
 * object and takes its "error" value or, failing that, its "message" value. It matches that value
 * against the code constants declared here, and each match returns a string resource. Empty input,
 * unknown codes and parse failures all return the generic failure message. Utility.parseErrorToast
 * passes failed response bodies through it and toasts the result.
 */
package com.project.xenotictracker.webservice;

import android.content.Context;

import com.project.xenotictracker.R;
import com.project.xenotictracker.widget.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandler {

    /**
     * "OK" is matched like any other code and maps to the success message, so a success status
     * passed here yields mission_accomplished rather than an error text.
     */
    public static final String isOk = "OK";
    /**
     * These values are opaque codes from the server, compared with case-sensitive equals. They
     * must stay compile-time constants because the switch in retrunEror uses them as case labels.
     */
    public static final String isNotPhoneNumber = "E_fF5KfQQpWu";
    public static final String cellPhoneIsExist = "E_76pwFHsn79";
    public static final String passwordIncorrect = "E_EgwlRVSSM6";
    public static final String tokenInvalid = "E_vAvZCzU68X";
    public static final String deviceExist = "E_VUURx2kBlQ";
    public static final String errorEditDevice = "E_j4bfpEKNxp";
    public static final String notDeviceFound = "E_9hdvyHnkhH";
    public static final String cantSaveDevice = "E_LX8hzPUJX2";
    public static final String notActive = "E_qmMUL8vAsl";
    public static final String ticketNoContent = "E_kKcH20HWDf";
    public static final String newsNoContent = "E_xqwtxyzJ2u";
    public static final String userDontHaveDevice = "E_V8IZLdMktR";
    public static final String errorNoContent = "E_z6s6zZLIP";
    public static final String deviceNoContent = "E_z6s6zZLlP0";
    public static final String alarmNotFound = "E_pm2trbK7Yp";
    public static final String errorٔOfflineDevice = "E_PXUYq9C4Sn";
    public static final String canSaveInformationDevice = "E_em9jnMvPMa";
    public static final String errorٔNotActiveAdmin = "E_XbJD56LDcf";
    public static final String notDataFoundForReplay = "E_J6mW2rEHpQ";
    public static final String notFindeLocation = "E_VSASsYg73k";
    /**
     * Differs from isNotPhoneNumber only by letter case, and because matching is case-sensitive
     * the two never match the same input.
     */
    public static final String cellPhoneNotExist = "E_fF5KfQQpwu";
    public static final String errorAlreadyActive = "E_aB7MjHvvDp";
    public static final String cantActiveUser = "E_bdCqyU6hjF";
    public static final String cantSaveNewUser = "E_sx9z9UGbIf";
    public static final String resetPasswordCantSave = "E_mRFLr7EhMX";
    public static final String isNotCorrectActivationCode = "E_Krrkip8Od6";

    public static String retrunEror(String error, Context context) {
        String returnError;
        returnError = "";
        // Null or "" skips parsing; returnError stays "", which no case matches, so the default
        // message comes back.
        if (error != null && !error.equals("")) {
            try {
                // Throws JSONException for text that isn't a JSON object, such as a plain string
                // or an array.
                JSONObject jsonObject = new JSONObject(error);
                // "error" takes precedence: for {"error":"OK","message":"x"} the code is "OK" and
                // the result is the success message.
                if (jsonObject.has("error")) {
                    returnError = jsonObject.getString("error");
                } else {
                    // If neither key exists, getString throws and the catch below handles it, so
                    // {} ends at the default message.
                    returnError = jsonObject.getString("message");
                }
            } catch (JSONException e) {
                // This toast fires here, and the method still returns the default message; a
                // caller that toasts the return value shows the failure text twice.
                Toaster.toast(context, context.getString(R.string.failed_operation_please_try_again));
                e.printStackTrace();
            }
        }
        // returnError is never null here, because it starts as "" and getString either returns a
        // value or throws.
        switch (returnError) {
            case isOk:
                returnError = context.getString(R.string.mission_accomplished);
                break;
            case cellPhoneIsExist:
                returnError = context.getString(R.string.exit_number);
                break;
            case passwordIncorrect:
                returnError = context.getString(R.string.password_entered_incorrect);
                break;
            case tokenInvalid:
                returnError = context.getString(R.string.invalid_user);
                break;
            case deviceExist:
                returnError = context.getString(R.string.device_already_registered);
                break;
            case errorEditDevice:
                returnError = context.getString(R.string.system_error_when_saving_information);
                break;
            case notDeviceFound:
                returnError = context.getString(R.string.device_not_registered);
                break;
            case cantSaveDevice:
                returnError = context.getString(R.string.device_cannot_registered);
                break;
            case notActive:
                returnError = context.getString(R.string.account_inactive);
                break;
            case ticketNoContent:
                returnError = context.getString(R.string.no_ticket_has_been_registered);
                break;
            case newsNoContent:
                returnError = context.getString(R.string.no_news_recorded_yet);
                break;
            case userDontHaveDevice:
                returnError = context.getString(R.string.no_device_registered_you);
                break;
            case errorNoContent:
                returnError = context.getString(R.string.no_response_received);
                break;
            case deviceNoContent:
                returnError = context.getString(R.string.no_response_received_device);
                break;
            case alarmNotFound:
                returnError = context.getString(R.string.message_details_are_not_available);
                break;
            case canSaveInformationDevice:
                returnError = context.getString(R.string.system_unable_store_device_information);
                break;
            case errorٔNotActiveAdmin:
                returnError = context.getString(R.string.your_account_inactive_watch_support);
                break;
            case errorٔOfflineDevice:
                returnError = context.getString(R.string.not_registered_device_offline);
                break;
            case notDataFoundForReplay:
                returnError = context.getString(R.string.there_no_path_replay);
                break;
            case notFindeLocation:
                returnError = context.getString(R.string.no_position_device);
                break;
            case cellPhoneNotExist:
                returnError = context.getString(R.string.no_mobile_number_entered);
                break;
            case errorAlreadyActive:
                returnError = context.getString(R.string.account_already_activated);
                break;
            case cantActiveUser:
                returnError = context.getString(R.string.system_able_activate_user);
                break;
            case cantSaveNewUser:
                returnError = context.getString(R.string.store_user_information);
                break;
            case resetPasswordCantSave:
                returnError = context.getString(R.string.system_unable_store_new_password);
                break;
            case isNotCorrectActivationCode:
                returnError = context.getString(R.string.verification_code_incorrect_try_again);
                break;
            // Reached for empty input, parse failures, and any code without its own case.
            default:
                returnError = context.getString(R.string.failed_operation_please_try_again);
                break;
        }
        // Every branch replaces returnError with a resource string, so the raw server code is
        // never returned.
        return returnError;
    }
}
