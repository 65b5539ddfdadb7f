/*
 * Shows a remote-control pad for one tracked device and turns each press into a command string,
 * which it sends through ServiceHelperX3.x3control together with the device's pkId. The four
 * direction buttons send at once. The center button must be held until a three-second
 * CountDownTimer finishes before it sends. The isClick flag lets only one command run at a time: a
 * press takes it, and either the offline branch or the call's callbacks give it back.
 * isTransactionSafe gates the UI updates made by the callbacks: it is set when a command starts
 * and on resume, and cleared on pause or when the user backs out of the loading dialog.
 */
package com.project.xenotictracker.widget.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.model.BaseResponse;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ServiceHelperX3;
import com.project.xenotictracker.widget.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoteDialog extends BaseDialog {

    private Button btnLeft;
    private Button btnTop;
    private Button btnRight;
    private Button btnBottom;
    private Button btnCenter;
    private ImageButton menu;
    private View rootView;
    private DialogFragment loadingDialog;
    /**
     * True while the result of the pending call may still update the UI; onPause and the loading
     * dialog's back handler clear it.
     */
    private boolean isTransactionSafe = false;
    private TextView tv_counter;
    /**
     * Seconds counted while the center button is held. onFinish pins it at 3, and a release while
     * it is below 3 shows the hold-longer hint.
     */
    private int countTime = 0;
    private boolean clickTrunk = false;
    /**
     * Single-command lock: false from a press until that command's callback, or the offline
     * branch, sets it back to true.
     */
    private boolean isClick = true;
    private CountDownTimer cTimer = null;
    private ConstraintLayout lyParent;
    DeviceInformation info;
    /**
     * The most recently enqueued call, kept so the loading dialog's back handler can cancel it.
     */
    private Call<String> calX3;
    /**
     * Command strings passed to x3control. The press handlers map top to ARMCAR, left to
     * DISARMCAR, right to SEARCHCAR, bottom to SILENTCAR and the held center button to TRUNKCAR.
     */
    private final String ARMCAR = "ARMCAR#";
    private final String DISARMCAR = "DISARMCAR#";
    private final String SILENTCAR = "SILENTCAR#";
    private final String SEARCHCAR = "SEARCHCAR#";
    private final String TRUNKCAR = "TRUNKCAR#";
    private final String RSV1CAR = "RSV1CAR#";

    /**
     * The framework recreates the dialog with this constructor; the device comes back from the
     * arguments.
     */
    public RemoteDialog() {
    }

    /**
     * Stores the device both in the field and in the arguments Bundle under "info", which
     * onCreateView reads back.
     */
    public RemoteDialog(DeviceInformation deviceInformation) {
        this.info = deviceInformation;
        Bundle arguments = new Bundle();
        arguments.putSerializable("info", deviceInformation);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Read from the arguments rather than the field, so an instance rebuilt through the empty
        // constructor still gets its device; the arguments must therefore hold "info".
        info = (DeviceInformation) getArguments().getSerializable("info");

        rootView = inflater.inflate(R.layout.remote_dialog, container);
        btnLeft = rootView.findViewById(R.id.btn_left);
        btnTop = rootView.findViewById(R.id.btn_top);
        btnRight = rootView.findViewById(R.id.btn_right);
        btnBottom = rootView.findViewById(R.id.btn_bottom);
        btnCenter = rootView.findViewById(R.id.btn_center);
        menu = rootView.findViewById(R.id.img_btn_menu);
        tv_counter = rootView.findViewById(R.id.tv_counter);
        initViews();
        setCancelable(true);
        lyParent = rootView.findViewById(R.id.ly_parent);
        // Tapping the surrounding layout closes the dialog.
        lyParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    private void initViews() {

        // Each direction button follows the same steps: take the isClick lock, then, if online,
        // swap the menu image to highlight that direction and send its command; offline, it gives
        // the lock back and shows a toast.
        btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    isClick = false;

                    if (GeneralHelper.isOnline(getContext())) {
                        menu.setImageResource(R.drawable.menu_button_click_top);
                        x3Control(ARMCAR);
                    } else {
                        // Offline, no callback will ever arrive, so the lock has to be released
                        // here.
                        isClick = true;
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    }
                }
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    isClick = false;

                    if (GeneralHelper.isOnline(getContext())) {
                        menu.setImageResource(R.drawable.menu_button_click_left);
                        x3Control(DISARMCAR);
                    } else {
                        isClick = true;
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    }
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    isClick = false;

                    if (GeneralHelper.isOnline(getContext())) {
                        menu.setImageResource(R.drawable.menu_button_click_right);
                        x3Control(SEARCHCAR);
                    } else {
                        isClick = true;
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    }
                }
            }
        });

        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    isClick = false;

                    if (GeneralHelper.isOnline(getContext())) {
                        menu.setImageResource(R.drawable.menu_button_click_bottom);
                        x3Control(SILENTCAR);
                    } else {
                        isClick = true;
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    }
                }
            }
        });
        // Setting a click listener makes the button clickable; the trunk command itself comes only
        // from the touch listener below.
        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The trunk command needs a press held for the full timer; releasing early only shows a
        // hint.
        btnCenter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {

                    // Returning true on ACTION_DOWN is what keeps the later UP and CANCEL events
                    // coming to this listener; the counter is reset so each hold starts from zero.
                    case MotionEvent.ACTION_DOWN:
                        clickTrunk = true;
                        tv_counter.setVisibility(View.VISIBLE);
                        tv_counter.setText("");
                        countTime = 0;
                        startTimer();
                        return true;

                    // Releasing cancels the timer before it can fire. Because onFinish sets
                    // countTime to 3, a value below 3 means no command went out, so a short tap
                    // only shows the hint.
                    case MotionEvent.ACTION_UP:
                        clickTrunk = false;
                        tv_counter.setVisibility(View.GONE);
                        tv_counter.setText("");
                        cancelTimer();

                        if (countTime < 3) {
                            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.trunk_long_click));
                        }
                        return true;

                    // CANCEL, sent when the gesture is taken away from the button, is handled
                    // exactly like a release.
                    case MotionEvent.ACTION_CANCEL:
                        clickTrunk = false;
                        tv_counter.setVisibility(View.GONE);
                        tv_counter.setText("");
                        cancelTimer();

                        if (countTime < 3) {
                            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.trunk_long_click));
                        }
                        return true;
                }
                // Other actions, such as moves, are not consumed.
                return false;
            }
        });
    }

    /**
     * cTimer is null until the first hold, hence the check.
     */
    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    void startTimer() {
        // Runs for three seconds in one-second steps: onTick advances the on-screen count and
        // onFinish sends the trunk command.
        cTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                countTime++;
                // Keeps the shown number no higher than 3.
                if (countTime < 4) {
                    tv_counter.setText("" + String.valueOf(countTime));
                }
            }

            public void onFinish() {
                // Pinned to 3 so that the release which follows counts as long enough and shows no
                // hint.
                countTime = 3;

                // Same lock and online check as the direction buttons. If another command is still
                // pending, the hold is dropped without any message.
                if (isClick) {
                    isClick = false;
                    if (GeneralHelper.isOnline(getContext())) {
                        menu.setImageResource(R.drawable.menu_button_click_middle);
                        x3Control(TRUNKCAR);
                    } else {
                        isClick = true;
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    }
                }
            }
        };
        cTimer.start();
    }

    private void x3Control(String command) {

        // The hold state is cleared here too, because this method also runs from the timer's
        // onFinish.
        tv_counter.setVisibility(View.GONE);
        clickTrunk = false;
        // The loading dialog's back handler cancels the running call and ignores its result, until
        // the next command. It works through the shared popupMessageDialogFragment, and only when
        // that fragment exists.
        loadingDialog = DialogHelper.showLoadingDialog(
                getFragmentManager(),
                getActivity().getResources().getString(R.string.pls_wait));
        // Reopens the window for UI updates, which an earlier pause or back press may have closed.
        isTransactionSafe = true;
        if (DialogHelper.popupMessageDialogFragment != null) {
            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onBackPress(boolean back) {
                    if (back) {
                        isTransactionSafe = false;

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        menu.setImageResource(R.drawable.menu);

                        if (calX3.isExecuted()) {
                            calX3.cancel();
                        }
                    }
                }

                // Pausing the loading popup only closes it; the call keeps running, and its result
                // is still handled if isTransactionSafe holds.
                @Override
                public void onPause() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }

        // Stored before enqueue so the back handler can cancel this call.
        calX3 = ServiceHelperX3.getInstance().x3control(info.getPkId(), command);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // When the window is closed, the result is ignored except for the lock release
                // below.
                if (isTransactionSafe) {
                    menu.setImageResource(R.drawable.menu);
                    loadingDialog.dismiss();

                    try {
                        if (response.code() == 200) { // when response be json
                            loadingDialog.dismiss();
                            // Built only to check that the body parses as a JSON object; if it
                            // doesn't, the JSONException leads to the generic retry popup.
                            new JSONObject(response.body());
                            initResponse(response);

                        } else if (response.code() == 204) {
                            // Status 204 goes to the shared error toast; any status other than 200
                            // or 204 gets the retry popup.
                            Utility.parseErrorToast(response, getActivity());
                        } else {
                            DialogHelper.MessagePopUp(getFragmentManager(),
                                    getString(R.string.appropriate_message_not_received_try_again),
                                    getActivity());
                        }

                    } catch (JSONException e) {
                        isClick = true;
                        e.printStackTrace();
                        DialogHelper.MessagePopUp(getFragmentManager(),
                                getString(R.string.appropriate_message_not_received_try_again),
                                getActivity());
                    }
                }

                // Always released, whether or not the result reached the UI, so the next press can
                // send.
                isClick = true;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isClick = true;
                // Failures reported as "Socket closed" get no toast, but the lock is released for
                // every failure.
                if (!"Socket closed".equals(t.getMessage())) {
                    if (isTransactionSafe) {
                        menu.setImageResource(R.drawable.menu);
                        loadingDialog.dismiss();
                        Toaster.toast(getActivity(), getString(R.string.no_esponse_from_server_try_again));
                    }
                }
            }
        });
    }

    private void initResponse(Response<String> response) {

        try {
            // The body is mapped to BaseResponse and its message is shown as a popup; if parsing
            // fails, the fallback is a server-problem toast for 500 or the shared error toast
            // otherwise.
            BaseResponse parsR = new Gson().fromJson(response.body(), BaseResponse.class);
            DialogHelper.MessagePopUp(getFragmentManager(),
                    parsR.getMessage(), getActivity());

        } catch (Exception ex) {
            if (response.code() == 500) {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.server_problem_try_again));
            } else {
                try {
                    Utility.parseErrorToast(response, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Releases the lock and closes the loading dialog again; isOnFail false means no toast is
        // shown.
        dismiss(false, "");
    }

    /**
     * Any exception while dismissing or toasting is printed and swallowed.
     */
    private void dismiss(boolean isOnFail, String message) {
        try {
            isClick = true;

            loadingDialog.dismiss();
            if (isOnFail && !message.equals("Socket closed"))
                Toaster.toast(getActivity(), getString(R.string.problem_with_server));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Marks the window in which UI updates from callbacks are ignored; onResume or the next
        // command ends it.
        isTransactionSafe = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Callbacks that arrive after the dialog is back in the foreground update the UI again,
        // even for calls sent before the pause.
        isTransactionSafe = true;
        super.onResume();
    }
}
