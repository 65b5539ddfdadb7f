/*
 * Lists the safe zones (fences) of one device, received as the "item" argument, and lets the user
 * add, edit, enable or disable them. onResume schedules getList after 400 ms. getList downloads
 * every device's fences, picks the entry whose device id matches the device's pkId, binds a
 * SafeZoneAdapter and hides the add button when zones exist. SendFence events on the greenrobot
 * EventBus either toggle a fence through deviceStatusFence, which reloads the list on "OK", or
 * open it in an editor. An RxJava subject from the app's own EventBus class replays the edit and
 * disable guides, and the map preference picks between SafeZoneFragment and SafeZoneFragmentNeshan
 * for adding and editing.
 */
package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.GuidePage;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.SafeZoneAdapter;
import com.project.xenotictracker.event.SendFence;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.FenceModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.FloatingActionButton;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListOfSafeZoneFragment extends Fragment {

    /**
     * Add button, shown only while no zone is listed for the device.
     */
    FloatingActionButton add;
    RecyclerView list;
    /**
     * Holds the most recent fence-list call; replaced on every getList.
     */
    private Call<String> callGet;
    /**
     * The device whose fences are shown; it stays null without arguments, and getList's pkId
     * comparison then throws, which its catch absorbs.
     */
    private DeviceInformation information;
    private LinearLayoutManager layoutManager;
    /**
     * Shared by deviceStatusFence and getList; after a status change the dialog stays open through
     * the reload, and the reload dismisses it.
     */
    private DialogFragment loadingDialog;
    /**
     * Rebuilt on each successful load; the guide callbacks read it, so they need a list to have
     * loaded.
     */
    private SafeZoneAdapter adapter;
    /**
     * Runs the delayed list loads; onPause clears its pending messages.
     */
    private Handler handler = new Handler();
    /**
     * Set in onSubscribe and disposed in onDestroyView.
     */
    private Disposable guideDisposable;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListOfSafeZoneFragment.class.getName());
        add = (FloatingActionButton) view.findViewById(R.id.add);
        list = (RecyclerView) view.findViewById(R.id.recyclerview);

        // The device is passed as a Serializable DeviceInformation under the key "item".
        if (getArguments() != null) {
            information = (DeviceInformation) getArguments().getSerializable("item");
        }
        //register of receiver
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        // Visible until the first load shows that zones exist.
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", information);
            // The bundle carries only the device and no "info", so the editor opens without an
            // existing fence; the same map choice is made in getEvent.
            if (PreferenceHandler.getDefaultMap(getActivity())) {
                ((MainActivity) getActivity()).addFragment(false, new SafeZoneFragment(), bundle,
                        true, 1,
                        getActivity().getResources().getString(R.string.safe_zone_fm));
            } else {
                ((MainActivity) getActivity()).addFragment(false, new SafeZoneFragmentNeshan(), bundle,
                        true, 1,
                        getActivity().getResources().getString(R.string.safe_zone_fm_neshan));
            }
        });

        // Each emission replays the guides, and its integer value is ignored. Both seen flags are
        // cleared first, so the edit guide always shows. Dismissing it marks edit as seen and
        // opens the disable guide, whose dismissal marks disable as seen.
        com.project.xenotictracker.event.EventBus.getInstance().getShowGuideAgainSafeZoneSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        guideDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        try {
                            PreferenceHandler.setGuideSafeZoneDisable(getContext(), false);
                            PreferenceHandler.setGuideSafeZoneEdit(getContext(), false);
                            if (!PreferenceHandler.getGuideSafeZoneEdit(getContext())) {
                                // If no list has loaded yet, adapter is null and the exception is
                                // swallowed by the empty catch, so no guide appears.
                                GuidePage.show(getActivity(), adapter.getParentGuide(),
                                        getActivity().getResources().getString
                                                (R.string.guide_safe_zone_edit_title),
                                        getActivity().getResources().getString
                                                (R.string.guide_safe_zone_edit_description),
                                        new GuidePage.onGuideListener() {
                                            @Override
                                            public void onDismiss(View view) {
                                                PreferenceHandler.setGuideSafeZoneEdit(getContext(), true);
                                                GuidePage.show(getActivity(), adapter.getActiveGuide(),
                                                        getActivity().getResources().getString
                                                                (R.string.guide_safe_zone_disable_title),
                                                        getActivity().getResources().getString
                                                                (R.string.guide_safe_zone_disable_description),
                                                        new GuidePage.onGuideListener() {
                                                            @Override
                                                            public void onDismiss(View view) {
                                                            PreferenceHandler.setGuideSafeZoneDisable(getContext(), true);

                                                            }
                                                        }, new GuidePage.onBtnListener() {
                                                            @Override
                                                            public void onDismiss(View view) {


                                                            }
                                                        });
                                            }
                                        }, new GuidePage.onBtnListener() {
                                            @Override
                                            public void onDismiss(View view) {

                                            }
                                        });


                            }

                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        return view;
    }
    @Override
    public void onDetach() {
        // Pairs with the registration in onCreateView. The host's direct button is then restored
        // inside a try, since the cast or getActivity may fail at this point.
        EventBus.getDefault().unregister(this);
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }
    /**
     * A SendFence with isActive set means toggle that fence. With isActive null it means edit, and
     * the editor receives both the device ("item") and the fence ("info").
     */
    @Subscribe
    public void getEvent(SendFence fence) {
        if (fence.isActive != null) {
            // Posted on a new Handler rather than the field, so onPause does not cancel this
            // pending status request.
            new Handler().postDelayed(() -> deviceStatusFence(fence.isActive, fence.fence.getId()), 150);


        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", information);
            bundle.putSerializable("info", fence.fence);
            if (PreferenceHandler.getDefaultMap(getActivity())) {
                ((MainActivity) getActivity()).addFragment(false, new SafeZoneFragment(), bundle,
                        true, 1,
                        getActivity().getResources().getString(R.string.safe_zone_fm));
            } else {
                ((MainActivity) getActivity()).addFragment(false, new SafeZoneFragmentNeshan(), bundle,
                        true, 1,
                        getActivity().getResources().getString(R.string.safe_zone_fm_neshan));
            }


        }
    }
    /**
     * The server replies in plain text, and only "OK" counts as success. Success toasts according
     * to isActive (0 means disabled, anything else activated) and calls getList(true), which keeps
     * the same loading dialog until the reload dismisses it. Any other body just closes the
     * dialog, and a null body also toasts the parsed error followed by a generic message.
     */
    private void deviceStatusFence(final Integer isActive, Integer id) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        ServiceHelper.getInstance().deviceStatusFence(isActive, id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    if (response.body().equals("OK")) {
                     try {
                          if (isActive == 0) {
                            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.specified_safe_zone_has_been_disabled));
                          } else {
                         Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.specified_safe_zone_activated));

                           }
                         getList(true);
                     } catch (Exception e) {
                          e.printStackTrace();
                         }
                    } else {
                        loadingDialog.dismiss();
                    }

                } else {
                    loadingDialog.dismiss();
                    Utility.parseErrorToast(response, getActivity());
                    Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.problem_with_server));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * With isFromDisable true, the dialog opened by deviceStatusFence is reused instead of opening
     * a second one.
     */
    private void getList(final boolean isFromDisable) {
        if (!isFromDisable)
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);

        callGet = ServiceHelper.getInstance().deviceFences();
        callGet.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        // The TypeToken keeps the List<FenceModel> element type available to Gson
                        // at runtime.
                        Type listType = new TypeToken<List<FenceModel>>() {
                        }.getType();
                        List<FenceModel> fenceModels = gson.fromJson(response.body(), listType);

                        // Old rows are cleared before rebinding so stale items do not linger.
                        if (adapter != null) {
                            adapter.remove();
                            list.removeAllViews();
                        }
                        // Each FenceModel holds one device's fences, and the last entry matching
                        // pkId wins. If none matches, adapter keeps its previous, already cleared
                        // object, or stays null on the first load.
                        for (FenceModel fenceModel : fenceModels) {
                            if (fenceModel.getDeviceId() == information.getPkId()) {
                                adapter = new SafeZoneAdapter(fenceModel.getFence(), getActivity());
                            }
                        }
                        list.setAdapter(adapter);
                        // For example, a device with 2 zones hides the add button, while no zones
                        // or no match shows it and may show the add guide.
                        if (adapter != null && adapter.getItemCount() != 0) {
                            add.setVisibility(View.GONE);

                        } else {
                            add.setVisibility(View.VISIBLE);
                            // The add guide shows on each load until it has been dismissed once,
                            // because the dismissal stores the flag.
                            if (!PreferenceHandler.getGuideSafeZonePageAdd(getActivity()))
                            GuidePage.show(getActivity(), add,
                                    getActivity().getResources().getString    (R.string.guide_add_safezone_title),
                                    getActivity().getResources().getString(R.string.guide_add_safezone_description),
                                    new GuidePage.onGuideListener() {
                                        @Override
                                        public void onDismiss(View view) {
                                            PreferenceHandler.setGuideSafeZonePageAdd(getActivity(), true);

                                        }
                                    }, new GuidePage.onBtnListener() {
                                        @Override
                                        public void onDismiss(View view) {

                                        }
                                    });

                        }

                    } else if (response.code() == 204) {

                    } else
                        Utility.parseErrorToast(response, getActivity());
                    // Reached on every non-throwing path, so the dialog closes here whether this
                    // call or deviceStatusFence opened it.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Dismissed inside its own try because the dialog may be null or already gone.
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // On a network failure the toast shows first, then the dialog is closed.
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.problem_with_server));
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onResume() {
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListOfSafeZoneFragment.class.getName());
        // Loading 400 ms after every resume refreshes the list on return from the editor, and
        // onPause drops the load if the user leaves first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getList(false);

            }
        }, 400);
        super.onResume();
    }
    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }
    @Override
    public void onDestroyView() {
        // Stops guide replays from reaching a destroyed view, then resets the active-screen marker
        // to "first".
        if (guideDisposable != null)
            guideDisposable.dispose();
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
