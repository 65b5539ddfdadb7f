/*
 * Shows the newest stored alarms of every saved device in one list, grouped under a header per
 * device. `onCreateView` loads the devices from local storage and asks the server for all of their
 * alarms in one request. A 200 response replaces the locally stored alarms, saves each device's
 * latest alarm id and keeps per-device totals. Every outcome, including failure, ends in
 * `initAdapter`, which reads alarms back from storage and wraps `MessageAdapter` in
 * `SimpleSectionedRecyclerViewAdapter`. The "show all" action on a header opens
 * `FragmentMoreNotification` for that device.
 */
package com.project.xenotictracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.LoginActivity;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.NotificationDetail;
import com.project.xenotictracker.NotificationDetailNeshan;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.DividerDecoration;
import com.project.xenotictracker.adapter.MessageAdapter;
import com.project.xenotictracker.adapter.SimpleSectionedRecyclerViewAdapter;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.AlarmModel;
import com.project.xenotictracker.model.AlarmViewModel;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListMessageFragment extends Fragment {
    RecyclerView mRecyclerView;
    List<DeviceInformation> listDevice = new ArrayList<>();
    List<Alarm> alarmList = new ArrayList<>();
    /**
     * The four maps below are keyed by device name, so devices sharing a name share one entry.
     */
    HashMap<String, Integer> sizeListDevice = new HashMap<>();
    HashMap<String, Integer> idListDevice = new HashMap<>();
    HashMap<String, Integer> totalDevice = new HashMap<>();
    HashMap<String, Integer> idLastAlarmDevice = new HashMap<>();

    private MessageAdapter mAdapter;
    private DialogFragment loadingDialog;
    /**
     * Per-device alarm totals in response order. The field stays null until a 200 response is
     * parsed.
     */
    private int[] total;
    private int i = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_msg, container, false);
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListMessageFragment.class.getName());
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        listDevice = DeviceInformation.getAll(getActivity());
        getAlarmDevice();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(),
                        DividerItemDecoration.VERTICAL));


        return rootView;
    }

    private void getAlarmDevice() {
        Gson gson = new Gson();
        JSONArray arrId = new JSONArray();

        // This dialog stays up until the end of `initAdapter`.
        loadingDialog = DialogHelper.showLoadingDialog(getChildFragmentManager(), R.string.loading);

        List<AlarmViewModel> alarmviewmodel = new ArrayList<>();
        for (int j = 0; j < listDevice.size(); j++) {
            alarmviewmodel.add(new AlarmViewModel(listDevice.get(j).getPkId(), null));

            // Taken before the request, so this holds each device's last alarm id from before this
            // refresh, even after `updateAlarmId` stores a newer one.
            idLastAlarmDevice.put(listDevice.get(j).getDeviceName(), listDevice.get(j).getLastAlarmId());
            // The request body is a JSON array of the device ids, for example [3,7].
            arrId.put(listDevice.get(j).getPkId());
        }
        String json = arrId.toString();


        ServiceHelper.getInstance().getAlarmDevice(json).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        Type userListType = new TypeToken<List<AlarmModel>>() {
                        }.getType();
                        List<AlarmModel> myDataList = gson.fromJson(response.body(), userListType);
                        // `initAdapter` reads this array by local device index, so entry i is
                        // taken as the total of the i-th stored device.
                        total = new int[myDataList.size()];
                        // Stored alarms are cleared only on a 200 response. Other paths show what
                        // was stored before.
                        Alarm.clear(getContext());
                        i = 0;
                        for (AlarmModel myData : myDataList) {
                            // The page is reversed in place, so the id saved by `updateAlarmId`
                            // below comes from what was the first element of the response.
                            Collections.reverse(myData.getAlarm());
                            total[i] = myData.getTotal();
                            for (Alarm alarm : myData.getAlarm()) {
                                // Alarms arrive grouped per device, so each one is stamped with
                                // its group's device id before storing.
                                alarm.setDeviceId(myData.getDeviceId());
                            }
                            // A device with no alarms in the response keeps its stored last alarm
                            // id.
                            if (myData.getAlarm().size() != 0) {
                                Alarm.insert(getActivity(), myData.getAlarm());
                                DeviceInformation.updateAlarmId(getActivity(),
                                        myData.getAlarm().get(myData.getAlarm().size() - 1).getId(),
                                        myData.getDeviceId());
                            }
                            i++;
                        }
                        initAdapter();
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, getActivity());
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                        initAdapter();
                    } else {
                        String msg = ErrorHandler.retrunEror("", getActivity());
                        Toaster.toast(getActivity(), msg);
                        initAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    initAdapter();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                initAdapter();
            }
        });

    }

    /**
     * Flattens the stored alarms of all devices into one list and records where each device's
     * header goes. Example: device A with 3 alarms, B with none and C with 2 gives headers {0:A,
     * 3:C} over 5 rows. A device with no alarms gets no header. If the first device is empty, `k`
     * is still 0, so the next device's header lands at 0.
     */
    private void initAdapter() {
        try {

            LayoutAnimationController animation = AnimationUtils
                    .loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            int k = 0;

            HashMap<Integer, String> ListHeader = new HashMap<>();
            List<Alarm> SuperAlarmList = new ArrayList<>();
            for (int j = 0; j < listDevice.size(); j++) {
                DeviceInformation device = listDevice.get(j);
                List<Alarm> tempList = Alarm.getAllWithid(getActivity(), device.getPkId(), true);

                // Stamps each stored alarm with its device id so the click handler can pass it on.
                for (int c = 0; c < tempList.size(); c++)
                    tempList.get(c).setDeviceId(device.getPkId());

                // totals are only known after a successful request
                totalDevice.put(device.getDeviceName(), total != null && j < total.length ? total[j] : 0);
                // Per-device row counts and ids handed to the sectioned adapter and used by the
                // "show all" handler.
                sizeListDevice.put(device.getDeviceName(), tempList.size());
                idListDevice.put(device.getDeviceName(), device.getPkId());

                if (tempList.size() != 0) {
                    alarmList = new ArrayList<>();
                    for (int l = 0; l < (tempList.size()); l++)
                        alarmList.add(tempList.get(l));

                    if (j == 0) {
                        ListHeader.put(0, device.getDeviceName());
                        k = alarmList.size();
                    } else {
                        ListHeader.put(k, device.getDeviceName());
                        k = k + alarmList.size();
                    }
                    SuperAlarmList.addAll(alarmList);
                }
            }

            // Long clicks are ignored. A short click opens the map detail screen chosen by
            // `getDefaultMap`, or shows a toast when offline.
            mAdapter = new MessageAdapter(getActivity(), SuperAlarmList, (object, position, isLongClick) -> {
                if (!isLongClick) {
                    if (GeneralHelper.isOnline(getContext())) {
                        Intent intent;
                        if (PreferenceHandler.getDefaultMap(getActivity()))
                            intent = new Intent(getActivity(), NotificationDetail.class);
                        else
                            intent = new Intent(getActivity(), NotificationDetailNeshan.class);

                        intent.putExtra("item", object);
                        intent.putExtra("idDevice", object.getDeviceId());
                        intent.putExtra("idAlarm", object.getId());
                        startActivity(intent);
                    } else {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    }
                }

            });

            // `HashMap` iteration order is unspecified, so the sections reach the adapter in no
            // particular order.
            List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : ListHeader.entrySet())
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(entry.getKey(), entry.getValue()));
            //add device header


            SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
            SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new
                    SimpleSectionedRecyclerViewAdapter(getActivity(), R.layout.view_header, R.id.header_more, R.id.header, R.id.tv_total_message, mAdapter, sizeListDevice, idLastAlarmDevice, totalDevice);
            mSectionedAdapter.setSections(sections.toArray(dummy));
            // Looks up the device's total and id by name. The total falls back to 0 if the name is
            // missing. It opens `FragmentMoreNotification` with the "total" and "idDevice" keys
            // that fragment reads from its arguments.
            mSectionedAdapter.setOnsetAllShowListener(new SimpleSectionedRecyclerViewAdapter.onsetAllShowListener() {
                @Override
                public void onClick(String deviceName) {
                    if (GeneralHelper.isOnline(getContext())) {
                        int tot = 0;
                        for (Map.Entry<String, Integer> entry : totalDevice.entrySet())
                            if (entry.getKey().compareTo(deviceName) == 0)
                                tot = entry.getValue();

                        for (Map.Entry<String, Integer> entry : idListDevice.entrySet()) {
                            if (entry.getKey().compareTo(deviceName) == 0) {

                                Bundle bundle = new Bundle();
                                bundle.putInt("total", tot);
                                bundle.putInt("idDevice", entry.getValue());
                                ((MainActivity) getActivity()).addFragment(true, new FragmentMoreNotification(), bundle, true, 1, getActivity().getResources().getString(R.string.fragment_more_notif));

                            }
                        }
                    } else {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    }
                }
            });

            mRecyclerView.setLayoutAnimation(animation);
            mRecyclerView.setAdapter(mSectionedAdapter);

            // This adds a second decoration on top of the `DividerItemDecoration` added in
            // `onCreateView`.
            mRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));

            // A failure in `dismiss` is only logged, so the list already attached stays in place.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the active-fragment marker set in `onCreateView`.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
