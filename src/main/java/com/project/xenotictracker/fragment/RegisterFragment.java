/*
 * Shows a sign-up form for name, last name, mobile number, optional email and password, and sends
 * it to the registration service. The register button runs submit, which checks the fields in a
 * fixed order and stops with a toast at the first problem. Once every check passes and the device
 * is online, submit shows a loading dialog and calls register, which encrypts the mobile number
 * and password and enqueues the request. On a 200 reply the encrypted credentials and sign-up
 * flags go into preferences and the host LoginActivity pager moves to page 4. Separately, an
 * EventBus subscription may show a guide over the password row, gated by stored flags.
 */
package com.project.xenotictracker.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.project.xenotictracker.GuidePage;
import com.project.xenotictracker.LoginActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.EventBus;
import com.project.xenotictracker.guide.GuideView;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;
import com.rey.material.widget.Button;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends Fragment {
    EditText mobileNumber, password;
    EditText name, family, email;
    TextView iconeye;
    RelativeLayout relative;
    Button register;
    /**
     * Filled from the form by submit just before a request is built; register then overwrites
     * mobileNumberStr and passwordStr with their encrypted forms, and those forms are what get
     * sent and saved.
     */
    private String mobileNumberStr = "", emailStr = "", passwordStr = "", nameStr = "", familyStr = "";
    /**
     * Tracks whether the password is shown as plain text; only the eye icon's click handler flips
     * it, together with the icon text.
     */
    private boolean isPasswordVisible = false;
    private onClickListener onClickListener;
    private int countryNumber = 0;
    private View v;
    /**
     * The in-flight registration request, kept so the loading dialog's back-press handler can
     * cancel it.
     */
    private Call<String> call;
    private String fireBaseToken, lang = "";
    private GuideView guideView;
    /**
     * Loading dialog shown by submit and dismissed by either Retrofit callback or by the
     * back-press and pause handlers.
     */
    private DialogFragment loader;
    /**
     * Handle for the guide subscription made in onCreateView; onDestroyView disposes it so events
     * stop reaching a destroyed view.
     */
    private Disposable guidePasswordDisposable;

    public RegisterFragment() {
    }

    @Override
    public void onResume() {
        // Clears every form field each time the fragment resumes, so returning to this page always
        // shows an empty form; the null checks cover a resume that comes before onCreateView has
        // found the views.
        super.onResume();
        try {
            if (mobileNumber != null) {
                mobileNumber.setText("");
            }
            if (password != null) {
                password.setText("");
            }
            if (email != null) {
                email.setText("");
            }
            if (family != null) {
                family.setText("");
            }
            if (name != null) {
                name.setText("");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.register_fragment, container, false);
        relative = (RelativeLayout) v.findViewById(R.id.relativeLayoutPassowrd);
        mobileNumber = (EditText) v.findViewById(R.id.mobileNumber);
        // Text runs left to right unless the saved language is "fa" or "ar", in which case it runs
        // right to left; the same test sets the direction of the password field and of the spinner
        // rows.
        if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            mobileNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
        } else {
            mobileNumber.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        // Each field's watcher checks the saved language on every edit and picks setEnglishNumbers
        // for languages other than "fa" and "ar", else setPersianNumbers.
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setEnglishNumbers(s.toString());
                } else {
                    setPersianNumbers(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        password = (EditText) v.findViewById(R.id.password);

        if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            password.setTextDirection(View.TEXT_DIRECTION_LTR);
        } else {
            password.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setEnglishNumbers(s.toString());
                } else {
                    setPersianNumbers(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        email = (EditText) v.findViewById(R.id.email);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setEnglishNumbers(s.toString());
                } else {
                    setPersianNumbers(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        family = (EditText) v.findViewById(R.id.family);
        family.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setEnglishNumbers(s.toString());
                } else {
                    setPersianNumbers(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        name = (EditText) v.findViewById(R.id.name);
        // Only the name field gets the custom font loaded from the app's assets.
        name.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Aleo-Regular.otf"));
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setEnglishNumbers(s.toString());
                } else {
                    setPersianNumbers(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        iconeye = (TextView) v.findViewById(R.id.iconeye);
        register = (Button) v.findViewById(R.id.register);
        initSpinnerCountry();
        iconeye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPasswordVisible) {
                    // A null transformation method shows the characters as typed; putting a
                    // PasswordTransformationMethod back masks them again.
                    password.setTransformationMethod(null);
                    iconeye.setText(getActivity().getResources().getString(R.string.icon_eye_cross));
                    isPasswordVisible = true;
                } else {
                    password.setTransformationMethod(new PasswordTransformationMethod());
                    iconeye.setText(getActivity().getResources().getString(R.string.icon_eye));
                    isPasswordVisible = false;
                }
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });




        // Each event from the guide subject can open the password guide, but only once until the
        // register restart flag is reset, and never again after the guide has been dismissed,
        // because onDismiss stores that it was seen.
        EventBus.getInstance().getShowGuidePasswordSubject().subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                guidePasswordDisposable = d;
            }

            @Override
            public void onNext(Integer integer) {
                if (!PreferenceHandler.getRestartStateRegister(getActivity())) {
                    // The restart flag is set before the guide is shown, so further events in the
                    // same state do nothing even if the guide is never shown.
                    PreferenceHandler.setRestartStateRegister(getActivity(), true);
                    if (!PreferenceHandler.getGuideRegisterPagePasswordText(getActivity())) {
                        showPasswordTour();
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


        return v;
    }

    @Override
    public void onDestroyView() {
        if (guidePasswordDisposable != null) {
            guidePasswordDisposable.dispose();
            guidePasswordDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Closes an open guide by simulating a tap on its skip button, so the guide's own dismiss path
     * runs; does nothing if no guide has been shown.
     */
    public void closeGiudeTour() {
        if (guideView != null) {
            guideView.getmMessageView().getBtn_skip().performClick();
        }
    }

    private void showPasswordTour() {

        // The guide is posted 300 ms later on the thread that created the Handler; any exception,
        // such as the fragment having lost its activity by then, is caught and only printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    guideView = GuidePage.show(getActivity(), relative,
                            getActivity().getResources().getString(R.string.guide_password_text_title),
                            getActivity().getResources().getString(R.string.guide_password_text_description),
                            new GuidePage.onGuideListener() {
                                @Override
                                public void onDismiss(View mView) {
                                    // Records that the password guide was seen, which blocks it
                                    // from showing again in onNext.
                                    PreferenceHandler.setGuideRegisterPagePasswordText(getActivity(), true);
                                }
                            },
                            new GuidePage.onBtnListener() {
                                @Override
                                public void onDismiss(View mView) {

                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);

    }

    /**
     * Must run after submit has filled the string fields. It encrypts the mobile number and
     * password in place, adds the stored Firebase token and language, and enqueues the request, so
     * the result arrives through the callbacks below.
     */
    private void register() {
        GtcTracker gtc = new GtcTracker();
        mobileNumberStr = gtc.encrypt(mobileNumberStr);
        passwordStr = gtc.encrypt(passwordStr);
        fireBaseToken = PreferenceHandler.getFirebaseToken(getContext());
        lang = PreferenceHandler.getDefaultLanguage(getContext());
        call = ServiceHelper.getInstance().register(mobileNumberStr, passwordStr, emailStr, nameStr, fireBaseToken, familyStr, "android", lang);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The loader is dismissed first so it closes whatever the status code turns
                    // out to be.
                    loader.dismiss();
                    if (response.code() == 200) {
                        // A 200 reply stores the sign-up flags along with the encrypted password
                        // and mobile number and sends the pager to page 4; the cast assumes the
                        // host activity is LoginActivity.
                        PreferenceHandler.setIsRegister(getActivity(), true);
                        PreferenceHandler.setIsHasCode(getActivity(), true);
                        PreferenceHandler.setPassword(getActivity(), passwordStr);
                        PreferenceHandler.setUser(getActivity(), mobileNumberStr);
                        PreferenceHandler.setWhereComeFrome(getActivity(), "SignUp");
                        ((LoginActivity) getActivity()).pager.setCurrentItem(4);
                    } else if (response.code() == 406) {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.duplicate_phone_number));
                    } else if (response.code() == 502) {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.system_error_when_saving_information));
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
                    // A "Socket closed" failure is treated as a deliberate cancellation and gets
                    // no toast. Other failures show a connection toast when offline, else a
                    // generic error unless the call was cancelled.
                    if (!"Socket closed".equals(t.getMessage())) {
                        if (!GeneralHelper.isOnline(getContext())) {
                            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                        } else if (!call.isCanceled()) {
                            Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                        }
                    }
                    loader.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Checks the fields in this order: name, last name, mobile number, password (at least 6
     * characters), then network. Each failure shows one toast and returns before any request is
     * made. Email is optional: a value that fails emailValidtion is sent as an empty string rather
     * than blocking sign-up.
     */
    public void submit() {
        if (!TextUtils.isEmpty(name.getText().toString())) {
            nameStr = name.getText().toString();
        } else {
            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.please_enter_name));
            return;
        }
        if (!TextUtils.isEmpty(family.getText().toString())) {
            familyStr = family.getText().toString();
        } else {
            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.please_enter_last_name));
            return;
        }

        if (TextUtils.isEmpty(mobileNumber.getText().toString())) {
            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.pls_write_mobile));
            return;
        } else {
            if (!TextUtils.isEmpty(mobileNumber.getText().toString())) {
                mobileNumberStr = mobileNumber.getText().toString();
                if (GeneralHelper.emailValidtion(email.getText().toString())) {
                    emailStr = email.getText().toString();
                } else {
                    emailStr = "";
                }
                if (!TextUtils.isEmpty(password.getText().toString())) {
                    // For example, "abc12" has 5 characters and is rejected here, while "abc123"
                    // passes.
                    if (password.getText().toString().length() < 6) {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.password_must_least_characters_long));
                        return;
                    }
                    passwordStr = password.getText().toString();

                    // Checking the network before showing the loader means an offline tap shows
                    // only a toast and no dialog.
                    if (!GeneralHelper.isOnline(this.getContext())) {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                        return;
                    }
                    loader = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                    // The listener is set before register runs, but register assigns call before
                    // returning, so a later back press finds the request there to cancel.
                    if (DialogHelper.popupMessageDialogFragment != null) {
                        DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                            @Override
                            public void onBackPress(boolean bol) {
                                // A true flag dismisses the loader and cancels the request if it
                                // was already executed; the cancellation then reaches onFailure,
                                // which shows no generic error toast for a cancelled call.
                                if (bol) {
                                    if (loader != null) {
                                        loader.dismiss();
                                    }
                                    if (call.isExecuted()) {
                                        call.cancel();
                                    }
                                }
                            }

                            @Override
                            public void onPause() {
                                if (loader != null) {
                                    loader.dismiss();
                                }
                            }
                        });
                    }

                    register();
                } else {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.please_enter_password));
                    return;
                }

            } else {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.pls_write_mobile));
                return;
            }
        }

    }

    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface onClickListener {
        void onBack();
    }

    private void initSpinnerCountry() {
        List<String> listType = new ArrayList<>();
        listType.add(getContext().getResources().getString(R.string.iran));
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, listType) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                return v;
            }

        };
    }

    private void limitPhoneNumber(int size) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(size);
        mobileNumber.setFilters(FilterArray);
        mobileNumber.setText("");
    }

    /**
     * Maps ASCII digits to Persian digits one at a time; for example "0912" becomes "۰۹۱۲". Other
     * characters pass through unchanged.
     */
    private String setPersianNumbers(String num) {
        num = num.replace("0", "۰");
        num = num.replace("1", "۱");
        num = num.replace("2", "۲");
        num = num.replace("3", "۳");
        num = num.replace("4", "۴");
        num = num.replace("5", "۵");
        num = num.replace("6", "۶");
        num = num.replace("7", "۷");
        num = num.replace("8", "۸");
        num = num.replace("9", "۹");
        return num;
    }

    /**
     * Maps Persian digits ۰ to ۹ to ASCII. For example, "۰۹۱۲" becomes "0912".
     */
    private String setEnglishNumbers(String num) {
        num = num.replace("۰", "0");
        num = num.replace("۱", "1");
        num = num.replace("۲", "2");
        num = num.replace("۳", "3");
        num = num.replace("۴", "4");
        num = num.replace("۵", "5");
        num = num.replace("۶", "6");
        num = num.replace("۷", "7");
        num = num.replace("۸", "8");
        num = num.replace("۹", "9");
        return num;
    }
}
