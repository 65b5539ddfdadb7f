package com.project.xenotictracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.DeviceExpandableDataProvider;
import com.project.xenotictracker.adapter.ExpandableAdapter;
import com.project.xenotictracker.event.AddNewDevice;
import com.project.xenotictracker.model.DeviceInformation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Common part of MainActivity's three device tabs: the stored devices this tab shows, as an
 * expandable list (ExpandableAdapter over a DeviceExpandableDataProvider).
 * <p>
 * The list is read from the DeviceInformation table each time the view is created. MainActivity
 * refreshes the tabs by rebuilding its pager (after each device poll, EventSetOffline and the
 * tab broadcasts), which detaches and re-attaches the tab fragments and so recreates their views.
 */
public abstract class DeviceListFragment extends Fragment {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected ExpandableAdapter adapter;
    protected RecyclerViewExpandableItemManager itemManager;
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Whether this tab lists the device.
     */
    protected abstract boolean shows(DeviceInformation device);

    /**
     * Stores the number of selected devices this tab lists in its AllSelectedDevice counter.
     */
    protected abstract void setSelectedCount(int count);

    /**
     * The local broadcast that makes MainActivity rebuild the pager and come back to this tab, sent
     * after a selection change here so the other tabs reread the stored selection. Null when
     * nothing is to be sent.
     */
    protected abstract String getSelectionChangedAction();

    /**
     * Called after a new adapter has been set on the list.
     */
    protected void onListShown() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        showDevices();
        // Registering delivers a pending sticky AddNewDevice at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Rebuilds the list from the stored devices. The item manager accepts a single wrapped
     * adapter, so the previous manager and adapter are released and new ones are made.
     */
    protected void showDevices() {
        releaseList();
        List<DeviceInformation> devices = new ArrayList<>();
        int selected = 0;
        for (DeviceInformation device : DeviceInformation.getAll(getActivity())) {
            if (shows(device)) {
                devices.add(device);
                if (device.getSelected()) {
                    selected++;
                }
            }
        }
        setSelectedCount(selected);

        DeviceExpandableDataProvider provider = new DeviceExpandableDataProvider(getActivity(), devices) {
            @Override
            public void updateCheck(boolean isChecked, int position) {
                super.updateCheck(isChecked, position);
                sendSelectionChanged();
            }
        };
        itemManager = new RecyclerViewExpandableItemManager(null);
        adapter = new ExpandableAdapter(provider, getActivity());
        wrappedAdapter = itemManager.createWrappedAdapter(adapter);
        recyclerView.setAdapter(wrappedAdapter);
        itemManager.attachRecyclerView(recyclerView);
        onListShown();
    }

    private void sendSelectionChanged() {
        String action = getSelectionChangedAction();
        if (action != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(action));
        }
    }

    /**
     * The wrapped adapter is taken off the list before it is released.
     */
    private void releaseList() {
        if (itemManager != null) {
            itemManager.release();
            itemManager = null;
        }
        recyclerView.setAdapter(null);
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
    }

    /**
     * AddDeviceFragment posts this sticky after storing a new device. It is consumed here, so it
     * is handled once, and the list is reread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAddNewDevice(AddNewDevice addNewDevice) {
        EventBus.getDefault().removeStickyEvent(addNewDevice);
        if (recyclerView != null) {
            showDevices();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        releaseList();
        recyclerView = null;
        layoutManager = null;
        super.onDestroyView();
    }
}
