package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.xenotictracker.R;
import com.project.xenotictracker.event.EventBus;
import com.project.xenotictracker.event.SkipGuide;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.AllSelectedDevice;
import com.project.xenotictracker.model.DeviceInformation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;

/**
 * MainActivity's first tab: every stored device. It also runs the list part of the main-page
 * tour: the select-device guide on the first row's checkbox, then the device-menu guide, whose
 * child guides end by handing the tour back to MainActivity (ShowGuideBackAddDevice).
 */
public class AllDeviceFragment extends DeviceListFragment {

    /**
     * Set by MainActivity when the select-device guide is due. It stays set until the guide is
     * shown, so a list rebuilt in between (a device poll rebuilds the pager) still shows it.
     */
    public static boolean selectSmoothGuide;

    private Disposable guideSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only when no screen is shown over the pager, so a pager rebuild under another screen
        // doesn't take over that screen's marker. MainActivity's guide icon reads it.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            PreferenceHandler.setActiveFragmentNow(getActivity(), AllDeviceFragment.class.getName());
        }
        // MainActivity calls continueGuide on its own instance, which need not be the one the
        // pager shows; the subject reaches whichever instance has a view.
        guideSubscription = EventBus.getInstance().getShowGuideSelectDeviceSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> showSelectDeviceGuide());
        return view;
    }

    /**
     * Continues MainActivity's tour on the list with the select-device guide.
     */
    public void continueGuide() {
        EventBus.getInstance().postShowGuideSelectDeviceAction(EventBus.ACTION_SHOW_GUIDE_SELECT_DEVICE);
    }

    @Override
    protected boolean shows(DeviceInformation device) {
        return true;
    }

    @Override
    protected void setSelectedCount(int count) {
        AllSelectedDevice.setSizeAll(count);
    }

    /**
     * Nothing is sent from here: ExpandableAdapter itself sends "AllDeviceFragment".
     */
    @Override
    protected String getSelectionChangedAction() {
        return null;
    }

    @Override
    protected void onListShown() {
        adapter.setOnRecyclerViewListener(this::showDeviceMenuGuide);
        showSelectDeviceGuide();
    }

    /**
     * Shows the select-device guide on the first row once it is laid out, if the guide is due and
     * the list has a device.
     */
    private void showSelectDeviceGuide() {
        if (!selectSmoothGuide || adapter == null || adapter.getGroupCount() == 0) {
            return;
        }
        recyclerView.post(() -> {
            if (layoutManager == null || !selectSmoothGuide) {
                return;
            }
            View row = layoutManager.findViewByPosition(0);
            if (row != null) {
                selectSmoothGuide = false;
                adapter.selectDeviceGuide(row);
            }
        });
    }

    /**
     * Follows the select-device guide with the device-menu guide on the same row (shown once;
     * ExpandableAdapter checks its preference).
     */
    private void showDeviceMenuGuide() {
        View row = layoutManager == null ? null : layoutManager.findViewByPosition(0);
        if (row != null) {
            adapter.deviceMenuGuide(row, itemManager);
        }
    }

    /**
     * A skipped tour drops a select-device guide still due.
     */
    @Subscribe
    public void onSkipGuide(SkipGuide skipGuide) {
        selectSmoothGuide = false;
    }

    @Override
    public void onDestroyView() {
        if (guideSubscription != null) {
            guideSubscription.dispose();
            guideSubscription = null;
        }
        super.onDestroyView();
    }
}
