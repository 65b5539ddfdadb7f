/*
 * Runs phone-number verification by SMS code inside the login pager. The user enters a phone
 * number and requests a code, a countdown controls when a new code may be requested, and the typed
 * code activates the account before an automatic login. A stored preference picks the starting
 * layout, and the button handlers swap field visibility as the flow moves on. Every request reads
 * the shared codeActive field, which holds the typed code, the stored user, or the phone number
 * passed through gtcTracker.encrypt, so each handler sets it before its call. A successful
 * activation chains activeUser, login and getDevice, then opens MainActivity; SMS text from an
 * EventBus subject fills the code field.
 */
package com.project.xenotictracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.App;
import com.project.xenotictracker.LoginActivity;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.EventBus;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInfoResponse;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.model.LoginResModel;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.utility.AppSignatureHelper;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are bound in onCreateView, and every handler and callback below relies on them. The 406
 * branch of sendPhoneNumber assumes the host activity is LoginActivity.
 */
public class GetActiveCodeFragment extends Fragment {

    EditText et_code;
    EditText et_phone_number;
    /**
     * Controls the retry button. Each countdown tick sets it false and timerStop sets it true, and
     * a separate 90-second timer started in setUserVisibleHint also sets it true.
     */
    private boolean isClickEnable = false;
    private CountDownTimer countDownTimer;
    /**
     * Remaining seconds of the countdown. Because it is static, every instance of this fragment
     * shares it, so each caller resets it to 90 right before timerStart.
     */
    private static int TIME = 90;
    PersianTextView retry, tv_timer;
    Button btn_send_number;
    TextView btn_change_number;
    Button submit;
    private String fireBaseToken;
    private DialogFragment loaderDialog;
    /**
     * Request argument shared by all handlers: the typed code for activeUser, or the phone value
     * for getCode and sendPhoneNumber. Each click handler assigns it before starting its request.
     */
    private String codeActive;
    /**
     * Timer and task of the visible countdown. A cancelled java.util.Timer refuses new tasks, so
     * timerStart always builds a fresh Timer before scheduling.
     */
    private Timer timer;
    private TimerTask timerTask;
    SmsRetrieverClient client;
    /**
     * Kept so onDestroyView can dispose the SMS subscription, which stops setText calls on a view
     * that no longer exists.
     */
    private Disposable smsDisposable;
    /**
     * Chooses the starting layout from the stored origin. "FirstPage" leaves only phone entry and
     * the send button. "SignUp" hides phone entry, shows the code submit button and starts a
     * 90-second countdown at once, so retry appears only after the countdown ends. Any other value
     * leaves the inflated layout unchanged.
     */
    public void Start() {

        String model = PreferenceHandler.getWhereComeFrome(getActivity());
        if (model.compareTo("FirstPage") == 0) {
            et_code.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);
            tv_timer.setVisibility(View.GONE);
            btn_change_number.setVisibility(View.GONE);
        } else if (model.compareTo("SignUp") == 0) {
            btn_send_number.setVisibility(View.GONE);
            et_phone_number.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);

            tv_timer.setText("");
            TIME = 90;
            timerStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view is torn down means a late SMS cannot write into et_code after
        // this point.
        if (smsDisposable != null) {
            smsDisposable.dispose();
            smsDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_cod, container, false);
        et_code = view.findViewById(R.id.cod);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The stored language chooses the digit conversion: "fa" or "ar" gets Persian
                // digits, and anything else gets Western digits.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    setPersianNumbers(s.toString());
                else
                    setEnglishNumbers(s.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_phone_number = view.findViewById(R.id.et_phone_number);

        et_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    setPersianNumbers(s.toString());
                else
                    setEnglishNumbers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        retry = view.findViewById(R.id.retry);
        tv_timer = view.findViewById(R.id.tv_timer);
        btn_change_number = view.findViewById(R.id.btn_change_number_phone);
        // Field names and view ids cross over here: submit binds the view with id btn_sendNumber,
        // and btn_send_number binds the view with id submit.
        submit = view.findViewById(R.id.btn_sendNumber);
        btn_send_number = view.findViewById(R.id.submit);


        // Consumes the Home key code for this view by returning true; every other key returns
        // false and is passed on.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME) {

                    return true;
                }
                return false;
            }
        });


        // Start runs only after every view is bound, because it changes their visibility.
        Start();

        // One GtcTracker is shared by the retry and send-number handlers to produce the phone
        // value that is sent to the server.
        final GtcTracker gtcTracker = new GtcTracker();

        // Confirms the typed code. An empty field only shows a toast; otherwise the code goes to
        // activeUser behind a loading dialog that activeUser's callbacks dismiss.
        submit.setOnClickListener(view1 -> {
            if (!TextUtils.isEmpty(et_code.getText().toString())) {
                codeActive = et_code.getText().toString();
                loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                activeUser();
            } else {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.please_enter_the_activation_code));
            }
        });
        // Resending starts locked. Only the end of the countdown or the 90-second timer from
        // setUserVisibleHint unlocks it.
        isClickEnable = false;

        retry.setOnClickListener(view1 -> {
            // A phone number of 1 to 10 characters is refused. An empty field passes, as in the
            // SignUp flow where the phone field is hidden and the registered phone is sent. Resending
            // is allowed only after the countdown has released isClickEnable.
            if (et_phone_number.getText().length() <= 10 && !et_phone_number.getText().toString().isEmpty()) {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_your_username_owner_mobile));

            } else if (isClickEnable) {
                // An empty phone field sends the stored user as is; otherwise the typed number
                // goes through gtcTracker.encrypt first. Retry is hidden here, and only timerStop
                // shows it again.
                codeActive = et_phone_number.getText().toString().isEmpty() ? PreferenceHandler.getUser(getActivity()) : gtcTracker.encrypt(et_phone_number.getText().toString());
                retry.setVisibility(View.GONE);
                loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                getCode();
            } else {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.you_can_get_the_code_every_ninety_seconds));
            }
        });


        btn_send_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number must be longer than 10 characters: an 11-character entry passes,
                // while 10 or fewer only shows a toast.
                if (et_phone_number.getText().length() > 10) {
                    codeActive = gtcTracker.encrypt(et_phone_number.getText().toString());
                    loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                    sendPhoneNumber();
                } else {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.please_enter_the_username_number_owner_mobile));
                }
            }
        });


        // Returns to phone entry. The code controls hide, the send button reappears, and the phone
        // field becomes focusable again after sendPhoneNumber locked it.
        btn_change_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_phone_number.setVisibility(View.VISIBLE);
                et_phone_number.setFocusable(true);
                et_phone_number.setFocusableInTouchMode(true);

                submit.setVisibility(View.GONE);
                btn_send_number.setVisibility(View.VISIBLE);
                btn_change_number.setVisibility(View.GONE);

                try {
                    // Stops the countdown without timerStop, so retry stays hidden and resending
                    // stays locked until a new code is requested. The Timer field is left
                    // cancelled rather than null; a second cancel in timerStart has no effect
                    // before it is replaced.
                    isClickEnable = false;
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
                et_code.setVisibility(View.GONE);
                retry.setVisibility(View.GONE);
                tv_timer.setVisibility(View.GONE);
            }
        });


        new AppSignatureHelper(view.getContext());

        // Starts listening for a verification SMS through Play services. Matching text is read
        // from the EventBus subject subscribed below.
        SmsRetrieverClient client = SmsRetriever.getClient(view.getContext());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Exception e) {
            }
        });

        EventBus.getInstance().getSmsVerificationSubject().subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                smsDisposable = d;
            }

            @Override
            public void onNext(String s) {
                // take the first group of at least four digits from the SMS text
                s = s.replaceAll("\\s", "");
                // Whitespace is removed, then the text is split before each digit that follows a
                // non-digit, so every piece after the first begins with a digit run. For "Code:
                // 1234 ok" the text becomes "Code:1234ok", which splits into "Code:" and "1234ok",
                // and "1234" fills et_code. In "a12b34567" the run "12" is too short, so "34567"
                // is used. If no run has four or more digits, the field is left unchanged.
                String[] splitNumbers = s.split("(?<=\\D)(?=\\d)");
                for (int i = 0; i < splitNumbers.length; i++) {
                    String tmpStr = splitNumbers[i];
                    tmpStr = tmpStr.replaceAll("[^0-9]", "");
                    if (tmpStr.length() >= 4) {
                        et_code.setText(tmpStr.replaceAll("[^0-9]", ""));
                        return;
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

        return view;
    }


    /**
     * Asks the server to resend the code for codeActive. On 200 the countdown restarts from 90 and
     * the user is asked to enter the code. Any other status clears the phone field and shows the
     * parsed error. Exceptions in the callbacks, for example when getActivity() returns null after
     * the fragment has detached, are caught and printed.
     */
    private void getCode() {
        ServiceHelper.getInstance().reSendActivationCode(codeActive).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> resp) {
                try {
                    if (resp.code() == 200) {
                        tv_timer.setVisibility(View.VISIBLE);
                        TIME = 90;
                        timerStart();
                        Toaster.toast(App.getAppContext(), getActivity().getResources().getString(R.string.please_enter_the_activation_code));
                        loaderDialog.dismiss();
                    } else {
                        et_phone_number.setText("");
                        Utility.parseErrorToast(resp, getActivity());
                        loaderDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Submits the phone value so a code is sent. On 200 the phone field is locked, change-number
     * and the code controls appear, and a 90-second countdown starts. 404 and 403 show the parsed
     * error, 406 also moves the pager, and any other status shows a generic message from
     * ErrorHandler.
     */
    private void sendPhoneNumber() {
        ServiceHelper.getInstance().reSendActivate(codeActive).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> resp) {
                try {
                    // The dialog is dismissed before branching on the status, so every status path
                    // leaves it closed.
                    loaderDialog.dismiss();
                    if (resp.code() == 200) {
                        btn_change_number.setVisibility(View.VISIBLE);
                        btn_send_number.setVisibility(View.GONE);
                        et_phone_number.setFocusable(false);
                        et_phone_number.setFocusableInTouchMode(false);
                        retry.setVisibility(View.GONE);
                        tv_timer.setVisibility(View.VISIBLE);
                        TIME = 90;
                        timerStart();
                        et_code.setVisibility(View.VISIBLE);

                        submit.setVisibility(View.VISIBLE);
                    } else if (resp.code() == 404) {
                        Utility.parseErrorToast(resp, getActivity());

                    } else if (resp.code() == 406) {
                        // The pager jump that follows casts the host to LoginActivity. Under any
                        // other host the ClassCastException is caught and printed, and only this
                        // toast is shown.
                        Utility.parseErrorToast(resp, getActivity());

                        ((LoginActivity) getActivity()).pager.setCurrentItem(2, true);
                    } else if (resp.code() == 403) {

                        Utility.parseErrorToast(resp, getActivity());

                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the typed code. On 200 the has-code flag is cleared and login runs with the stored
     * user and password. 404 and 502 show the parsed error; other statuses show a generic
     * ErrorHandler message.
     */
    private void activeUser() {
        ServiceHelper.getInstance().activeUser(codeActive).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> resp) {
                try {
                    loaderDialog.dismiss();
                    if (resp.code() == 200) {
                        PreferenceHandler.setIsHasCode(getActivity(), false);
                        login(PreferenceHandler.getUser(getActivity()), PreferenceHandler.getPassword(getActivity()));
                    } else if (resp.code() == 404) {
                        Utility.parseErrorToast(resp, getActivity());

                    } else if (resp.code() == 502) {
                        Utility.parseErrorToast(resp, getActivity());

                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with the given credentials and the stored Firebase token, stores the returned
     * session and settings, then chains getDevice with the new token.
     */
    private void login(final String finalPhoneStr, final String finalPasswordStr) {

        fireBaseToken = PreferenceHandler.getFirebaseToken(getContext());
        ServiceHelper.getInstance().login(finalPhoneStr, finalPasswordStr, fireBaseToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> res) {
                try {
                    // A non-2xx Retrofit response has a null body(), and Gson returns null for
                    // null input, so resModel.getUserInfo() throws. The catch then clears stored
                    // user info and shows the parsed error. An exception thrown synchronously by
                    // getDevice lands in the same catch.
                    LoginResModel resModel = new Gson().fromJson(res.body(), LoginResModel.class);

                    // User info is inserted first because getDevice reads the user id back from
                    // the stored table.
                    UserInfoModel.insert(getActivity(), resModel.getUserInfo());
                    PreferenceHandler.setSecure(getActivity(), resModel.getToken());
                    PreferenceHandler.setMonat(getActivity(), resModel.getPlayBackMonthCount());
                    PreferenceHandler.setUser(getActivity(), finalPhoneStr);
                    PreferenceHandler.setPassword(getActivity(), finalPasswordStr);
                    PreferenceHandler.setWeek(getActivity(), resModel.getPlayBackMaxWeek());

                    getDevice(resModel.getToken());

                } catch (Exception e) {
                    UserInfoModel.clear(getActivity());
                    Utility.parseErrorToast(res, getActivity());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Dismiss and toast sit in separate try blocks, so a failure in one does not skip
                // the other.
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getDevice(String token) {


        // Takes the id of the first stored UserInfoModel, the one login just inserted. An empty
        // table throws here, before any request is made.
        int userId = ((UserInfoModel) UserInfoModel.getAll(App.getAppContext()).get(0)).getPkId();

        ServiceHelper.getInstance().getDevice(userId, token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> resp) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<DeviceInfoResponse>>() {
                    }.getType();
                    List<DeviceInfoResponse> list = gson.fromJson(resp.body(), listType);

                    List<DeviceInformation> deviceInformationList = new ArrayList<>();
                    // A null or empty list leaves deviceInformationList empty, and the login still
                    // completes with no devices stored.
                    if (list != null && list.size() != 0) {
                        for (DeviceInfoResponse item : list) {
                            if (item.getLastLocation() != null) {
                                String ignition = getActivity().getResources().getString(R.string.off);
                                // Ignition reads "on" only when the first two characters of course
                                // are both 1: "11..." gives on and "10..." gives off. A non-digit
                                // or a string that is too short throws here, and the outer catch
                                // shows the parsed error without finishing the login.
                                if (Integer.valueOf(item.getLastLocation().getCourse().substring(0, 1)) == 1 && Integer.valueOf(item.getLastLocation().getCourse().substring(1, 2)) == 1) {
                                    ignition = getActivity().getResources().getString(R.string.on);
                                }
                                DeviceInformation deviceInformation = new DeviceInformation(item.getId(), item.getUserId(),
                                        item.getDeviceName(), item.getDeviceModel(),
                                        item.getDeviceType(), item.getDeviceImei(),
                                        item.getDevicePhone(), item.getCarPelak(),
                                        item.getCarOwner(), item.getCarOwnerPhone(),
                                        item.getCarOwnerCellPhone(), item.getColor(),
                                        item.getExpireDate(), item.getDeviceIp(),
                                        item.getDevicePort(), item.getIsConnected(),
                                        item.getLastLocation().getId(),
                                        item.getLastLocation().getLatitude(),
                                        item.getLastLocation().getLongitude(),
                                        item.getExpire(), item.getLastLocation().getSpeed(),
                                        item.getLastLocation().getUpdatedAt(),
                                        item.getLastLocation().getGpsInformation(),
                                        ignition,
                                        item.getStaticTime(), item.getInFreeSupport()
                                );

                                deviceInformation.setSelected(false);
                                deviceInformationList.add(deviceInformation);
                            } else {
                                String ignition = getActivity().getResources().getString(R.string.off);
                                if (item.getLastLocation() != null && Integer.valueOf(item.getLastLocation().getCourse().substring(0, 1)) == 1 && Integer.valueOf(item.getLastLocation().getCourse().substring(1, 2)) == 1) {
                                    ignition = getActivity().getResources().getString(R.string.on);
                                }

                                // Devices without a last location are still listed. They get
                                // location id 0, fixed latitude and longitude strings, speed "0",
                                // and no update time or GPS information.
                                DeviceInformation deviceInformation = new DeviceInformation(item.getId(), item.getUserId(),
                                        item.getDeviceName(), item.getDeviceModel(),
                                        item.getDeviceType(), item.getDeviceImei(),
                                        item.getDevicePhone(), item.getCarPelak(), item.getCarOwner(),
                                        item.getCarOwnerPhone(), item.getCarOwnerCellPhone(),
                                        item.getColor(), item.getExpireDate(), item.getDeviceIp(),
                                        item.getDevicePort(), item.getIsConnected(), 0,
                                        "32.4279", "53.6880",
                                        item.getExpire(), "0",
                                        null,
                                        null,
                                        ignition,
                                        item.getStaticTime(), item.getInFreeSupport()
                                );
                                deviceInformation.setSelected(false);
                                deviceInformationList.add(deviceInformation);
                            }
                        }
                    }
                    // The dismiss has its own try block, so a failed dismiss still lets the stored
                    // devices and the login flag be written.
                    try {
                        loaderDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored devices are replaced as a whole because clear runs before insert. The
                    // login flag is then set and MainActivity takes over from the host activity.
                    DeviceInformation.clear(getActivity());
                    DeviceInformation.insert(getActivity(), deviceInformationList);
                    PreferenceHandler.setIsLogin(getActivity(), true);

                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.parseErrorToast(resp, getActivity());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each time the page becomes visible, a local one-shot Timer unlocks retry after 90000 ms and
     * then cancels itself. Because it is local, neither timerStart nor the change-number handler
     * can cancel it. In the SignUp flow the user is also prompted for the code.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // If the fragment has detached by then, the unlock is skipped, but the
                        // timer is still cancelled.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> isClickEnable = true);
                        }
                        timer.cancel();
                    }
                }, 90000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String model = PreferenceHandler.getWhereComeFrome(getActivity());
            if (model.compareTo("SignUp") == 0) {
                Toaster.toast(App.getAppContext(), R.string.please_enter_the_activation_code);
            }
        }
    }


    /**
     * Schedules the countdown task on the current timer field, first at once and then every 1000
     * ms. Each tick runs on the UI thread because it writes tv_timer and isClickEnable. timer must
     * be created first, as timerStart does.
     */
    private void timer() {

        try {
            timerTask = new TimerTask() {
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Each tick locks resending again, so retry stays disabled while
                                // the count runs.
                                isClickEnable = false;
                                // r and y are taken before TIME is decremented, so both branches
                                // show the count as it was when the tick began. For example, TIME
                                // 90 gives r 30 and y 1 and shows "01:30", and TIME 9 shows
                                // "00:09". The tick that finds TIME at -1 stops the countdown.
                                int r = TIME % 60;
                                int y = TIME / 60;
                                TIME--;
                                // Java division and remainder truncate toward zero, so TIME -1
                                // gives y 0 and r -1, the only case that reaches timerStop. The
                                // else branch prints a fixed "01:" minutes prefix, and y is 1
                                // there for any TIME from 60 to 90.
                                if (y == 0) {
                                    if (r >= 10) {
                                        tv_timer.setText("00:" + String.valueOf(r));
                                    } else if (r >= 0) {
                                        tv_timer.setText("00:" + String.valueOf("0" + r));
                                    } else if (r < 0) {
                                        timerStop();
                                    }
                                } else {
                                    if (r >= 10)
                                        tv_timer.setText("01:" + String.valueOf(r));
                                    else
                                        tv_timer.setText("01:" + String.valueOf("0" + r));
                                }

                            }
                        });
                    }
                }
            };
            // With TIME at 90 the ticks show 90 down to 0, and the 92nd tick, which finds -1,
            // stops the countdown about 91 seconds after it starts.
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends the countdown. Resending is unlocked, the timer text is replaced by the retry button,
     * and the Timer is cancelled and nulled so no later tick fires. It posts to the UI thread even
     * though the tick that calls it already runs there.
     */
    private void timerStop() {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                isClickEnable = true;

                tv_timer.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                timerTask.cancel();

            }
        });
    }

    /**
     * Cancels any running countdown and builds a new Timer before timer() schedules on it, so an
     * earlier countdown stops decrementing the shared TIME.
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
     * Returns a copy with each Western digit 0 to 9 replaced by its Persian digit, using one
     * replace pass per digit. Other characters pass through, and the input string is not changed.
     */
    private String setPersianNumbers(String number) {
        String _number = number.replace("0", "۰");
        _number = _number.replace("1", "۱");
        _number = _number.replace("2", "۲");
        _number = _number.replace("3", "۳");
        _number = _number.replace("4", "۴");
        _number = _number.replace("5", "۵");
        _number = _number.replace("6", "۶");
        _number = _number.replace("7", "۷");
        _number = _number.replace("8", "۸");
        _number = _number.replace("9", "۹");
        return _number;
    }

    /**
     * Reverse of setPersianNumbers: each Persian digit becomes its Western digit, and all other
     * characters are kept as they are.
     */
    private String setEnglishNumbers(String number) {
        String _number = number.replace("۰", "0");
        _number = _number.replace("۱", "1");
        _number = _number.replace("۲", "2");
        _number = _number.replace("۳", "3");
        _number = _number.replace("۴", "4");
        _number = _number.replace("۵", "5");
        _number = _number.replace("۶", "6");
        _number = _number.replace("۷", "7");
        _number = _number.replace("۸", "8");
        _number = _number.replace("۹", "9");
        return _number;
    }

}
