/*
 * Dialog that collects a verification code for a phone-number change; init must supply the numbers
 * and a Context before it is shown. Creating the view clears the code field, starts a 90-second
 * countdown driven by a Timer that updates views on the UI thread, and starts the SMS retriever.
 * It also subscribes to an event-bus stream of SMS texts and copies the first four-plus-digit run
 * into the field. When the countdown stops, a resend link appears, and resending restarts it on a
 * 200 reply. Save requires six or more characters, then sends the code in a local broadcast and
 * dismisses.
 */
package com.project.xenotictracker.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.EventBus;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.utility.AppSignatureHelper;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.Toaster;
import com.rey.material.widget.Button;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActiveCodeEditProfile extends BaseDialog {

    /**
     * Static, so the remaining seconds are shared by every instance of this dialog. It is reset to
     * 90 when the dialog view is created and after a successful resend. The minutes branch prints
     * a fixed "01", which matches only values 60 to 119.
     */
    private static int TIME = 90;

    /**
     * Plain-text phone numbers from init; verification encrypts both before sending.
     */
    private String oldPhone;
    private String newPhone;
    private View rootView;
    private EditText et_code;
    private RelativeLayout loadingPanel;
    private Button btn_save;
    private PersianTextView tv_resend;
    private PersianTextView tv_timer;
    /**
     * Set false on every countdown tick and true whenever the countdown is stopped.
     */
    private boolean isClickEnable = false;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Context from init, used only to reach LocalBroadcastManager when the code is sent.
     */
    private Context context;
    private Disposable smsDisposable;

    /**
     * Encrypts the old and new numbers for the resend request.
     */
    private GtcTracker gtcTracker = new GtcTracker();

    /**
     * Must be called before the dialog is shown: verification and sendBroadCast read these fields.
     */
    public void init(String oldPHONE, String newPHONE, Context context) {
        this.context = context;
        this.oldPhone = oldPHONE;
        this.newPhone = newPHONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_activecode_profile, container);

        // initViews binds et_code and the timer views that the rest of this method and the timer
        // use, so those steps depend on it having run.
        if (isAdded()) {
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Posted so the bounce animation plays after the view is attached and laid out.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    YoYo.with(Techniques.BounceInUp).playOn(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        et_code.setText("");
        // Reset before starting, so every opening counts down from 01:30 regardless of what an
        // earlier instance left in the static TIME.
        TIME = 90;
        timerStart();

        // Constructed only for its constructor's effect; the instance is not kept.
        new AppSignatureHelper(getContext());

        // Both listeners below ignore the result, so if the retriever fails to start the user can
        // still type the code by hand.
        Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
            }
        });

        // Every SMS text pushed to the verification subject is scanned for a code; the
        // subscription is disposed in onDestroy.
        EventBus.getInstance().getSmsVerificationSubject().subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                smsDisposable = d;
            }

            @Override
            public void onNext(String smsText) {

                // Example: "Your code: 123456" loses its whitespace to "Yourcode:123456", then
                // splits before each digit that follows a non-digit into ["Yourcode:", "123456"].
                // "ab12cd3456" splits into "ab", "12cd", "3456"; "12cd" has only two digits, so
                // "3456" is chosen.
                String[] words = smsText.replaceAll("\\s", "").split("(?<=\\D)(?=\\d)");

                // take the first chunk holding at least four digits as the code
                for (int i = 0; i < words.length; i++) {
                    // A four- or five-digit match still fills the field, but it will not pass the
                    // six-character check on save.
                    if (words[i] != null && words[i].replaceAll("[^0-9]", "").length() >= 4) {
                        et_code.setText(words[i].replaceAll("[^0-9]", ""));
                        // Stopping the countdown here brings up the resend link even though a code
                        // was found.
                        timerStop();
                        break;
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        return rootView;
    }

    private void initViews(View rootView) {
        tv_resend = rootView.findViewById(R.id.tv_resend);
        tv_timer = rootView.findViewById(R.id.tv_timer);
        et_code = rootView.findViewById(R.id.et_code);
        btn_save = rootView.findViewById(R.id.btn_send_save);
        loadingPanel = rootView.findViewById(R.id.loadingPanel);
        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link stays hidden and the spinner shown until either callback of the resend
                // request runs.
                tv_resend.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.VISIBLE);
                verification();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Six or more characters pass: the code goes out by broadcast before the dialog
                // closes, so receivers get it even though the dialog is gone.
                if (et_code.getText() != null && et_code.getText().toString().length() >= 6) {
                    sendBroadCast(context, et_code.getText().toString());

                    dismiss();

                } else {
                    // Both the 1–5 character case and the empty case show the same
                    // verification_code message.
                    if (et_code.getText() != null && et_code.getText().toString().length() >= 1 && et_code.getText().toString().length() <= 5) {
                        Toaster.toast(getActivity(), getString(R.string.verification_code));
                    } else {
                        Toaster.toast(getActivity(), getString(R.string.verification_code));
                    }
                }
            }
        });
    }

    /**
     * Disposing stops later SMS events from reaching views of a destroyed dialog; the countdown is
     * stopped as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsDisposable != null) {
            smsDisposable.dispose();
        }
        timerStop();
    }

    /**
     * Builds the per-second task; every run hops to the UI thread through getActivity, so ticks
     * need the dialog to still be attached to an activity.
     */
    private void timer() {
        try {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isClickEnable = false;
                            int sec;
                            int min;
                            // TIME and sec can go negative here. Example: TIME 90 gives min 1, sec
                            // 30, showing "01:30"; TIME 60 shows "01:00"; TIME 59 shows "00:59".
                            // TIME 0 shows "00:00" and leaves -1. On the next tick Java's
                            // remainder gives sec -1 and min 0, which takes the stop branch.
                            sec = TIME % 60;
                            min = TIME / 60;
                            TIME--;
                            // In this branch sec, taken before the decrement, is printed with single
                            // digits padded: TIME 8 shows "00:08".
                            if (min == 0) {
                                if (sec >= 10) {
                                    tv_timer.setText("00:" + String.valueOf(sec));
                                } else if (sec >= 0) {
                                    tv_timer.setText("00:" + String.valueOf("0" + sec));
                                } else if (sec < 0) {
                                    // countdown has passed 00:00
                                    timerStop();
                                }
                            } else {
                                if (sec >= 10) {
                                    tv_timer.setText("01" + ":" + String.valueOf(sec));
                                } else {
                                    tv_timer.setText("01" + ":" + String.valueOf("0" + sec));
                                }
                            }
                        }
                    });
                }
            };
            // Zero initial delay, so the first value appears at once, then one tick every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread because it changes views. timerTask must already exist from a timer()
     * call, since it is cancelled without a null check. Clearing timer lets timerStart build a new
     * one.
     */
    private void timerStop() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isClickEnable = true;
                tv_timer.setVisibility(View.GONE);
                tv_resend.setVisibility(View.VISIBLE);
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                timerTask.cancel();
            }
        });
    }

    /**
     * Leaving the screen stops the countdown and closes the dialog, so a new dialog has to be
     * opened to enter a code afterwards.
     */
    @Override
    public void onStop() {
        super.onStop();
        timerStop();
        this.dismiss();
    }

    /**
     * The old Timer and task are cancelled before new ones are made, so two tasks never decrement
     * the shared TIME in the same second.
     */
    private void timerStart() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = new Timer();
        timer();
    }

    /**
     * Requests a new code for the number change; the reply decides whether the countdown restarts
     * or the resend link stays.
     */
    private void verification() {
        ServiceHelper.getInstance()
                .reSendActivationprofile(gtcTracker.encrypt(oldPhone), gtcTracker.encrypt(newPhone))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // Restores the idle state first; only a 200 reply then hides the link
                            // again and restarts the countdown.
                            loadingPanel.setVisibility(View.GONE);
                            tv_resend.setVisibility(View.VISIBLE);
                            if (response.code() == 200) {
                                loadingPanel.setVisibility(View.GONE);
                                // The countdown restarts from 90 only on a 200 response. On other
                                // responses the resend link is shown again.
                                TIME = 90;
                                tv_timer.setVisibility(View.VISIBLE);
                                tv_resend.setVisibility(View.GONE);
                                timerStart();
                            } else if (response.code() == 204) {
                                // nothing to do
                            } else {
                                // Any code other than 200 or 204 is shown through the shared error
                                // parser, with the resend link left visible.
                                Utility.parseErrorToast(response, getActivity());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On a network failure, the resend link comes back with no message.
                        tv_resend.setVisibility(View.VISIBLE);
                        loadingPanel.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Receivers must register for the action "ACTIVITY_CODE_EDIT_PROFILE" with
     * LocalBroadcastManager and read the extra "code".
     */
    private void sendBroadCast(Context context, String message) {
        Intent intent = new Intent("ACTIVITY_CODE_EDIT_PROFILE");
        intent.putExtra("code", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }
}
