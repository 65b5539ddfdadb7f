/*
 * Shows the message thread of one support ticket and lets the user open a new ticket or reply to
 * an existing one. onCreateView loads history either for the TicketList passed as the "item"
 * argument or for a ticket opened from a notification: getTicketListDetail fills items, then
 * initList builds the HistoryTicketAdapter and marks the ticket read. Send taps go to newTicket or
 * replyTicket, which post to ServiceHelper and append the server's echoed message to the list. An
 * EventBus subject pushes [id, subject] pairs into getTicketNewListDetail, which switches the
 * screen to that ticket and appends its last message. The fields ticket, ticketIdResponse, tId and
 * ticketId_notification together decide which ticket id replies and read-marks use.
 */
package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.project.xenotictracker.R;
import com.project.xenotictracker.adapter.HistoryTicketAdapter;
import com.project.xenotictracker.event.EventBus;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.TicketList;
import com.project.xenotictracker.model.TicketListDetail;
import com.project.xenotictracker.model.TicketListDetailModel;
import com.project.xenotictracker.model.TicketResponseModel;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddTicketFragment extends Fragment {

    // params
    private TicketList item;
    /**
     * Not read or written anywhere in this class.
     */
    private TicketResponseModel itemNewTicket;

    /**
     * Root view, kept because the keyboard listener measures it and onResume, onPause and
     * onDestroy add or remove that listener on its ViewTreeObserver.
     */
    private View v;
    private RecyclerView list;
    /**
     * Backing list handed to HistoryTicketAdapter in initList; history loading and newTicket add
     * to it before the adapter exists, later messages go through adapter.addItem instead.
     */
    private List<TicketListDetail> items;
    private ImageView enter;
    private EditText text;
    private EditText name;
    private HistoryTicketAdapter adapter;
    /**
     * Stays -1 when UserInfoModel has no stored rows; sent as the user id by both newTicket and
     * replyTicket.
     */
    private Integer pkIdUser = -1;
    private LinearLayoutManager layoutManager;
    private DialogFragment loadingDialog;
    private RelativeLayout header, parentEnter, parent;
    private String title;
    private String pm;
    /**
     * Range 1 to 3, taken from spinner position plus one, so position 0 (emergency) gives 1.
     */
    private Integer priority = 1;
    private Spinner spinnerType;
    /**
     * Create and reply calls are kept so onDetach can cancel them if they are still in flight.
     */
    private Call<String> callNewTicket;
    private Call<String> callGet;
    private Call<String> callReplya;
    private List<TicketResponseModel> itemsNewTicket = new ArrayList<>();
    private List<TicketListDetail> newTicketDetail = new ArrayList<>();
    /**
     * Used only to delay send handling by 150 ms after a tap.
     */
    private Handler handler = new Handler();
    /**
     * Ticket id that replyTicket sends; set from the argument item, the notification id or a
     * pushed id, and replaced by ticketIdResponse when this screen created the ticket.
     */
    private Integer tId = -1;
    private Disposable showNewTicketDisposable;

    private Boolean isFromNotification = false;
    /**
     * -1 means no notification ticket; getTicketNewListDetail also overwrites it with pushed ids,
     * and initList and the send handlers test it.
     */
    private Integer ticketId_notification = -1;
    /**
     * Top offset of the window content area, refreshed on every layout pass and used as the
     * keyboard threshold.
     */
    private int contentViewTop = 0;

    /**
     * isFromNotification is read once in onCreateView and then reset, so the notification branch
     * runs only on the first view creation.
     */
    public AddTicketFragment(Boolean isFromNotification, String title, Integer ticketId) {
        this.isFromNotification = isFromNotification;
        this.ticketId_notification = ticketId;
        this.title = title;
    }

    /**
     * With this constructor isFromNotification stays false, so onCreateView reads the ticket from
     * the "item" argument.
     */
    public AddTicketFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_add_ticket, container, false);

        items = new ArrayList<>();

        // Marks the listener as registered so the lifecycle methods know to remove or re-add it.
        keyboardListenersAttached = true;
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Root height minus this view's height grows when the soft keyboard shrinks the
                // fragment; for example root 2000, view 1200 and content top 60 give 800, which
                // exceeds 60 and counts as keyboard shown.
                int heightDiff = v.getRootView().getHeight() - v.getHeight();
                contentViewTop = getActivity().getWindow().findViewById(android.R.id.content).getTop();
                Log.e("contentViewTop",contentViewTop+" ");
                if (heightDiff > contentViewTop) {
                    // One-shot: the flag is armed by touching the message field and cleared here,
                    // so only the first layout after that touch scrolls to the newest message.
                    if(UP_KEYBOARD) {
                        UP_KEYBOARD = false;
                        try {
                            // The message adapter is null until history or a first message has
                            // been loaded; the catch absorbs that case.
                            list.scrollToPosition(adapter.getItemCount() - 1);
                        }catch (Exception e){}
                    }
                    heightDiff = heightDiff - contentViewTop;
                }
            }
        };
        v.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        if (UserInfoModel.getAll(getActivity()) != null) {
            // Calls getAll again and uses the first row's primary key as the sender id.
            pkIdUser = UserInfoModel.getAll(getActivity()).get(0).getPkId();
        }


        list = v.findViewById(R.id.list);
        enter = v.findViewById(R.id.enter);
        text = v.findViewById(R.id.text);
        // Arms UP_KEYBOARD so the next keyboard layout pass scrolls the list; returning false lets
        // the EditText still take focus and handle the touch.
        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(!UP_KEYBOARD) {
                    UP_KEYBOARD = true;
                }
                return false;
            }
        });
        name = v.findViewById(R.id.name);
        header = v.findViewById(R.id.header);
        parent = v.findViewById(R.id.parent);

        parentEnter = v.findViewById(R.id.parentEnter);

        spinnerType = v.findViewById(R.id.spinnerType);
        try {
            if (isFromNotification) {
                // Clears the flag both in memory and in PreferenceHandler, then reads the ticket
                // subject stored with the notification.
                isFromNotification = false;
                PreferenceHandler.setOpenTicketNotification(getActivity(), isFromNotification);
                tId = ticketId_notification;
                title = PreferenceHandler.getSubjectTicketNotification(getActivity());
                name.setText(title);

                getTicketListDetail(ticketId_notification.toString());
            } else {
                // With no arguments or no "item" entry this throws NullPointerException, which the
                // catch below swallows, leaving a blank form for a new ticket.
                item = (TicketList) getArguments().getSerializable("item");
                tId = item.getPkId();

                title = item.getSubject();
                name.setText(title);
                getTicketListDetail(item.getPkId().toString());
            }
        } catch (NullPointerException e) {

        }

        // Decides by loaded messages: with no items, no notification id and a non-empty subject it
        // creates a ticket; otherwise it replies. For example items empty, ticketId_notification
        // -1 and name "Login" calls newTicket with title "Login".
        enter.setOnClickListener(view -> handler.postDelayed(() -> {
            if (GeneralHelper.isOnline(getContext())) {
                if (!TextUtils.isEmpty(text.getText().toString())) {
                    pm = text.getText().toString();

                    if (items.size() == 0) {
                        if (ticketId_notification == -1) {
                            if (!TextUtils.isEmpty(name.getText().toString())) {
                                title = name.getText().toString();
                                newTicket();
                            } else {
                                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_support_topic));
                            }
                        } else {
                            replyTicket(pm);
                        }
                    } else {
                        replyTicket(pm);
                    }

                } else {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_message_text));
                }
            } else {
                Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
            }
        }, 150));

        // Routes by whether a ticket was passed in (item), came from a notification or was created
        // here, not by whether messages are loaded.
        parentEnter.setOnClickListener(view -> handler.postDelayed(() -> {
            if (!TextUtils.isEmpty(text.getText().toString())) {
                pm = text.getText().toString();

                // A new ticket is created only when no ticket was passed in, none came from a
                // notification or a push, and none was created here yet.
                if (item == null && ticketId_notification == -1 && ticketIdResponse == null) {
                    if (!TextUtils.isEmpty(name.getText().toString())) {
                        title = name.getText().toString();
                    } else if (ticketId_notification <= 0) {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_support_topic));
                        return;
                    }
                    newTicket();
                } else {
                    replyTicket(pm);
                }
            } else {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_message_text));
            }
        }, 150));

        // Order matters: the spinner position plus one becomes priority, so emergency is 1,
        // important 2 and normal 3.
        String[] values = new String[]{
                getActivity().getResources().getString(R.string.emergency),
                getActivity().getResources().getString(R.string.important),
                getActivity().getResources().getString(R.string.normal)
        };

        // This local adapter shadows the field adapter; the field still refers to the message list
        // adapter built in initList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.row_spn, values) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // Persian and Arabic settings render the spinner text right to left, every other
                // language left to right.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") ||
                        PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") ||
                        PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };

        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType.setAdapter(adapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Maps the zero-based spinner position to the 1-based priority sent by
                    // newTicket.
                    priority = position + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Results are delivered on the main thread because the handler touches views; the
        // Disposable from onSubscribe is disposed in onDestroyView.
        EventBus.getInstance().getShowNewTicketSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showNewTicketDisposable = d;
                    }

                    @Override
                    public void onNext(List<String> listticket) {

                        // The list is read as element 0 the ticket id and element 1 its subject.
                        getTicketNewListDetail(listticket);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return v;
    }

    /**
     * Shows the loading dialog, fetches all messages of the ticket and, on 200, appends each to
     * items and calls initList. A 204 leaves the list unbuilt, a 400 shows the parsed server
     * error, and the dialog is dismissed after any response.
     */
    public void getTicketListDetail(String ticket_id) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        callGet = ServiceHelper.getInstance().getTicketDetail(ticket_id);
        callGet.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.code() == 200) {
                    Gson g = new Gson();
                    TicketListDetailModel m = g.fromJson(response.body(), TicketListDetailModel.class);

                    List<TicketListDetail> tickets;
                    tickets = m.getTickets();

                    int size = tickets.size();

                    for (TicketListDetail tl : m.getTickets()) {
                        items.add(tl);
                    }
                    initList();

                } else if (response.code() == 204) {

                } else if (response.code() == 400) {
                    Utility.parseErrorToast(response, getActivity());
                }
                // Reached for every status code, including ones with no branch above.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.Server_problem));
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches the screen to a pushed ticket: tId and ticketId_notification both take the pushed
     * id and ticket is cleared, so later replies and read-marks target this id rather than
     * ticketIdResponse. It then fetches the ticket and appends only the last element of its
     * message list.
     */
    public void getTicketNewListDetail(List<String> listticket) {
        tId = Integer.valueOf(listticket.get(0));
        // Clearing ticket stops replyTicket from overwriting tId with ticketIdResponse.
        ticket = false;
        ticketId_notification = Integer.valueOf(listticket.get(0));
        title = listticket.get(1);
        name.setText(title);

        callGet = ServiceHelper.getInstance().getTicketDetail(String.valueOf(ticketId_notification));
        callGet.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.code() == 200) {
                    try {
                        Gson g = new Gson();
                        TicketListDetailModel m = g.fromJson(response.body(), TicketListDetailModel.class);
                        // Only the last entry of the returned list is shown; earlier entries are
                        // not added again.
                        TicketListDetail tl = m.getTickets().get(m.getTickets().size() - 1);

                        TicketListDetail ticketListDetail = new TicketListDetail(tl.getId(),
                                tl.getTicketId(),
                                tl.getReplyId(),
                                tl.getSender(),
                                tl.getReceipt(),
                                tl.getIsSupport(),
                                tl.getStatusId(),
                                tl.getSubject(),
                                tl.getMessage(),
                                tl.getPriority(),
                                tl.getReplyFromAdmin(),
                                tl.getIsDelete(),
                                tl.getIsEdit(),
                                tl.getIsRead(),
                                tl.getCreated_at(),
                                tl.getUpdated_at());

                        // Requires the message adapter built by initList; any exception here,
                        // including a parse failure, is swallowed by the catch.
                        adapter.addItem(ticketListDetail);
                        text.setText("");
                        list.scrollToPosition(adapter.getItemCount() - 1);
                        // Marks the pushed ticket read once its message is on screen.
                        ticketIsRead(ticketId_notification);
                    } catch (Exception e) {

                    }

                } else if (response.code() == 204) {

                } else if (response.code() == 400) {
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.Server_problem));
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Configures the RecyclerView and, when there is a ticket to show or any message in items,
     * builds a new HistoryTicketAdapter over items and marks the ticket read. Each call replaces
     * the adapter, so it is only called when items already holds everything that should appear.
     */
    private void initList() {
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());


        if (getArguments() != null || ticketId_notification > 0 || items.size() > 0) {
            if (item != null || ticketId_notification > 0 || items.size() > 0) {
                header.setVisibility(View.GONE);
                adapter = new HistoryTicketAdapter(getActivity(), items);
                list.setAdapter(adapter);
                // The read id comes from the argument item if present, otherwise from
                // ticketIdResponse when this screen created the ticket, otherwise from the
                // notification or pushed id. For example after newTicket succeeds ticket is true,
                // so ticketIsRead gets ticketIdResponse.
                if (item != null)
                    ticketIsRead(item.getPkId());
                else
                    ticketIsRead(ticket ? ticketIdResponse : ticketId_notification);

                // Scrolls to the newest message, the last index of items.
                list.scrollToPosition(items.size() - 1);
            }
        }

    }

    /**
     * True once newTicket has been started from this screen; replyTicket and initList then use
     * ticketIdResponse. Cleared by getTicketNewListDetail and onDestroy.
     */
    boolean ticket = false;
    /**
     * Null until a create request succeeds; the parentEnter handler treats a non-null value as an
     * existing ticket.
     */
    Integer ticketIdResponse;

    /**
     * Sends the subject, first message and priority to create a ticket. On 200 it keeps the new
     * id, appends the echoed message to items, builds the list through initList, clears the input
     * and hides the subject header. 400 and 502 show the parsed server error, and other codes show
     * a generic message.
     */
    private void newTicket() {
        loadingDialog = DialogHelper
                .showLoadingDialog(getFragmentManager(),
                        R.string.pls_wait);

        // Set before the request returns, so replyTicket switches to ticketIdResponse as soon as
        // creation has started.
        ticket = true;

        callNewTicket = ServiceHelper.getInstance().newTicket(
                pkIdUser,
                title,
                pm,
                priority
        );

        callNewTicket.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    if (response.code() == 200) {
                        Gson g = new Gson();
                        TicketResponseModel m = g.fromJson(response.body(), TicketResponseModel.class);

                        // Later replies and read-marks use this id.
                        ticketIdResponse = m.getTicket().getPkId();

                        TicketListDetail ticketListDetail = new TicketListDetail(m.getTicket().getPkId(),
                                m.getTicket().getTicketId(),
                                m.getTicket().getReplyId(),
                                m.getTicket().getSender(),
                                m.getTicket().getReceipt(),
                                m.getTicket().getIsSupport(),
                                m.getTicket().getStatusId(),
                                m.getTicket().getSubject(),
                                m.getTicket().getMessage(),
                                m.getTicket().getPriority(),
                                m.getTicket().getReplyFromAdmin(),
                                m.getTicket().getIsDelete(),
                                m.getTicket().getIsEdit(),
                                m.getTicket().getIsRead(),
                                m.getTicket().getCreated_at(),
                                m.getTicket().getUpdated_at());

                        items.add(ticketListDetail);

                        initList();
                        text.setText("");
                        pm = "";
                        // Hiding the header removes the subject and priority inputs once the
                        // ticket exists.
                        header.setVisibility(View.GONE);
                    } else if (response.code() == 502) {
                        Utility.parseErrorToast(response, getActivity());
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, getActivity());
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    }
                    // Inside the try, so an exception while parsing or building the list skips
                    // this dismiss.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Appends the server's copy of the reply to the list, and builds the list first if no history
     * was loaded.
     */
    private void replyTicket(String msg) {
        loadingDialog = DialogHelper
                .showLoadingDialog(getFragmentManager(),
                        R.string.pls_wait);

        // When this screen created the ticket, replies go to the id returned by newTicket instead
        // of the id taken from the arguments or a notification.
        if (ticket)
            tId = ticketIdResponse;

        callReplya = ServiceHelper.getInstance().replyTicket(
                pkIdUser,
                msg,
                tId
        );

        callReplya.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    if (response.code() == 200) {
                        Gson g = new Gson();
                        TicketResponseModel m = g.fromJson(response.body(), TicketResponseModel.class);

                        TicketListDetail ticketListDetail = new TicketListDetail(m.getTicket().getPkId(),
                                m.getTicket().getTicketId(),
                                m.getTicket().getReplyId(),
                                m.getTicket().getSender(),
                                m.getTicket().getReceipt(),
                                m.getTicket().getIsSupport(),
                                m.getTicket().getStatusId(),
                                m.getTicket().getSubject(),
                                m.getTicket().getMessage(),
                                m.getTicket().getPriority(),
                                m.getTicket().getReplyFromAdmin(),
                                m.getTicket().getIsDelete(),
                                m.getTicket().getIsEdit(),
                                m.getTicket().getIsRead(),
                                m.getTicket().getCreated_at(),
                                m.getTicket().getUpdated_at());

                        // No adapter exists when no history was built (for example a 204 on load),
                        // so the first reply is added to items and the list is built; otherwise it
                        // is appended through the existing adapter.
                        if (adapter == null) {
                            items.add(ticketListDetail);
                            initList();
                        } else {
                            adapter.addItem(ticketListDetail);
                        }
                        text.setText("");
                        // By this point the adapter exists from either branch, so the scroll lands
                        // on the reply just added.
                        list.scrollToPosition(adapter.getItemCount() - 1);
                    } else if (response.code() == 502) {
                        Utility.parseErrorToast(response, getActivity());
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, getActivity());
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    }
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tells the server the ticket has been read; the response and any failure are ignored.
     */
    private void ticketIsRead(int id) {
        Call<String> call = ServiceHelper.getInstance().ticketIsRead(id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Cancelled Retrofit calls report through onFailure, whose only work is dismissing the loading
     * dialog inside a try.
     */
    @Override
    public void onDetach() {
        if (callNewTicket != null)
            callNewTicket.cancel();
        if (callReplya != null)
            callReplya.cancel();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before adding keeps the listener registered once, since onPause removed it and
        // the first onResume follows the registration in onCreateView.
        if (keyboardListenersAttached) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            v.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops pushed tickets from reaching getTicketNewListDetail once the views it updates are
        // gone.
        if (showNewTicketDisposable != null)
            showNewTicketDisposable.dispose();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboardListenersAttached) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        // Resets the created-here flag so it does not affect replies if this instance is shown
        // again.
        ticket = false;
    }

    @Override
    public void onPause() {
        // Stops keyboard measurement while the fragment is not visible; onResume registers the
        // listener again.
        if (keyboardListenersAttached) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        super.onPause();
    }

    /**
     * Set true in onCreateView once the keyboard listener is registered; the lifecycle methods
     * check it before touching the listener.
     */
    private boolean keyboardListenersAttached = false;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Armed by touching the message field and cleared by the keyboard listener after its one
     * scroll.
     */
    private Boolean UP_KEYBOARD = false;
}
