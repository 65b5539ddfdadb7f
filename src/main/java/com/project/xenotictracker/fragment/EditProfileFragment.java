/*
 * Lets the signed-in user edit first name, last name, email, phone and password, and sends the
 * changes to the server. onCreateView fills the fields from the UserInfoModel passed under the
 * argument key "item" and from the stored password, which GtcTracker decrypts. The submit handler
 * checks the fields, copies them into the *Txt fields and calls editUser. A 201 reply means the
 * phone change needs an activation code, which arrives by local broadcast
 * "ACTIVITY_CODE_EDIT_PROFILE" and triggers editAndActive. Digits are shown as Persian digits when
 * the default language is "fa" or "ar", and are converted back to ASCII before sending.
 */
package com.project.xenotictracker.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.SplashActivity;
import com.project.xenotictracker.event.ProfileEdit;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.model.NotificationModel;
import com.project.xenotictracker.model.TicketList;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields because the submit handler, the broadcast receiver and the network
 * callbacks all read and write the same values across separate calls.
 */
public class EditProfileFragment extends Fragment {
    private EditText name, email, phone, family, password;

    private UserInfoModel userInfo;

    private Button submit;
    /**
     * Activation code taken from the broadcast; null means none has been received, and
     * editAndActive sets it back to null after each request.
     */
    private String activeCodeTxt;
    /**
     * isActivateCodeShow is set to true only by a 201 reply and is never reset here, so from then
     * on every submit takes the activation path instead of editUser.
     */
    private boolean isPasswordVisible = false, isActivateCodeShow = false;
    private TextView iconeye;

    /**
     * Filled by the submit handler and read by the network callbacks. oldPhone is the prefilled
     * phone, newPhone is the phone typed when the 201 arrived, and pastPassword is the prefilled
     * password text, used to detect a password change.
     */
    private String nameTxt, familyTxt, emailTxt, phoneTxt, passwordTxt, newPhone, oldPhone, pastPassword;

    private DialogFragment loaderDialog;

    /**
     * Shared cipher helper: it decrypts the stored password for display and encrypts a new
     * password before it is saved.
     */
    private GtcTracker gtcTracker = new GtcTracker();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // Records the active fragment name in preferences; onDestroyView sets it back to "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), ControlFragment.class.getName());

        name = (EditText) view.findViewById(R.id.name);
        // On each change the digit conversion is chosen by the default language: Persian digits
        // for "fa" or "ar", ASCII digits otherwise.
        name.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                        || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setPersianNumbers(s.toString());
                } else {
                    setEnglishNumbers(s.toString());
                }
            }
        });
        email = (EditText) view.findViewById(R.id.email);
        phone = (EditText) view.findViewById(R.id.phone);
        // Right-to-left languages "fa" and "ar" get right-to-left text direction; any other
        // language gets left-to-right.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            phone.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            phone.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        family = (EditText) view.findViewById(R.id.family);
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            family.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            family.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        family.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                        || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setPersianNumbers(s.toString());
                } else {
                    setEnglishNumbers(s.toString());
                }
            }
        });
        password = (EditText) view.findViewById(R.id.password);
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            password.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            password.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        password.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                        || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setPersianNumbers(s.toString());
                } else {
                    setEnglishNumbers(s.toString());
                }
            }
        });
        submit = (Button) view.findViewById(R.id.submit);
        iconeye = (TextView) view.findViewById(R.id.iconeye);
        // Registered before the activation dialog can be shown, so a code sent from that dialog
        // reaches this fragment; the matching unregister is in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(activeCodeBroadCastReceiver,
                new IntentFilter("ACTIVITY_CODE_EDIT_PROFILE"));
        // The fragment must be created with arguments, or getArguments() returns null and this
        // line throws. If "item" is missing, the fields start empty.
        userInfo = (UserInfoModel) getArguments().getSerializable("item");
        if (userInfo != null) {
            if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                    || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                name.setText(setPersianNumbers(userInfo.getFirstName()));
            } else {
                name.setText(setEnglishNumbers(userInfo.getFirstName()));
            }
            if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                    || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                family.setText(setPersianNumbers(userInfo.getLastName()));
            } else {
                family.setText(setEnglishNumbers(userInfo.getLastName()));
            }
            if (!TextUtils.isEmpty(userInfo.getEmail())) {
                email.setText(userInfo.getEmail());
            }
            // The phone number always gets ASCII digits, whatever the language.
            phone.setText(setEnglishNumbers(userInfo.getCellPhone()));
            if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                    || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                // The stored encrypted password is decrypted and shown with the language's digits.
                // pastPassword keeps this text so editUser can tell whether the user changed it.
                password.setText(setPersianNumbers(gtcTracker.decrypt(PreferenceHandler.getPassword(getActivity()))));
            } else {
                password.setText(setEnglishNumbers(gtcTracker.decrypt(PreferenceHandler.getPassword(getActivity()))));
            }
            pastPassword = password.getText().toString();
        }
        // Toggles between plain and masked password text: a null transformation method shows plain
        // text, and the icon text switches to match.
        iconeye.setOnClickListener(v -> {
            if (!isPasswordVisible) {
                password.setTransformationMethod(null);
                iconeye.setText(getActivity().getResources().getString(R.string.icon_eye_cross));
                isPasswordVisible = true;
            } else {
                password.setTransformationMethod(new PasswordTransformationMethod());
                iconeye.setText(getActivity().getResources().getString(R.string.icon_eye));
                isPasswordVisible = false;
            }
        });

        // Checks run in this order: name and last name are required, email is optional but must
        // pass emailValidtion if given, and phone is required. Password is optional but must be at
        // least 6 characters, so "12345" is rejected; an empty email or password is sent as null.
        submit.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(name.getText().toString())) {
                nameTxt = name.getText().toString();
                if (!TextUtils.isEmpty(family.getText().toString())) {
                    familyTxt = family.getText().toString();
                    if (!TextUtils.isEmpty(email.getText().toString())) {
                        emailTxt = email.getText().toString();
                        if (!GeneralHelper.emailValidtion(email.getText().toString())) {
                            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.entered_email_not_valid) + "\n " + getActivity().getResources().getString(R.string.example) + "info@mail.example");
                            return;
                        }
                    } else {
                        emailTxt = null;
                    }
                    if (!TextUtils.isEmpty(phone.getText().toString())) {
                        phoneTxt = phone.getText().toString();
                        if (!TextUtils.isEmpty(password.getText().toString())) {
                            passwordTxt = password.getText().toString();
                            if (passwordTxt.length() < 6) {
                                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.erro_password));
                                return;
                            }
                        } else {
                            passwordTxt = null;
                        }
                        // Before any 201 reply, this calls editUser. After one, with no code
                        // received, it reopens the code dialog; with a non-empty code it calls
                        // editAndActive; an empty code string does nothing.
                        if (!isActivateCodeShow) {
                            editUser();
                        } else {
                            if (activeCodeTxt == null)
                                DialogHelper.ActiveCodeEditProfile(getActivity().getSupportFragmentManager(), getActivity(), oldPhone, newPhone);
                            else {
                                if (activeCodeTxt.length() > 0)
                                    editAndActive();
                            }
                        }
                        return;
                    }
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.enter_phone_number));
                    return;
                }
                Toaster.toast(getContext(), getActivity().getResources().getString(R.string.please_enter_last_name));
                return;
            }
            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.please_enter_name));
            return;
        });
        // Captured after the prefill, so oldPhone holds the phone from userInfo with ASCII digits,
        // or is empty when no model was passed.
        oldPhone = phone.getText().toString();
        return view;
    }

    /**
     * Converts the password and pastPassword to ASCII digits, so "۱۲۳۴۵۶" becomes "123456", then
     * sends the edit request with a loading dialog shown until a reply or failure.
     */
    private void editUser() {
        passwordTxt = passwordTxt == null ? null : setEnglishNumbers(passwordTxt);
        pastPassword = setEnglishNumbers(pastPassword);
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        ServiceHelper.getInstance().editUser(phoneTxt, userInfo.getPkId(), passwordTxt, emailTxt, nameTxt, familyTxt).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Success needs both status 200 and a body equal to the ok_res string. Any
                    // other 200 body is shown as an error by Utility.parseErrorToast.
                    if (response.code() == 200) {
                        if (response.body().equals(getActivity().getResources().getString(R.string.ok_res))) {
                            // The stored profile is replaced: old rows are cleared, then a model
                            // with the submitted values is inserted. A non-empty new password is
                            // encrypted before it goes to preferences.
                            UserInfoModel m = new UserInfoModel(userInfo.getPkId(), nameTxt, familyTxt, emailTxt, phoneTxt);
                            UserInfoModel.clear(getActivity());
                            if (!TextUtils.isEmpty(passwordTxt)) {
                                passwordTxt = gtcTracker.encrypt(passwordTxt);
                                PreferenceHandler.setPassword(getActivity(), passwordTxt);
                            }
                            UserInfoModel.insert(getActivity(), m);
                            // A changed password logs the user out, clears local data and restarts
                            // at the splash screen. An empty password field leaves it unchanged.
                            if (!TextUtils.isEmpty(passwordTxt) && !pastPassword.equals(setEnglishNumbers(password.getText().toString()))) {
                                Toaster.toastLong(getActivity(), getActivity().getResources().getString(R.string.you_need_login_again_after_changing_your_password));
                                logout();
                                into();
                            } else {
                                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.changes_successfully_recorded));
                            }
                            // After either branch, a ProfileEdit event is posted on the default
                            // EventBus and the fragment is left through onBackPressed.
                            EventBus.getDefault().post(new ProfileEdit());
                            getActivity().onBackPressed();
                        } else
                            Utility.parseErrorToast(response, getActivity());
                    } else if (response.code() == 201) {
                        // Phone number changed: the server asks for an activation code
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.re_active_txt), 7000);
                        // Switches later submits to the activation path, which the submit handler
                        // routes through the code dialog or editAndActive.
                        isActivateCodeShow = true;
                        // newPhone is taken from the field as typed, and the dialog is given both
                        // the old and new numbers.
                        newPhone = phone.getText().toString();
                        DialogHelper.ActiveCodeEditProfile(getActivity().getSupportFragmentManager(), getActivity(), oldPhone, newPhone);
                    } else if (response.code() == 406)
                        Utility.parseErrorToast(response, getActivity());

                    // Reached for 200, 201, 406 and any other status; an exception thrown earlier
                    // in the try block skips this dismissal.
                    loaderDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.connected_server));
                    loaderDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the same edit as editUser plus the activation code, with the same ASCII digit
     * conversion. On success it stores the profile, the encrypted password if one was given and
     * the encrypted phone as the user, then logs out through the host activity, so the host must
     * be a MainActivity.
     */
    private void editAndActive() {
        passwordTxt = passwordTxt == null ? null : setEnglishNumbers(passwordTxt);
        pastPassword = setEnglishNumbers(pastPassword);
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        ServiceHelper.getInstance().editUserAndActive(phoneTxt, userInfo.getPkId(), passwordTxt, emailTxt, nameTxt, familyTxt, activeCodeTxt).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Unlike editUser, the loading dialog is dismissed before the reply is
                    // examined.
                    loaderDialog.dismiss();
                    // As in edit, only the ok_res body counts as success; any other reply is
                    // shown as an error.
                    if (getActivity().getResources().getString(R.string.ok_res).equals(response.body())) {
                        UserInfoModel m = new UserInfoModel(userInfo.getPkId(), nameTxt, familyTxt, emailTxt, phoneTxt);
                        UserInfoModel.clear(getActivity());
                        // A fresh GtcTracker instance is used here rather than the field.
                        GtcTracker gtcTracker = new GtcTracker();
                        if (!TextUtils.isEmpty(passwordTxt)) {
                            passwordTxt = gtcTracker.encrypt(passwordTxt);
                            PreferenceHandler.setPassword(getActivity(), passwordTxt);
                        }
                        // phoneTxt is overwritten with its encrypted form, so the field holds
                        // ciphertext after this.
                        phoneTxt = gtcTracker.encrypt(phoneTxt);
                        PreferenceHandler.setUser(getActivity(), phoneTxt);
                        UserInfoModel.insert(getActivity(), m);
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.changes_successfully_registered_login_again));
                        ((MainActivity) getActivity()).logOut();
                    } else {
                        Utility.parseErrorToast(response, getActivity());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.connected_server));
                    loaderDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Runs right after the request is queued, before any reply arrives, so the next submit
        // opens the code dialog again unless a new code is broadcast.
        activeCodeTxt = null;
    }

    // Receives the activation code entered in the dialog and submits the edit with it
    BroadcastReceiver activeCodeBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying a non-null "code" extra act; the code is submitted at once,
            // with no length check, unlike the submit path, which needs a non-empty code.
            if (intent != null && intent.getStringExtra("code") != null) {
                activeCodeTxt = intent.getStringExtra("code");
                editAndActive();
            }
        }
    };

    /**
     * Restarts at SplashActivity with FLAG_ACTIVITY_CLEAR_TOP; it is called right after logout
     * when the password changed.
     */
    private void into() {
        Intent i = new Intent(getActivity(), SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Clears the stored profile, device, alarm, ticket and notification data, resets the login
     * flags in preferences and cancels all shown notifications. An exception is printed and skips
     * the remaining steps.
     */
    private void logout() {
        try {
            UserInfoModel.clear(getActivity());
            PreferenceHandler.setSecure(getActivity(), "");
            PreferenceHandler.setIsLogin(getActivity(), false);
            DeviceInformation.clear(getActivity());
            PreferenceHandler.setIsHasCode(getActivity(), false);
            PreferenceHandler.setIsRegister(getActivity(), false);
            PreferenceHandler.setDefaultMap(getActivity(), true);

            Alarm.clear(getActivity());
            TicketList.clear(getActivity());
            NotificationModel.clear(getActivity());
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so no broadcast reaches this fragment after
        // its view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(activeCodeBroadCastReceiver);
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }

    /**
     * Maps each ASCII digit to its Persian digit and leaves other characters alone, so "09 ab1"
     * becomes "۰۹ ab۱". A null argument throws a NullPointerException.
     */
    private String setPersianNumbers(String stringEnglish) {
        return stringEnglish.replace("0", "۰")
                .replace("1", "۱")
                .replace("2", "۲")
                .replace("3", "۳")
                .replace("4", "۴")
                .replace("5", "۵")
                .replace("6", "۶")
                .replace("7", "۷")
                .replace("8", "۸")
                .replace("9", "۹");
    }

    /**
     * Reverse of setPersianNumbers: each Persian digit becomes its ASCII digit, so "۱۲۳abc"
     * becomes "123abc". A null argument throws a NullPointerException.
     */
    private String setEnglishNumbers(String stringPersian) {
        return stringPersian.replace("۰", "0").replace("۱", "1")
                .replace("۲", "2")
                .replace("۳", "3")
                .replace("۴", "4")
                .replace("۵", "5")
                .replace("۶", "6")
                .replace("۷", "7")
                .replace("۸", "8")
                .replace("۹", "9");
    }
}
