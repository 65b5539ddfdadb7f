/*
 * Fetches a user's devices from the web service and turns each DeviceInfoResponse into a
 * DeviceType kept in memory. A caller builds it with a context and user id, registers a listener
 * with setOnSyncListener, calls sync(), and reads getDeviceList() once onSync fires, since
 * Retrofit runs the request asynchronously. The list is never cleared, so a second sync() on the
 * same instance appends to earlier results.
 */
package com.project.xenotictracker.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInfoResponse;
import com.project.xenotictracker.model.DeviceType;
import com.project.xenotictracker.webservice.ServiceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceSync {

    private List<DeviceType> deviceTypeList = new ArrayList<>();
    private Context context;
    private Integer idUser;
   private onSyncListener onSyncListener;

    public DeviceSync(Context context, int idUser) {
        this.context = context;
        this.idUser = idUser;
    }

    public interface onSyncListener {

        void  onSync();
    }


    public void setOnSyncListener(onSyncListener onSyncListener) {
        this.onSyncListener = onSyncListener;
    }

    public void sync() {

        ServiceHelper.getInstance().getDevice(idUser, PreferenceHandler.getSecure(context)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Gson gson=new Gson();
                    // TypeToken keeps the generic List<DeviceInfoResponse> type so Gson builds
                    // DeviceInfoResponse objects rather than maps.
                    Type type = new TypeToken<List<DeviceInfoResponse>>() {}.getType();
                    // Gson returns null for a null body, as on a non-2xx response. The loop then
                    // throws into the catch, and onSync is still called below.
                    List<DeviceInfoResponse> deviceTypeResponseList = gson.fromJson(response.body(),type);
                    List<String> filterList=new ArrayList<>();

                    for (DeviceInfoResponse deviceInfoResponse1:deviceTypeResponseList){
                        deviceTypeList.add(new DeviceType(deviceInfoResponse1.getId(), deviceInfoResponse1.getDeviceType(), deviceInfoResponse1.getIsConnected()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The try catches the NullPointerException thrown when no listener was set, while
                // onFailure checks for null instead.
                try {
                    onSyncListener.onSync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Transport failures still notify the listener.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (onSyncListener != null) onSyncListener.onSync();

            }
        });
    }

    /**
     * Returns the same list object the callback fills, so a reference taken before onSync also
     * sees entries added later.
     */
    public List<DeviceType> getDeviceList() {

        try {
            return deviceTypeList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
