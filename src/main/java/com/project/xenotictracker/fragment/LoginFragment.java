/*
 * Collects a phone number and password, encrypts both, and sends them to the login service. On
 * success it stores the returned user record, token, playback limits and credentials, may switch
 * to the server's language, then fetches the user's devices before opening the main screen.
 * loginUser starts this chain and getDevice finishes it, so the loading dialog shown in loginUser
 * stays open until the device response arrives. Both requests go through the shared call field,
 * which the back-press listener can cancel. Failures end with a toast from the error helpers and a
 * dismissed loader.
 */
package com.project.xenotictracker.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.App;
import com.project.xenotictracker.LocaleUtils;
import com.project.xenotictracker.LoginActivity;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.AnimationHelper;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInfoResponse;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.model.LoginModelTest;
import com.project.xenotictracker.model.LoginResModel;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;
import com.rey.material.widget.Button;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment {
    RelativeLayout parent;
    EditText phone;
    EditText password;
    TextView  forgot;
    Button login;
    /**
     * These hold the raw input only briefly. After loginUser encrypts them they hold the encrypted
     * forms, and those are what the success handler saves to preferences.
     */
    String phoneStr = "";
    String passwordStr = "";
    private DialogFragment loaderDialog;
    private String fireBaseToken;
    /**
     * Holds whichever request was started last: first the login call, then the device call. A back
     * press therefore cancels whichever of the two is in flight.
     */
    private Call<String> call;
    /**
     * Tracks the eye toggle; false means the password field masks its text, which is the starting
     * state.
     */
    private boolean isPasswordVisible = false;
    TextView iconeye;
    private LoginFragmentListener loginFragmentListener;
    private int countryNumber = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);

        phone = view.findViewById(R.id.phone);
        password = view.findViewById(R.id.password);
        forgot = view.findViewById(R.id.forgot);
        iconeye = view.findViewById(R.id.iconeye);
        login = view.findViewById(R.id.login);
        parent = view.findViewById(R.id.activity_login_register);

        initSpinnerCountry();

        // Read once when the view is created, so a token saved later is not sent until the view is
        // rebuilt.
        fireBaseToken = PreferenceHandler.getFirebaseToken(getContext());

        // The cast requires the host to be LoginActivity. The click animation runs first, and only
        // then does its pager move to page index 3.
        forgot.setOnClickListener(v -> AnimationHelper.clickAnimation(forgot, () -> {
            ((LoginActivity) getActivity()).pager.setCurrentItem(3);
        }));

        // OR-ing keeps the view's existing paint flags and only adds underlining.
        forgot.setPaintFlags(forgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        iconeye.setOnClickListener(v -> {
            if (!isPasswordVisible) {
                // A null transformation method shows the text as typed. Switching back installs a
                // fresh PasswordTransformationMethod, and the icon text flips each time to match
                // the state.
                password.setTransformationMethod(null);
                iconeye.setText(getActivity().getResources().getString(R.string.icon_eye_cross));
                isPasswordVisible = true;
            } else {
                password.setTransformationMethod(new PasswordTransformationMethod());
                iconeye.setText(getActivity().getResources().getString(R.string.icon_eye));
                isPasswordVisible = false;
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginUser();
            }
        });

        return view;
    }

    public void setLoginFragmentListener(LoginFragmentListener loginFragmentListener) {
        this.loginFragmentListener = loginFragmentListener;
    }

    /**
     * Takes the pkId of the first stored UserInfoModel row and requests that user's devices with
     * the token just received. The login success handler inserts that row before calling this, so
     * the list is not empty at this point.
     */
    private void getDevice(String token) {
        int userId = ((UserInfoModel) UserInfoModel.getAll(App.getAppContext()).get(0)).getPkId();
        call = ServiceHelper.getInstance().getDevice(userId, token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Dismissed first, whatever the response code, so the dialog opened in
                    // loginUser closes once this response arrives.
                    loaderDialog.dismiss();
                    // 404 is handled like success with nothing to store. The stored device list is
                    // cleared and refilled only on 200, but both codes mark the user logged in and
                    // open MainActivity.
                    if (response.code() == 200 || response.code() == 404) {
                        if (response.code() == 200) {
                            Gson g = new Gson();
                            Type type = new TypeToken<List<DeviceInfoResponse>>() {
                            }.getType();
                            List<DeviceInfoResponse> infoResList = g.fromJson(response.body(), type);
                            List<DeviceInformation> deviceCoordinateList = new ArrayList<>();
                            // A null or empty body leaves deviceCoordinateList empty, so the clear
                            // and insert below leave no stored devices at all.
                            if (infoResList != null) {
                                if (infoResList.size() != 0) {

                                    for (DeviceInfoResponse infoRes : infoResList) {
                                        if (infoRes.getLastLocation() != null) {
                                            String state = getActivity().getResources().getString(R.string.off);
                                            // A course shorter than two characters, or one whose
                                            // first two characters are not digits, throws here.
                                            // The outer catch then shows an error toast, and the
                                            // user is not marked logged in.
                                            if (infoRes.getLastLocation().getCourse() != null)
                                                if (infoRes.getLastLocation() != null) {
                                                            /* on/off state from the first two course digits */
                                                    if (Integer.valueOf(infoRes.getLastLocation().getCourse().substring(0, 1)) == 1 &&
                                                            Integer.valueOf(infoRes.getLastLocation().getCourse().substring(1, 2)) == 1)
                                                        state = getActivity().getResources().getString(R.string.on);
                                                }
                                            // Arguments follow the index comments. Position 23 is
                                            // the on/off label worked out above, and each new
                                            // entry starts unselected before it is added.
                                            DeviceInformation coordinate = new DeviceInformation(
                                                    infoRes.getId(),//0
                                                    infoRes.getUserId(),//1
                                                    infoRes.getDeviceName(),//2
                                                    infoRes.getDeviceModel(),//3
                                                    infoRes.getDeviceType(),//4
                                                    infoRes.getDeviceImei(),//5
                                                    infoRes.getDevicePhone(),//6
                                                    infoRes.getCarPelak(),//7
                                                    infoRes.getCarOwner(),//8
                                                    infoRes.getCarOwnerPhone(),//9
                                                    infoRes.getCarOwnerCellPhone(),//10
                                                    infoRes.getColor(),//11
                                                    infoRes.getExpireDate(),//12
                                                    infoRes.getDeviceIp(),//13
                                                    infoRes.getDevicePort(),//14
                                                    infoRes.getIsConnected(),//15
                                                    infoRes.getLastLocation().getId(),//16
                                                    infoRes.getLastLocation().getLatitude(),//17
                                                    infoRes.getLastLocation().getLongitude(),//18
                                                    infoRes.getExpire(),//19
                                                    infoRes.getLastLocation().getSpeed(),//20
                                                    infoRes.getLastLocation().getCreatedAt(),//21
                                                    infoRes.getLastLocation().getGpsInformation(),//22
                                                    state,//23
                                                    infoRes.getStaticTime(),//24
                                                    infoRes.getInFreeSupport());//25

                                            coordinate.setSelected(false);
                                            deviceCoordinateList.add(coordinate);

                                        } else {
                                            // This branch is reached only when getLastLocation()
                                            // is null, so the check below never passes and state
                                            // stays off.
                                            String state = getActivity().getResources().getString(R.string.off);
                                            if (infoRes.getLastLocation() != null && infoRes.getLastLocation().getCourse() != null)
                                                       /* on/off state from the first two course digits */
                                                if (Integer.valueOf(infoRes.getLastLocation().getCourse().substring(0, 1)) == 1 &&
                                                        Integer.valueOf(infoRes.getLastLocation().getCourse().substring(1, 2)) == 1)
                                                    state = getActivity().getResources().getString(R.string.on);

                                            // Without a last location, fixed values take the place
                                            // of location fields 16 to 22: id 0, the two
                                            // coordinate strings, speed "0", and null time and GPS
                                            // info.
                                            DeviceInformation coordinate = new DeviceInformation(
                                                    infoRes.getId(),//0
                                                    infoRes.getUserId(),//1
                                                    infoRes.getDeviceName(),//2
                                                    infoRes.getDeviceModel(),//3
                                                    infoRes.getDeviceType(),//4
                                                    infoRes.getDeviceImei(),//5
                                                    infoRes.getDevicePhone(),//6
                                                    infoRes.getCarPelak(),//7
                                                    infoRes.getCarOwner(),//8
                                                    infoRes.getCarOwnerPhone(),//9
                                                    infoRes.getCarOwnerCellPhone(),//10
                                                    infoRes.getColor(),//11
                                                    infoRes.getExpireDate(),//12
                                                    infoRes.getDeviceIp(),//13
                                                    infoRes.getDevicePort(),//14
                                                    infoRes.getIsConnected(),//15
                                                    0,//16
                                                    "32.4279",//17
                                                    "53.6880",//18
                                                    infoRes.getExpire(),//19
                                                    "0",//20
                                                    null,//21
                                                    null,//22
                                                    state,//23
                                                    infoRes.getStaticTime(),//24
                                                    infoRes.getInFreeSupport());//25
                                            coordinate.setSelected(false);
                                            deviceCoordinateList.add(coordinate);
                                        }

                                    }


                                }
                            }
                            // Clearing before inserting replaces the whole stored list, so devices
                            // absent from this response are not kept.
                            DeviceInformation.clear(getActivity());
                            DeviceInformation.insert(getActivity(), deviceCoordinateList);
                        }
                        // The logged-in flag is set only here, after the device step. Finishing
                        // LoginActivity removes it from the back stack so back does not return to
                        // the login screen.
                        PreferenceHandler.setIsLogin(getActivity(), true);
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        ((LoginActivity) getActivity()).finish();
                    } else {
                        // 401 and 403 show the server's error text through parseErrorToast; any
                        // other code gets the generic message.
                        if (response.code() == 401) {
                            Utility.parseErrorToast(response, getActivity());
                        } else if (response.code() == 403) {
                            Utility.parseErrorToast(response, getActivity());
                        } else {
                            Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                        }
                    }
                } catch (Exception e) {
                    // Any exception in parsing or storing lands here, shows the server's error
                    // text and closes the loader; the logged-in flag stays unset.
                    e.printStackTrace();
                    Utility.parseErrorToast(response, getActivity());
                    loaderDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // When the device request fails, the user is not marked logged in, but the user
                // record and token saved by the login step stay stored.
                loaderDialog.dismiss();
                Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
            }
        });

    }

    /**
     * Checks the fields in order and shows one toast for the first gap found. Both empty gives the
     * combined prompt; an empty phone gives the username prompt; an empty password gives the
     * password prompt. Example: phone "" and password "x" pass the outer test but fail the phone
     * test, giving the username prompt.
     */
    public void loginUser() { //Login user method
        if (!TextUtils.isEmpty(phone.getText().toString()) || !TextUtils.isEmpty(password.getText().toString())) {
            if (!TextUtils.isEmpty(phone.getText().toString())) {
                phoneStr = phone.getText().toString();
                if (!TextUtils.isEmpty(password.getText().toString())) {
                    passwordStr = password.getText().toString();
                    GtcTracker crypto = new GtcTracker();

                    // Persian digits become ASCII before encryption, so a password typed on a
                    // Persian keyboard encrypts the same as the ASCII form. For example, "۱۲۳"
                    // becomes "123".
                    passwordStr = setEnglishNumbers(passwordStr);

                    // From here phoneStr and passwordStr hold the GtcTracker outputs, not the
                    // typed text.
                    phoneStr = crypto.encrypt(phoneStr);
                    passwordStr = crypto.encrypt(passwordStr);

                    // The loader opens before the request is queued. The success path leaves it
                    // open for getDevice to close.
                    loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                    // Back-press handling is attached only when a popup dialog already exists. A
                    // back press dismisses the loader and cancels the call in the field; onPause
                    // only dismisses the loader.
                    if (DialogHelper.popupMessageDialogFragment != null) {
                        DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                            @Override
                            public void onBackPress(boolean isBack) {
                                if (isBack) {
                                    if (loaderDialog != null) {
                                        loaderDialog.dismiss();
                                    }
                                    // isExecuted is true once enqueue has run, so only a started
                                    // request is cancelled.
                                    if (call.isExecuted()) {
                                        call.cancel();
                                    }
                                }
                            }

                            @Override
                            public void onPause() {
                                if (loaderDialog != null) {
                                    loaderDialog.dismiss();
                                }
                            }
                        });
                    }
                    // Sends the encrypted phone, the encrypted password run once more through
                    // setEnglishNumbers, and the Firebase token read at view creation.
                    call = ServiceHelper.getInstance().login(phoneStr, setEnglishNumbers(passwordStr), fireBaseToken);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                if (response.code() == 200) {
                                    Gson g = new Gson();
                                    // The same body is parsed into two models: LoginResModel
                                    // supplies the user record, token and playback limits;
                                    // LoginModelTest supplies the user's language at 315.
                                    LoginResModel loginModel = g.fromJson(response.body(), LoginResModel.class);
                                    LoginModelTest loginModelTest = g.fromJson(response.body(), LoginModelTest.class);
                                    // Must happen before getDevice, which reads the first stored
                                    // user row to get the user id.
                                    UserInfoModel.insert(getActivity(), loginModel.getUserInfo());
                                    PreferenceHandler.setSecure(getActivity(), loginModel.getToken());

                                    PreferenceHandler.setMonat(getActivity(), loginModel.getPlayBackMonthCount());

                                    PreferenceHandler.setUser(getActivity(), phoneStr);
                                    PreferenceHandler.setPassword(getActivity(), passwordStr);
                                    PreferenceHandler.setWeek(getActivity(), loginModel.getPlayBackMaxWeek());
                                    PreferenceHandler.setUserId(getActivity(), loginModel.getUserInfo().getPkId());
                                    PreferenceHandler.setDefaultMap(getActivity(), true);

                                    // Only when the login-language preference is true does the
                                    // server's language become the default. The locale is then
                                    // applied to both the activity and the application
                                    // configuration.
                                    if (PreferenceHandler.getLoginLanguage(getActivity())){
                                        PreferenceHandler.setLangFromServer(getActivity(), loginModelTest.getUserInfo().getLang());
                                        PreferenceHandler.setDefaultLanguage(App.getAppContext(), PreferenceHandler.getLangFromServer(getActivity()));
                                        LocaleUtils.setLocale(new Locale(PreferenceHandler.getDefaultLanguage(getActivity())), getActivity());
                                        LocaleUtils.updateConfig((Application) App.getAppContext(), getActivity().getResources().getConfiguration());
                                    }

                                    // Chains the device request with the fresh token; login
                                    // finishes in that request's callback, not here.
                                    getDevice(loginModel.getToken());

                                } else {

                                    // Any code other than 200 clears the stored user info and
                                    // closes the loader before the toast. 404, 401 and 403 show
                                    // the server's error text; other codes show the generic
                                    // message.
                                    UserInfoModel.clear(getActivity());
                                    loaderDialog.dismiss();
                                    if (response.code() == 404) {
                                        Utility.parseErrorToast(response, getActivity());

                                    } else if (response.code() == 401) {
                                        Utility.parseErrorToast(response, getActivity());
                                    } else if (response.code() == 403) {
                                        Utility.parseErrorToast(response, getActivity());
                                    } else {
                                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                                    }
                                }

                            } catch (Exception ex) {
                                // Parsing or storage errors end with a generic toast. The inner
                                // try keeps a second failure while dismissing or toasting from
                                // leaving the callback.
                                ex.printStackTrace();
                                try {
                                    loaderDialog.dismiss();
                                    Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                            try {
                                // Offline, a connection toast; other failures a generic error
                                // unless the call was cancelled.
                                if (!GeneralHelper.isOnline(getContext())) {
                                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                                } else if (!call.isCanceled()) {
                                    Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                                }
                                // The loader is dismissed in every failure case, including a
                                // cancelled call, which gets no toast.
                                loaderDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.pleaseInsertPassword));
                }
            } else {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_your_username_owner_mobile));
            }
        } else {
            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_number_password));
        }
    }


    /**
     * Builds a one-entry country adapter. Its rows, closed and dropped down, run right to left
     * when the default language is "fa" or "ar", and left to right otherwise. The casts to
     * TextView rely on row_spn's root view being a TextView, as ArrayAdapter requires when no text
     * view id is given.
     */
    private void initSpinnerCountry() {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(getContext().getResources().getString(R.string.iran));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.row_spn, arrayList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                else
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                else
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                return view;
            }
        };

    }


    /**
     * Replaces every input filter on the phone field with a single length limit of number
     * characters, then clears the field.
     */
    private void limitPhoneNumber(int number) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(number);
        phone.setFilters(filterArray);
        phone.setText("");
    }

    /**
     * Maps the Persian digits U+06F0 to U+06F9 to "0" to "9".
     */
    private String setEnglishNumbers(String pass) {
        // Each replace handles one digit. Other characters, Arabic-Indic digits U+0660 to U+0669
        // among them, pass through unchanged; for example "a۴۲" becomes "a42".
        pass = pass.replace("\u06f0", "0");
        pass = pass.replace("\u06f1", "1");
        pass = pass.replace("\u06f2", "2");
        pass = pass.replace("\u06f3", "3");
        pass = pass.replace("\u06f4", "4");
        pass = pass.replace("\u06f5", "5");
        pass = pass.replace("\u06f6", "6");
        pass = pass.replace("\u06f7", "7");
        pass = pass.replace("\u06f8", "8");
        pass = pass.replace("\u06f9", "9");
        return pass;
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 asks for a plain hide, with no conditions on how the keyboard was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public interface LoginFragmentListener {
        void onFinsh();
    }

}
