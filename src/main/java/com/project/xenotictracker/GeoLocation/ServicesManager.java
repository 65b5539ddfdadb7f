package com.project.xenotictracker.GeoLocation;

import android.os.Handler;
import android.os.Looper;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The IP-geolocation lookup, over {@link IpService}. The service is ip-api.com unless the system
 * property "geolocation.base_url" names another. Replies reach the callbacks on the main thread.
 */
public class ServicesManager {

    private static ServicesManager instance;
    private final IpService ipService;

    private ServicesManager() {
        ipService = new Retrofit.Builder()
                .baseUrl(System.getProperty("geolocation.base_url", "http://ip-api.com/"))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(IpService.class);
    }

    public static synchronized ServicesManager getInstance() {
        if (instance == null)
            instance = new ServicesManager();
        return instance;
    }

    public Call<ResponseBody> geoLocationModelCall() {
        return ipService.getGeoLocationModel();
    }
}
