/*
 * Retrofit service with one GET call that asks the relative path json/ for a JSON body.
 */
package com.project.xenotictracker.GeoLocation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface IpService {
    @Headers("Accept: application/json")
    @GET("json/")
    Call<ResponseBody> getGeoLocationModel();
}
