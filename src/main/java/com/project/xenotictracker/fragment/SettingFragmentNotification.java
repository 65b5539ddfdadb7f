/*
 * Shows and edits per-type alarm notification settings for the device passed as "info".
 * onCreateView reads the device and calls notificationSetting. That method fetches the settings as
 * a JSON string, parses it with Gson into NotificationTypeModel items, and calls initList to bind
 * them to a RecyclerView. Each toggle in the adapter goes to setSettingAlarm when the device is
 * online. When offline, or when the request fails, the toggle is undone in the shared list. The
 * active fragment name is set in preferences while the view exists and reset to "first" afterward.
 */
package com.project.xenotictracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.App;
import com.project.xenotictracker.LoginActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.SettingAlarmNotificationAdapter;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.NotificationTypeModel;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFragmentNotification extends Fragment {

    private View v;
    RecyclerView mRecyclerView;
    private DeviceInformation information;


    SettingAlarmNotificationAdapter settingAlarmNotificationAdapter;

    /**
     * This list is shared by the adapter and both undo loops. It is replaced whole by the parsed
     * response before initList, so the adapter always wraps the loaded list.
     */
    List<NotificationTypeModel> notificationTypeModelArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        v = inflater.inflate(R.layout.fragment_notification_alarm_setting, container, false);
        PreferenceHandler.setActiveFragmentNow(getActivity(), SettingFragmentNotification.class.getName());
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_notification_list_device);
        // A DeviceInformation under "info" is required; its pkId identifies the device in both
        // requests.
        information = (DeviceInformation) getArguments().getSerializable("info");
        notificationSetting();

        return v;
    }

    private void notificationSetting() {

        ServiceHelper.getInstance().getAlarmSetting(information.getPkId()).
                enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        try {
                            // Retrofit returns a null body for non-2xx responses, so any HTTP
                            // error toasts invalid_user and opens LoginActivity. A 2xx response
                            // with a body but a code other than 200 is ignored.
                            if (response.body() != null) {

                                if (response.code() == 200) {

                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the generic
                                    // List<NotificationTypeModel> type so Gson can build typed
                                    // elements.
                                    Type type = new TypeToken<List<NotificationTypeModel>>() {
                                    }.getType();
                                    List<NotificationTypeModel> walletItem = gson.fromJson(response.body(), type);
                                    notificationTypeModelArrayList = walletItem;
                                    initList();
                                }
                            } else {
                                Toaster.toast(App.getAppContext(), getActivity().getResources().getString(R.string.invalid_user));
                                startActivity(new Intent(App.getAppContext(), LoginActivity.class));
                            }
                        } catch (Exception e) {
                            // Parse errors such as malformed JSON end here and are only printed;
                            // the list stays as it was and no adapter is set.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On a network failure the screen shows no list.
                        Toaster.toast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.check_your_internet));
                    }
                });

    }

    private void initList() {

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);

        settingAlarmNotificationAdapter = new SettingAlarmNotificationAdapter(getActivity(), notificationTypeModelArrayList);
        settingAlarmNotificationAdapter.setSetOnSettingAlarmNotificationAdapterListener(new SettingAlarmNotificationAdapter.setOnSettingAlarmNotificationAdapterListener() {
            @Override
            public void onClickItem(int statusModeId, boolean mode) {

                if(GeneralHelper.isOnline(getActivity())){
                    setSettingAlarm(information.getPkId(), statusModeId, mode);
                } else {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.check_your_internet));
                    // The toggle is undone: the type's row gets its previous status back.
                    for (int i = 0; i < notificationTypeModelArrayList.size(); i++)
                        if (notificationTypeModelArrayList.get(i).getId() == statusModeId) {
                            // The restored status comes from the requested mode: mode true gives
                            // status 0 and false gives 1. A new model with the same id and title
                            // replaces the row, and notifyItemChanged(i) redraws only that row.
                            // Every row with a matching id is rewritten.
                            notificationTypeModelArrayList.set(i, new NotificationTypeModel(statusModeId, notificationTypeModelArrayList.get(i).getTitle(), mode ? 0 : 1));
                            settingAlarmNotificationAdapter.notifyItemChanged(i);
                        }
                }
            }
        });
        // Item changes do not resize the list, which allows the fixed-size optimization.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setLayoutAnimation(controller);
        mRecyclerView.setAdapter(settingAlarmNotificationAdapter);

    }


    /**
     * The result is ignored on success, so the list is not refreshed from the server after a
     * toggle. On failure the toggle is undone.
     */
    private void setSettingAlarm(int deviceId, int statusModeId, boolean mode){

        // mode is sent as requested; the local row already shows it, so nothing is updated on
        // success.
        ServiceHelper.getInstance().setAlarmSetting(deviceId, statusModeId, mode).
                enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }

                    // Retrofit calls this for network or processing errors. HTTP error responses
                    // arrive in the empty onResponse instead and leave the toggle as shown.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toaster.toast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.check_your_internet));
                        for (int i = 0; i < notificationTypeModelArrayList.size(); i++)
                            if (notificationTypeModelArrayList.get(i).getId() == statusModeId) {
                                // The same mapping applies as in the offline path: mode true
                                // restores status 0 and false restores 1.
                                notificationTypeModelArrayList.set(i, new NotificationTypeModel(statusModeId, notificationTypeModelArrayList.get(i).getTitle(), mode ? 0 : 1));
                                settingAlarmNotificationAdapter.notifyItemChanged(i);
                            }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Replaces the class name set in onCreateView with the "first" marker.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");

        super.onDestroyView();
    }
}
