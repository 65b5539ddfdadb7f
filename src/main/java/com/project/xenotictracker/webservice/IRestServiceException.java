/*
 * Declares a Retrofit call that posts a crash report as a form-encoded body to /crash_logger.php.
 * It sends device, network, app-version and crash-detail strings and reads the reply as a String.
 */
package com.project.xenotictracker.webservice;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IRestServiceException {

    /**
     * Field keys are sent exactly as written, SKD_Version included, so the server must expect
     * these names.
     */
    @FormUrlEncoded
    @POST("/crash_logger.php")
    Call<String> sendException(
            @Field("Android_Version") String android_Version,
            @Field("SKD_Version") String sKD_Version,
            @Field("Phone_Model") String Phone_Model,
            @Field("Internet_Type") String Internet_Type,
            @Field("App_Version") String App_Version,
            @Field("App_Version_Code") String App_Version_Code,
            @Field("Crash_Details") String Crash_Details);


}
