/*
 * Shows one device's alarm history as a paged list. `onCreateView` takes the device id and alarm
 * total from the arguments and calls `init`, which resets the counters and sends the first
 * request. Each page is handled by `getAlarmDevice`. The first page goes to `initList`, which
 * builds the adapter. After the adapter's load-more callback has fired, pages go to `initMore`,
 * which hands the new page to the adapter. `offset` counts the pages handled and is sent as the
 * paging value. `totalReceive` adds up the alarms received and is compared with `total` to choose
 * between a "no more messages" notice and error feedback.
 */
package com.project.xenotictracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.NotificationDetail;
import com.project.xenotictracker.NotificationDetailNeshan;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.AdapterClick;
import com.project.xenotictracker.adapter.ShowMoreAdapter;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.AlarmModel;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentMoreNotification extends Fragment {
    RecyclerView list;
    ProgressBar progressBar;
    TextView tv_name_device;
    ImageView refresh;
    private LinearLayoutManager layoutManager;
    private ShowMoreAdapter adapter;
    private List<Alarm> alarms = new ArrayList<>();
    private boolean isLoadmore = false;
    private Integer offset = null;
    /**
     * Highest paging value already sent. `getAlarmDevice` uses it to drop a repeat request for the
     * same or an older page. Zero means no request is guarded yet.
     */
    private static Integer lastIdRequest = 0;

    /**
     * These three fields are static, so they are shared by every instance of this fragment and
     * outlive each view.
     */
    private static int idDevice;
    private static int total;
    private static int totalReceive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more_notification, container, false);

        // Records this screen as the active fragment in preferences. `onDestroyView` sets the
        // marker back to "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), FragmentMoreNotification.class.getName());

        MainActivity.icon_guide.setVisibility(View.GONE);

        list = (RecyclerView) rootView.findViewById(R.id.list);
        refresh = (ImageView) rootView.findViewById(R.id.iv_refresh);
        progressBar = (ProgressBar) rootView.findViewById(R.id.Progress_bar);
        tv_name_device = (TextView) rootView.findViewById(R.id.tv_label);

        // Without arguments, `idDevice` and `total` keep whatever values an earlier instance left
        // in the static fields.
        if (getArguments() != null) {
            idDevice = getArguments().getInt("idDevice");
            total = getArguments().getInt("total");
        }

        DeviceInformation device = DeviceInformation.getDeviceWithId(getContext(), idDevice);
        tv_name_device.setText(device.getDeviceName());

        init();

        // The refresh button, shown only after a failed load, reruns `init` with the current
        // `offset`.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });

        return rootView;
    }

    /**
     * Clears the duplicate-request guard and the received count before asking again, so the guard
     * in `getAlarmDevice` lets this request through.
     */
    private void init() {
        lastIdRequest = 0;
        totalReceive = 0;
        refresh.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        getAlarmDevice(String.valueOf(idDevice), offset);
    }

    private void getAlarmDevice(String idDevice, Integer lastId) {
        Gson gson = new Gson();

        // The short-circuit matters: when `lastIdRequest` is 0, the possibly null `lastId` is
        // never compared. Example: after page 1 is requested, `lastIdRequest` is 1. A second
        // scroll to the end, arriving before the response raises `offset`, passes 1 again and is
        // ignored. Once `initMore` makes `offset` 2, the check passes.
        if (lastIdRequest == 0 || lastIdRequest < lastId) {
            // Kept so that `onFailure` can restore the guard, letting the same page be requested
            // again.
            final Integer previousRequest = lastIdRequest;
            // The first request sends a null offset and leaves the guard at 0.
            if (lastId != null) {
                lastIdRequest = lastId;
            }

            ServiceHelper.getInstance().getAlarmDevice(idDevice, lastId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The response can arrive after the fragment has left its activity, so all UI
                    // work is skipped then.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        if (response.code() == 200) {
                            Type userListType = new TypeToken<List<AlarmModel>>() {
                            }.getType();
                            List<AlarmModel> listData = gson.fromJson(response.body(), userListType);

                            // An empty alarm list in the first model means the server had nothing
                            // more. If everything counted in `total` has arrived, the placeholder
                            // row is dropped and the user is told there is nothing more. If
                            // nothing has arrived yet, the refresh button is offered. A partial
                            // load only hides the progress bar.
                            if (listData.get(0).getAlarm().size() == 0) {
                                if(totalReceive == total){
                                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.no_more__messages));
                                    if (adapter != null) {
                                        adapter.removeLastItem();
                                    }
                                } else if (totalReceive == 0) {
                                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_occurred_reenter));
                                    refresh.setVisibility(View.VISIBLE);
                                }
                                progressBar.setVisibility(View.GONE);
                            } else {
                                // `isLoadmore` is set only by the load-more listener and is not
                                // cleared, so after the first scroll-triggered page, every
                                // response goes through `initMore`.
                                if (isLoadmore) {
                                    for (AlarmModel myData : listData) {
                                        initMore(myData.getAlarm());
                                    }
                                } else {
                                    for (AlarmModel myData : listData) {
                                        initList(myData.getAlarm());
                                    }
                                }
                            }
                        } else {
                            // A 204 shows the generic message from `ErrorHandler`. Any other code
                            // is parsed into a toast. Refresh is offered only when nothing has
                            // been loaded, so a failed later page leaves the shown list in place.
                            if (response.code() != 204) {
                                Utility.parseErrorToast(response, getActivity());
                            } else {
                                String msg = ErrorHandler.retrunEror("", getActivity());
                                Toaster.toast(getActivity(), msg);
                            }
                            if (totalReceive == 0) {
                                refresh.setVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Reached on a parsing or UI failure. It uses the same `total` and
                        // `totalReceive` comparison as above, but a partial load loses its
                        // placeholder row here.
                        if(totalReceive == total){
                            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.no_more__messages));
                            if (adapter != null) {
                                adapter.removeLastItem();
                            }
                        }else {
                            if(totalReceive == 0){
                                Toaster.toast(getContext(), getActivity().getResources().getString(R.string.check_internet));
                                refresh.setVisibility(View.VISIBLE);
                            }else if (totalReceive > 0){
                                adapter.removeLastItem();
                                Toaster.toast(getContext(), getActivity().getResources().getString(R.string.check_internet));
                            }else {
                                Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_occurred_reenter));
                            }
                        }
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The guard is restored before the activity check, so it is reset even when
                    // the fragment has already gone.
                    lastIdRequest = previousRequest;
                    if (getActivity() == null) {
                        return;
                    }
                    // Unlike the catch above, a partial load keeps the placeholder row here, and
                    // setLoaded lets the next scroll to it ask for the page again.
                    if(totalReceive == total){
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.no_more__messages));
                        if (adapter != null) {
                            adapter.removeLastItem();
                            adapter.setLoaded();
                        }
                    }else {
                        if(totalReceive == 0){
                            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.check_internet));
                            refresh.setVisibility(View.VISIBLE);
                        }else if (totalReceive > 0){
                            adapter.setLoaded();
                            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.check_internet));
                        }else {
                            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_occurred_reenter));
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds the list for the first page. `offset` goes from null to 0 and then to 1. Example: a
     * first page of 20 alarms with a `total` of 55 gives `offset` 1, `totalReceive` 20, and 21
     * list entries including the trailing null.
     */
    private void initList(List<Alarm> data) {
        LayoutAnimationController animation = AnimationUtils
                .loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        if (getArguments() != null) {
            alarms = data;
            if (offset == null) {
                offset = 0;
            }

            offset++;
            totalReceive = totalReceive + data.size();
        }

        // The trailing null is the placeholder row that `removeLastItem` takes off when a page
        // arrives or loading ends.
        alarms.add(null);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setLayoutAnimation(animation);
        list.setItemAnimator(new DefaultItemAnimator());
        // Tapping an alarm opens `NotificationDetail` when `getDefaultMap` is true, otherwise
        // `NotificationDetailNeshan`. The alarm, device id and alarm id are passed as extras.
        // Offline, only a toast is shown.
        adapter = new ShowMoreAdapter(alarms, list, new AdapterClick<Alarm>() {
            @Override
            public void onClick(Alarm object, int position, boolean isLongClick) {
                if (GeneralHelper.isOnline(getContext())) {
                    Intent intent;
                    if (PreferenceHandler.getDefaultMap(getActivity()))
                        intent = new Intent(getActivity(), NotificationDetail.class);
                    else
                        intent = new Intent(getActivity(), NotificationDetailNeshan.class);

                    intent.putExtra("item", object);
                    intent.putExtra("idDevice",idDevice);
                    intent.putExtra("idAlarm",object.getId());
                    startActivity(intent);
                } else {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        }, getActivity());
        adapter.setOnItemListener(new ShowMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HashMap<String, String> map) {

            }
        });
        // Asks for the next page with the current `offset`. Repeated calls before `offset` grows
        // are dropped by the guard in `getAlarmDevice`.
        adapter.setOnLoadMoreListener(new ShowMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isLoadmore = true;
                getAlarmDevice(String.valueOf(idDevice), offset);
            }
        });
        progressBar.setVisibility(View.GONE);
        list.setAdapter(adapter);
    }

    /**
     * The previous list is cleared, then `alarms` is pointed at the new page plus a trailing null.
     * Example: a second page of 20 alarms raises `offset` to 2 and `totalReceive` from 20 to 40.
     */
    private void initMore(List<Alarm> data) {
        alarms.clear();
        alarms = data;
        offset++;
        totalReceive = totalReceive + data.size();
        alarms.add(null);
        // Adapter changes are posted to the list's handler while no layout pass is running. The
        // old placeholder is removed and loading is marked done before `update` receives the new
        // page. If a layout pass has started by then, the update is posted once more. When the
        // first check finds a layout pass running, only the placeholder is removed.
        if (!list.isComputingLayout()) {
            list.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.removeLastItem();
                    adapter.setLoaded();
                    if (!list.isComputingLayout()) {
                        adapter.update(alarms);
                    } else {
                        list.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.update(alarms);
                            }
                        });
                    }
                }
            });
        } else {
            adapter.removeLastItem();
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the active-fragment marker set in `onCreateView`.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
