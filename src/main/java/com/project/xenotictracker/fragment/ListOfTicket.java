/*
 * Shows the signed-in user's support tickets in a list and opens the add-ticket screen. The list
 * is fetched once each time the view is built, and only top-level tickets (those with no reply id)
 * are kept. The floating button opens an empty add-ticket screen, while a SendTicketEvent from the
 * greenrobot bus opens it with the chosen ticket. A guide overlay on the add button appears when
 * the fetch returns no tickets and the guide preference is false, and again whenever the app's own
 * show-guide subject emits. onCreateView registers with the bus and subscribes; onDestroyView
 * clears that subscription and cancels the request; onDetach unregisters.
 */
package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.project.xenotictracker.GuidePage;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.TicketAdapter;
import com.project.xenotictracker.event.SendGuideIcon;
import com.project.xenotictracker.event.SendTicketEvent;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.TicketList;
import com.project.xenotictracker.model.TicketListModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.FloatingActionButton;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListOfTicket extends Fragment {
    RecyclerView list;

    private TicketAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Successful fetches append to this list, and the adapter is built over this same list.
     */
    private List<TicketList> listOfTickets = new ArrayList<>();
    private DialogFragment loadingDialog;
    /**
     * Kept so onDestroyView can cancel an in-flight request; a cancelled call then reaches
     * onFailure, which suppresses the error toast.
     */
    private Call<String> callGet;
    /**
     * Holds the guide-subject subscription; clear() rather than dispose() leaves it usable if the
     * view is created again.
     */
    private CompositeDisposable viewDisposables = new CompositeDisposable();
    FloatingActionButton add;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        // Marks this fragment as active; onDestroyView resets the value to "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), ListOfTicket.class.getName());
        add = (FloatingActionButton) view.findViewById(R.id.add);
        list = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Guarded because greenrobot EventBus throws if an already registered subscriber registers
        // again, and the view can be rebuilt while the fragment stays attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        add.setVisibility(View.VISIBLE);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        // Empties the previous adapter before getTicketList refills the list for this view.
        if (adapter != null)
            adapter.clear();
        getTicketList();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as getEvent, but addFragment gets a null bundle, so no ticket is
                // handed over.
                EventBus.getDefault().post(new SendGuideIcon());
                ((MainActivity) getActivity()).addFragment(false, new AddTicketFragment(), null, true, 1, getActivity().getResources().getString(R.string.add_ticket_fm));
            }
        });
        // send to guide page
        com.project.xenotictracker.event.EventBus.getInstance().getShowGuideAgainTicketSubject().observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        viewDisposables.add(d);
                    }

                    @Override
                    public void onNext(Integer value) {
                        // Any exception here is caught and ignored, so an emission arriving while
                        // getActivity() is null does not crash.
                        try {
                            // The flag is forced to false and then read back, so the guide shows
                            // on every emission; dismissing it sets the flag true, which also
                            // stops the empty-list guide in getTicketList.
                            PreferenceHandler.setGuideSupportPageAdd(getActivity(), false);
                            if (PreferenceHandler.getGuideSupportPageAdd(getActivity()) == false) {
                                GuidePage.show(getActivity(), add, getActivity().getResources().getString(R.string.guide_add_ticket_title), getActivity().getResources().getString(R.string.guide_add_ticket_description), new GuidePage.onGuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        PreferenceHandler.setGuideSupportPageAdd(getActivity(), true);
                                    }
                                }, new GuidePage.onBtnListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                    }
                                });
                            }


                        } catch (Exception b) {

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


    @Subscribe
    public void getEvent(SendTicketEvent event) {
        Bundle bundle = new Bundle();
        // The ticket goes into the bundle under the key "item" and is serialized for
        // AddTicketFragment.
        bundle.putSerializable("item", event.ticket);
        EventBus.getDefault().post(new SendGuideIcon());
        ((MainActivity) getActivity()).addFragment(false, new AddTicketFragment(), bundle, true, 1, getActivity().getResources().getString(R.string.add_ticket_fm));
    }

    @Override
    public void onDetach() {
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
        // The cast runs inside try because the activity may be null or not a MainActivity at
        // detach; the exception is only printed.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception b) {
            b.printStackTrace();
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        // Drops the guide subscription so its callbacks stop after the view is gone.
        viewDisposables.clear();
        if (callGet != null)
            callGet.cancel();
        super.onDestroyView();
    }

    private void getTicketList() {
        // The dialog is dismissed at the end of both onResponse and onFailure.
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        callGet = ServiceHelper.getInstance().getTicketList(((MainActivity) getActivity()).user.getPkId());
        callGet.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    TicketListModel ticketListModel = new Gson().fromJson(response.body(), TicketListModel.class);
                    // With no tickets the guide appears only if the preference is still false; the
                    // loop below still runs, and the adapter is set on an empty list.
                    if (ticketListModel.getTickets().size() <= 0) {
                        if (PreferenceHandler.getGuideSupportPageAdd(getActivity()) == false) {
                            // showGuide guide
                            GuidePage.show(getActivity(), add, getActivity().getResources().getString(R.string.guide_add_ticket_title), getActivity().getResources().getString(R.string.guide_add_ticket_description), new GuidePage.onGuideListener() {
                                @Override
                                public void onDismiss(View view) {
                                    PreferenceHandler.setGuideSupportPageAdd(getActivity(), true);

                                }
                            }, new GuidePage.onBtnListener() {
                                @Override
                                public void onDismiss(View view) {
                                }
                            });
                        }
                    }
                    // Replies are skipped: for example, three tickets where one has a reply id
                    // produce two rows.
                    for (TicketList ticketList : ticketListModel.getTickets()) {
                        if (ticketList.getReplyId() == null) {
                            listOfTickets.add(ticketList);
                        }

                    }
                    adapter = new TicketAdapter(listOfTickets, getActivity());
                    list.setAdapter(adapter);

                } else if (response.code() == 204) {
                    Utility.parseErrorToast(response, getActivity());
                } else if (response.code() == 400) {
                    Utility.parseErrorToast(response, getActivity());
                } else {
                    Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                }
                // Runs after whichever branch handled the status code.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {

                    // Cancellation from onDestroyView arrives here, so the server-problem toast is
                    // skipped for it.
                    if (!call.isCanceled())
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.Server_problem));


                    // Inside the try as well, so a failure while touching the activity or dialog
                    // is only printed.
                    loadingDialog.dismiss();
                } catch (Exception b) {
                    b.printStackTrace();
                }

            }

        });
    }

}
