/*
 * Shows the remote-control screen for one tracker device. A top spinner picks a feature, each init
 * method reconfigures one shared form and rebinds the send button for it, and every send handler
 * validates the input before calling one request method. Each request method builds a Retrofit
 * call through ServiceHelperX3, stores it in the shared calX3 field, shows a loading dialog and
 * finishes through initResponse or dismiss. Those two clear the form, pop up the server message
 * and re-arm the isClick flag that blocks double sends. The isTransactionSafe flag, set by
 * onResume and x3Control and cleared by onPause or a back press on the popup, decides whether the
 * car-alarm callbacks may still touch the views.
 */
package com.project.xenotictracker.fragment;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.BaseResponse;
import com.project.xenotictracker.model.DeletePhone;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.model.PhoneNumbers;
import com.project.xenotictracker.model.UserInfoModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ServiceHelperX3;
import com.project.xenotictracker.widget.PersianTextView;
import com.project.xenotictracker.widget.SmoothCheckBox;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.project.xenotictracker.widget.dialog.PopupMessageDialogFragment;
import com.rey.material.widget.RadioButton;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The same widgets (edit1 to edit5, parent0 to parent5, spinnerType2, send) are reused by every
 * feature, so they are held as fields. Only one feature is bound at a time, because each init
 * method replaces both the send click listener and the spinnerType2 selection listener.
 */
public class ControlFragment extends Fragment {

    public UserInfoModel user;

    /**
     * Fixed command strings that x3Control sends for the car-alarm pad. Top sends ARMCAR, left
     * sends DISARMCAR, right sends SEARCHCAR, bottom sends SILENTCAR, and a completed hold on
     * center sends TRUNKCAR from the timer's onFinish.
     */
    private final String ARMCAR = "ARMCAR#";
    private final String DISARMCAR = "DISARMCAR#";
    private final String SILENTCAR = "SILENTCAR#";
    private final String SEARCHCAR = "SEARCHCAR#";
    private final String TRUNKCAR = "TRUNKCAR#";
    private final String RSV1CAR = "RSV1CAR#";

    /**
     * spinnerType chooses the feature and keeps one adapter for the fragment's life. Each init
     * method gives spinnerType2 a new adapter and a new selection listener, so it can hold send
     * modes, time-zone ranges or operators, and its meaning depends on the last init that ran.
     */
    Spinner spinnerType, spinnerType2;
    LinearLayout parentEnable, parentDisableAndEnable, linearLayoutContainer, parentRemoveControl;
    RelativeLayout parent1, parent2, parent3, parent4, parent5, parentEnalbeRadio, parent0
            , parentRadio1, parentRadio2, parentRadio3, parentCheck, parentCheck_x3, parentDisable;
    /**
     * edit1 to edit3 get a new hint, input type and IME action from each init method. edit4 is
     * shown only for the ACC delay and edit5 only for the balance command.
     */
    EditText edit1, edit2, edit3, edit4, edit5;
    /**
     * These checkboxes mark which emergency numbers to delete. Their rows toggle them on tap, and
     * initResponse unchecks all of them after a reply parses.
     */
    SmoothCheckBox radio1, radio2, radio3;
    /**
     * radioEnable, radioDisable and radioCheck act as a hand-made exclusive group, since each
     * one's listener unchecks the others. radioCheck_x3 joins the group only while the car-alarm
     * pad is active.
     */
    RadioButton radioEnable, radioCheck, radioDisable, radioCheck_x3;
    Button left, top, right, bottom, center;
    ImageButton menu;
    ConstraintLayout layout_menu;
    TextView text, name, txtDisable, txtEnable, txtCheck, removeTitle1, removeTitle2
            , removeTitle3, txtCheck_x3;
    com.rey.material.widget.Button send;
    /**
     * Holds the last command string built by the car-alarm, ACC and door send handlers. The
     * request methods receive the string as a parameter, so this field is only a record of it.
     */
    String command;
    /**
     * Each request method overwrites this field with a new loading dialog, so dismiss and the
     * callbacks close only the most recent one.
     */
    private DialogFragment loadingDialog;
    /**
     * ACC alert delay in seconds, parsed from edit4. A request is sent only when it is from 5 to
     * 60.
     */
    private int t;
    /**
     * Names the feature shown now. The three radio listeners switch on it to choose which rows to
     * show or hide, and it stays null until a spinner entry is handled by the feature switch.
     */
    private Alarm alarm;
    /**
     * Send modes picked in spinnerType2, one per feature. Each holds the spinner position minus
     * one, or null while the prompt at position 0 is selected, and a null mode blocks the enable
     * request. modeX3 is shared by the car-alarm, ACC and door features.
     */
    private Integer speedAlarmMode, modeLowBattry, modeX3, modeVibreAlarm, movingMode
            , powerAlarmMode;
    /**
     * Power-cut delays read from edit1 and edit2. Both are reset to 0 on every tap, so 0 means the
     * field was empty or held 0.
     */
    private int time1, time2;
    /**
     * Filled by the range spinner in initGmt. A null gMinute means no range was picked, and the
     * enable branch then refuses to send.
     */
    private Integer gMinute;
    private Integer gHour;
    private String gZone;
    PersianTextView imei;
    /**
     * Raw text of the speed-alarm time and speed fields. Both are reset to empty at the start of
     * each tap before the fields are read.
     */
    private String timeForSpeedAlarm;
    private String speedForAlarm;
    /**
     * Raw text of the movement distance field, reset to empty on each tap.
     */
    private String radiusmoving;
    /**
     * Built as "BALANCE," plus the chosen code plus "#", then passed to manual.
     */
    private String CreditSimCardCommand = "";
    /**
     * Main spinner labels, built in onCreateView. Their order must match the case numbers in the
     * feature switch.
     */
    private String[] typeTxt;
    /**
     * Send-mode labels with a prompt first. typeAccTxt gives two modes (0 and 1) after position 0,
     * and typeX4Txt gives three modes (0 to 2).
     */
    private String[] typeAccTxt;
    private String[] typeX4Txt;
    /**
     * Emergency numbers taken from edit1 to edit3. Each is cleared on every tap, so an empty field
     * sends an empty string in the JSON.
     */
    private String phoneEmerGency1 = "";
    private String phoneEmerGency2 = "";
    private String phoneEmerGency3 = "";
    /**
     * Number read from edit1 on the main-number form, checked by isValidMobile before it is sent.
     */
    private String phoneCenter;
    /**
     * JSON bodies for sosNumber. jsonPhones holds the numbers to save and jsonDelete holds the
     * delete flags; only one of the two is filled for a given request.
     */
    private String jsonDelete, jsonPhones;
    /**
     * Becomes true if any delete checkbox is ticked. Only then is jsonDelete filled and a delete
     * request sent.
     */
    private boolean isDelete = false;
    /**
     * Passed as the first argument to remoteControl. It is true on the disable branch and false on
     * the enable branch.
     */
    private boolean isDisableOil = false;
    /**
     * Guards against a second send while a request runs. A handler clears it before dispatch, and
     * the callbacks or dismiss set it back to true when the request ends.
     */
    private boolean isClick = true;
    private boolean isFirstShowScreen = false;
    /**
     * Balance code picked in the operator spinner. Null at position 0 makes the send handler ask
     * for an operator.
     */
    private String operator = "";
    /**
     * The one call this fragment tracks. Each request method replaces it, and the back-press
     * listeners cancel whichever call it holds when back is pressed.
     */
    private Call<String> calX3;
    /**
     * While false, the x3Control callbacks skip all view work. onPause and a back press on the
     * popup clear it; onResume and each x3Control call set it.
     */
    private boolean isTransactionSafe;
    /**
     * Shows the seconds counted while the center pad button is held.
     */
    TextView tv_counter;
    ScrollView scrollView;
    /**
     * Timer for the three-second hold. countTime counts its ticks and is forced to 3 when it
     * finishes.
     */
    private CountDownTimer cTimer = null;
    private int countTime = 0;
    /**
     * True only while the center button is held. The scroll listener uses it to cancel a hold that
     * turns into a scroll.
     */
    private boolean clickTrunk = false;

    /**
     * Inflates the layout, binds every view, builds the feature list for the device model and
     * installs the radio, spinner and row listeners. It ends bound to the emergency-number form,
     * and the main spinner's own callback then decides what is visible.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, container, false);
        // Records this fragment as the active one. onDestroyView sets the marker back to "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), ControlFragment.class.getName());

        // Position 0 of both arrays is a prompt, which is why every mode listener stores position
        // minus one. For example, picking the third entry of typeX4Txt gives mode 1.
        typeAccTxt = new String[]{getActivity().getResources().getString(R.string.send_via), getActivity().getResources().getString(R.string.site), getActivity().getResources().getString(R.string.site_sMS)};
        typeX4Txt = new String[]{getActivity().getResources().getString(R.string.send_via), getActivity().getResources().getString(R.string.site), getActivity().getResources().getString(R.string.site_sMS), getActivity().getResources().getString(R.string.site_phone_call_sms)};

        spinnerType = view.findViewById(R.id.spinnerType);
        spinnerType2 = view.findViewById(R.id.spinnerType2);
        parentEnable = view.findViewById(R.id.parentEnable);
        parentDisableAndEnable = view.findViewById(R.id.parentDisableAndEnable);
        linearLayoutContainer = view.findViewById(R.id.linearLayoutContainer);
        parent1 = view.findViewById(R.id.parent1);
        parent2 = view.findViewById(R.id.parent2);
        parent3 = view.findViewById(R.id.parent3);
        parent4 = view.findViewById(R.id.parent4);
        parent5 = view.findViewById(R.id.parent5);
        parentDisable = view.findViewById(R.id.parentDisable);
        parentEnalbeRadio = view.findViewById(R.id.parnetEnableRadio);
        parent0 = view.findViewById(R.id.parent0);

        parentRadio1 = view.findViewById(R.id.parentRadio1);
        parentRadio2 = view.findViewById(R.id.parentRadio2);
        parentRadio3 = view.findViewById(R.id.parentRadio3);
        parentCheck = view.findViewById(R.id.parentCheck);
        parentRemoveControl = view.findViewById(R.id.parentRemoveControl);

        edit1 = view.findViewById(R.id.edit1);
        edit2 = view.findViewById(R.id.edit2);
        edit3 = view.findViewById(R.id.edit3);
        edit4 = view.findViewById(R.id.edit4);
        edit5 = view.findViewById(R.id.edit5);
        radio1 = view.findViewById(R.id.radio1);
        radio2 = view.findViewById(R.id.radio2);
        radio3 = view.findViewById(R.id.radio3);
        radioEnable = view.findViewById(R.id.radioEnable);
        radioCheck = view.findViewById(R.id.radioCheck);
        radioDisable = view.findViewById(R.id.radioDisable);
        left = view.findViewById(R.id.btn_left);
        top = view.findViewById(R.id.btn_top);
        right = view.findViewById(R.id.btn_right);
        bottom = view.findViewById(R.id.btn_bottom);
        center = view.findViewById(R.id.btn_center);
        layout_menu = view.findViewById(R.id.layout_menu);
        text = view.findViewById(R.id.text);
        removeTitle1 = view.findViewById(R.id.removeTitle1);
        removeTitle2 = view.findViewById(R.id.removeTitle2);
        removeTitle3 = view.findViewById(R.id.removeTitle3);
        name = view.findViewById(R.id.name);
        txtDisable = view.findViewById(R.id.txtDisable);
        txtEnable = view.findViewById(R.id.txtEnable);
        txtCheck = view.findViewById(R.id.txtCheck);
        imei = view.findViewById(R.id.imei);
        send = view.findViewById(R.id.send);
        menu = view.findViewById(R.id.img_btn_menu);
        scrollView = view.findViewById(R.id.scroll);

        txtCheck_x3 = view.findViewById(R.id.txtDisableMenu);
        radioCheck_x3 = view.findViewById(R.id.radio_x3);
        parentCheck_x3 = view.findViewById(R.id.parentDisableMenu);
        tv_counter = view.findViewById(R.id.tv_counter);

        // The device must arrive as a Serializable under the "item" argument. The model check on
        // the next line reads it at once, so a missing argument fails here.
        info = ((DeviceInformation) getArguments().getSerializable("item"));
        // Model "2" gets thirteen entries, with the car-alarm pad at 10, ACC at 11 and door at 12.
        // Other models get eleven entries, with ACC at 10. The case 10 branch of the feature
        // switch repeats this same model test so positions keep matching.
        if (info.getDeviceModel().equals("2")) {
            typeTxt = new String[]{getActivity().getResources().getString(R.string.select), getActivity().getResources().getString(R.string.emergency_numbers), getActivity().getResources().getString(R.string.unauthorized_speed_warning),
                    getActivity().getResources().getString(R.string.vibration_warning), getActivity().getResources().getString(R.string.movement_alert), getActivity().getResources().getString(R.string.power_cut_warning),
                    getActivity().getResources().getString(R.string.low_battery_alert), getActivity().getResources().getString(R.string.disconnect_reconnect_vehicle_power), getActivity().getResources().getString(R.string.change_device_time_zone),
                    getActivity().getResources().getString(R.string.custom_commands), getActivity().getResources().getString(R.string.alarm_interface),
                    getActivity().getResources().getString(R.string.acc_warning),
                    getActivity().getResources().getString(R.string.door_open_alert)};
            isFirstShowScreen = true;
        } else {
            typeTxt = new String[]{getActivity().getResources().getString(R.string.select), getActivity().getResources().getString(R.string.emergency_numbers), getActivity().getResources().getString(R.string.unauthorized_speed_warning),
                    getActivity().getResources().getString(R.string.vibration_warning), getActivity().getResources().getString(R.string.movement_alert), getActivity().getResources().getString(R.string.power_cut_warning),
                    getActivity().getResources().getString(R.string.low_battery_alert), getActivity().getResources().getString(R.string.disconnect_reconnect_vehicle_power), getActivity().getResources().getString(R.string.change_device_time_zone),
                    getActivity().getResources().getString(R.string.custom_commands), getActivity().getResources().getString(R.string.acc_warning)};
        }

        // English and Chinese labels are shrunk to 12sp; other languages keep the layout size.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("en") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("zh")) {
            ((TextView) view.findViewById(R.id.txt)).setTextSize(12f);
            imei.setTextSize(12f);
            name.setTextSize(12f);
        }

        // Fills the header with the device IMEI and the localized name prefix followed by the
        // device name.
        if (info != null) {
            imei.setText(info.getDeviceImei());
            Log.e("name device", info.getDeviceName() + " ");
            name.setText(getActivity().getResources().getString(R.string.name_divise) + info.getDeviceName());
        }

        // radioEnable is checked before its listener is attached, so this first check runs no
        // switch while alarm is still null.
        radioEnable.setChecked(true);
        // Checking enable unchecks the other radios, shrinks the car-alarm pad and shows the input
        // rows that the current feature needs for an enable request.
        radioEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                animationZoomOut();
                radioCheck.setChecked(false);
                radioDisable.setChecked(false);
                radioCheck_x3.setChecked(false);

                // The visibility per feature follows what its enable request reads. Emergency
                // numbers need three fields, speed needs two plus the mode row, and movement and
                // power cut need their value rows. Time zone, vibration and door alarms show only
                // the chooser row.
                switch (alarm) {
                    case X3:
                        send.setVisibility(View.VISIBLE);
                        parent4.setVisibility(View.VISIBLE);
                        break;
                    case GMT:
                        parent4.setVisibility(View.VISIBLE);
                        break;
                    // Enable here means saving numbers, so the three number rows appear and the
                    // delete checkboxes and their container are hidden.
                    case EMERGENCYpHONE:
                        parentRadio1.setVisibility(View.GONE);
                        parentRadio2.setVisibility(View.GONE);
                        parentRadio3.setVisibility(View.GONE);
                        parentRemoveControl.setVisibility(View.GONE);
                        parent1.setVisibility(View.VISIBLE);
                        parent2.setVisibility(View.VISIBLE);
                        parent3.setVisibility(View.VISIBLE);
                        parentEnable.setVisibility(View.VISIBLE);
                        parent4.setVisibility(View.GONE);
                        edit4.setVisibility(View.GONE);
                        break;
                    case ALARMSPEED:
                        parentRemoveControl.setVisibility(View.VISIBLE);
                        parentEnable.setVisibility(View.VISIBLE);
                        parent1.setVisibility(View.VISIBLE);
                        parent2.setVisibility(View.VISIBLE);
                        parent4.setVisibility(View.VISIBLE);
                        break;
                    case ALARMSLIP:
                        parent4.setVisibility(View.VISIBLE);
                        break;
                    case ALARMMOVE:
                        parentRemoveControl.setVisibility(View.VISIBLE);
                        parentEnable.setVisibility(View.VISIBLE);
                        parent4.setVisibility(View.VISIBLE);
                        parent1.setVisibility(View.VISIBLE);
                        break;
                    case ALARMCUTELECTRICITY:
                        parentRemoveControl.setVisibility(View.VISIBLE);
                        parentEnable.setVisibility(View.VISIBLE);
                        parent4.setVisibility(View.VISIBLE);
                        parent1.setVisibility(View.VISIBLE);
                        parent2.setVisibility(View.VISIBLE);
                        break;
                    case ALARMBATRY:
                        parent4.setVisibility(View.VISIBLE);
                        parentEnable.setVisibility(View.VISIBLE);
                        break;
                    // The fuel-cut feature shows the password row here and also under disable,
                    // because both requests send the encrypted password.
                    case CONTROLOIL:
                        parentRemoveControl.setVisibility(View.VISIBLE);
                        parentEnable.setVisibility(View.VISIBLE);
                        parent4.setVisibility(View.GONE);
                        parent1.setVisibility(View.VISIBLE);
                        break;
                    case ACCALARM:
                        parent4.setVisibility(View.VISIBLE);
                        parent0.setVisibility(View.VISIBLE);
                        break;
                    case DOORALARM:
                        parent4.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Checking disable unchecks the other radios and hides the value rows, because a disable
        // request needs only the feature. The emergency feature and the fuel-cut feature are the
        // exceptions.
        radioDisable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                animationZoomOut();
                radioCheck.setChecked(false);
                radioEnable.setChecked(false);
                radioCheck_x3.setChecked(false);
                switch (alarm) {
                    case X3:
                        send.setVisibility(View.VISIBLE);
                        parent4.setVisibility(View.GONE);
                        break;
                    // For emergency numbers, disable means deleting, so the per-number checkboxes
                    // and their container appear and the entry rows are hidden.
                    case EMERGENCYpHONE:
                        parentRadio1.setVisibility(View.VISIBLE);
                        parentRadio2.setVisibility(View.VISIBLE);
                        parentRadio3.setVisibility(View.VISIBLE);
                        parentRemoveControl.setVisibility(View.VISIBLE);
                        parent1.setVisibility(View.GONE);
                        parent2.setVisibility(View.GONE);
                        parent3.setVisibility(View.GONE);
                        parentEnable.setVisibility(View.GONE);
                        break;
                    case ALARMSPEED:
                        parentRemoveControl.setVisibility(View.GONE);
                        parentEnable.setVisibility(View.GONE);
                        parent1.setVisibility(View.GONE);
                        parent2.setVisibility(View.GONE);
                        parent4.setVisibility(View.GONE);
                        break;
                    case ALARMSLIP:
                        parent4.setVisibility(View.GONE);
                        break;
                    case ALARMMOVE:
                        parentRemoveControl.setVisibility(View.GONE);
                        parentEnable.setVisibility(View.GONE);
                        parent4.setVisibility(View.GONE);
                        parent1.setVisibility(View.GONE);
                        break;
                    case ALARMCUTELECTRICITY:
                        parentRemoveControl.setVisibility(View.GONE);
                        parentEnable.setVisibility(View.GONE);
                        parent4.setVisibility(View.GONE);
                        parent1.setVisibility(View.GONE);
                        parent2.setVisibility(View.GONE);
                        break;
                    case ALARMBATRY:
                        parent4.setVisibility(View.GONE);
                        parentEnable.setVisibility(View.GONE);
                        break;
                    // Same rows as enable, because cutting also needs the password in edit1.
                    case CONTROLOIL:
                        parentRemoveControl.setVisibility(View.VISIBLE);
                        parentEnable.setVisibility(View.VISIBLE);
                        parent4.setVisibility(View.GONE);
                        parent1.setVisibility(View.VISIBLE);
                        break;

                    case ACCALARM:
                        parent4.setVisibility(View.GONE);
                        parent0.setVisibility(View.GONE);
                        break;
                    case DOORALARM:
                        parent4.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Checking status unchecks the other radios and hides input rows, since the status calls
        // send only the device id.
        radioCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                animationZoomOut();
                radioEnable.setChecked(false);
                radioDisable.setChecked(false);
                radioCheck_x3.setChecked(false);
                switch (alarm) {
                    case X3:
                        parent4.setVisibility(View.GONE);
                        send.setVisibility(View.VISIBLE);
                        break;
                    case GMT:
                        parent4.setVisibility(View.GONE);
                        break;
                    // The status query for emergency numbers leaves the three checkboxes visible
                    // but hides the delete container and the entry rows.
                    case EMERGENCYpHONE:
                        parentRadio1.setVisibility(View.VISIBLE);
                        parentRadio2.setVisibility(View.VISIBLE);
                        parentRadio3.setVisibility(View.VISIBLE);
                        parentRemoveControl.setVisibility(View.GONE);
                        parent1.setVisibility(View.GONE);
                        parent2.setVisibility(View.GONE);
                        parent3.setVisibility(View.GONE);
                        parent4.setVisibility(View.GONE);
                        break;
                    case ALARMSPEED:
                        parent1.setVisibility(View.GONE);
                        parent2.setVisibility(View.GONE);
                        parent4.setVisibility(View.GONE);
                        break;
                    case ALARMSLIP:
                        parent4.setVisibility(View.GONE);
                        break;
                    case ALARMMOVE:
                        parent4.setVisibility(View.GONE);
                        parent1.setVisibility(View.GONE);
                        break;
                    case ALARMCUTELECTRICITY:
                        parentRemoveControl.setVisibility(View.GONE);
                        parentEnable.setVisibility(View.GONE);
                        parent4.setVisibility(View.GONE);
                        parent1.setVisibility(View.GONE);
                        parent2.setVisibility(View.GONE);
                        break;
                    case ALARMBATRY:
                        parent4.setVisibility(View.GONE);
                        parentEnable.setVisibility(View.GONE);
                        break;
                    case CONTROLOIL:
                        parent1.setVisibility(View.GONE);
                        break;
                    case ACCALARM:
                        parent4.setVisibility(View.GONE);
                        parent0.setVisibility(View.GONE);
                        break;
                    case DOORALARM:
                        parent4.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Hides the keyboard when either spinner is touched. Returning false lets the spinner
        // still handle the touch and open its list.
        spinnerType.setOnTouchListener((v, event) -> {
            GeneralHelper.hideKeyboard(getActivity(), getView());
            return false;
        });

        spinnerType2.setOnTouchListener((v, event) -> {
            GeneralHelper.hideKeyboard(getActivity(), getView());
            return false;
        });

        // Labels read left to right unless the app language is "fa" or "ar", in which case they
        // read right to left. Both the closed view and the drop-down rows get the same direction.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeTxt) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType.setAdapter(adapter);

        // Tapping anywhere on a row flips its checkbox, so the whole row works as the touch
        // target.
        parentRadio1.setOnClickListener(v -> {
            if (radio1.isChecked())
                radio1.setChecked(false);
            else
                radio1.setChecked(true);
        });
        parentRadio2.setOnClickListener(v -> {
            if (radio2.isChecked())
                radio2.setChecked(false);
            else
                radio2.setChecked(true);
        });
        parentRadio3.setOnClickListener(v -> {
            if (radio3.isChecked())
                radio3.setChecked(false);
            else
                radio3.setChecked(true);
        });

        // Binds the send button to the emergency-number handler before any spinner callback
        // arrives.
        initEmergencyPhone();
        // Resets the shared form to a neutral state and then runs the init method for the chosen
        // position. The radio listeners read alarm from this point on.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // These resets run for every position, so each init only has to turn on what it
                // needs. They also clear edit1 and edit2, hide the checkboxes and hide the
                // car-alarm pad.
                parentDisableAndEnable.setVisibility(View.VISIBLE);
                parentDisable.setVisibility(View.VISIBLE);
                parentCheck.setVisibility(View.VISIBLE);
                parent5.setVisibility(View.GONE);
                parentEnalbeRadio.setVisibility(View.GONE);
                parent1.setVisibility(View.GONE);
                parent2.setVisibility(View.GONE);
                parent3.setVisibility(View.GONE);
                parent4.setVisibility(View.GONE);
                parent0.setVisibility(View.GONE);
                edit4.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                edit1.setText("");
                edit2.setText("");
                parentRadio1.setVisibility(View.GONE);
                parentRadio2.setVisibility(View.GONE);
                parentRadio3.setVisibility(View.GONE);

                radioCheck_x3.setVisibility(View.GONE);
                parentCheck_x3.setVisibility(View.GONE);
                layout_menu.setVisibility(View.GONE);

                // Positions follow typeTxt. Position 0 is the prompt and hides the whole form, and
                // positions 1 to 9 are the same for both device models.
                switch (i) {
                    case 0:
                        linearLayoutContainer.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        break;
                    case 1:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initEmergencyPhone();
                        alarm = Alarm.EMERGENCYpHONE;
                        break;
                    case 2:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initAlarmSpeed();
                        alarm = Alarm.ALARMSPEED;
                        break;
                    case 3:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initAlarmSlip();
                        alarm = Alarm.ALARMSLIP;
                        break;
                    case 4:
                        linearLayoutContainer.setVisibility(View.VISIBLE);

                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initAlarmMove();
                        alarm = Alarm.ALARMMOVE;
                        break;
                    case 5:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initAlarmCutElectricity();
                        alarm = Alarm.ALARMCUTELECTRICITY;
                        break;
                    case 6:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initAlarmBatry();
                        alarm = Alarm.ALARMBATRY;
                        break;
                    case 7:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initControlOil();
                        alarm = Alarm.CONTROLOIL;
                        break;
                    case 8:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        parentDisable.setVisibility(View.GONE);
                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initGmt();
                        alarm = Alarm.GMT;
                        break;
                    // Custom commands hide the radio group entirely, because initSpecial's send
                    // handler ignores the radios and sends whatever edit1 holds.
                    case 9:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        parentDisableAndEnable.setVisibility(View.GONE);
                        parentCheck.setVisibility(View.GONE);
                        parentCheck.setVisibility(View.GONE);
                        layout_menu.setVisibility(View.GONE);
                        parentDisable.setVisibility(View.GONE);
                        alarm = Alarm.CONTROLOIL;
                        tv_counter.setVisibility(View.GONE);
                        initSpecial();
                        break;
                    // The same position means different features by model. On model "2" it opens
                    // the car-alarm pad with initX3; otherwise it opens the ACC alert, matching
                    // the label that typeTxt put there.
                    case 10:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        if (info.getDeviceModel().equals("2")) {
                            initX3();
                            tv_counter.setVisibility(View.GONE);
                            tv_counter.setText("");
                            alarm = Alarm.X3;
                        } else {
                            initAccAlarm();
                            tv_counter.setVisibility(View.GONE);
                            alarm = Alarm.ACCALARM;
                        }

                        break;
                    case 11:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        initAccAlarm();
                        tv_counter.setVisibility(View.GONE);
                        alarm = Alarm.ACCALARM;
                        break;
                    case 12:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        initDoorAlarm();
                        tv_counter.setVisibility(View.GONE);
                        alarm = Alarm.DOORALARM;
                        break;
                    case 111:
                        linearLayoutContainer.setVisibility(View.VISIBLE);
                        layout_menu.setVisibility(View.GONE);
                        tv_counter.setVisibility(View.GONE);
                        initOrginalPhone();
                        alarm = Alarm.ORGINALPHONE;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    /**
     * Sets up the fuel-cut form, which sends one password through remoteControl for enable and
     * disable and queries status for check. The password is encrypted with GtcTracker before it
     * leaves the device.
     */
    private void initControlOil() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        // edit1 is used as a free-text password field here, and edit1.setInputType below switches
        // it from any number or phone type left by an earlier feature.
        edit1.setHint(getActivity().getResources().getString(R.string.password));
        parent4.setVisibility(View.GONE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);

        if (!radioCheck.isChecked())
            parentEnable.setVisibility(View.VISIBLE);
        else
            parentEnable.setVisibility(View.GONE);

        edit1.setText("");

        parent3.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);

        parentCheck_x3.setVisibility(View.GONE);
        parent1.setVisibility(View.VISIBLE);
        edit1.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
        parentRadio1.setVisibility(View.GONE);
        edit1.setInputType(InputType.TYPE_CLASS_TEXT);
        txtDisable.setText(getActivity().getResources().getString(R.string.deactive));
        txtEnable.setText(getActivity().getResources().getString(R.string.active));
        txtCheck.setText(getActivity().getResources().getString(R.string.check_status));
        // setChecked(true) fires the enable listener only when the state actually changes. The if
        // chain below therefore applies the enable layout by hand for the case where radioEnable
        // was already checked.
        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parentRemoveControl.setVisibility(View.VISIBLE);
            parentEnable.setVisibility(View.VISIBLE);
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.VISIBLE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioDisable.isChecked()) {
            parentRemoveControl.setVisibility(View.VISIBLE);
            parentEnable.setVisibility(View.VISIBLE);
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        }

        // Sends the fuel-cut request for whichever radio is checked. An empty password on enable
        // or disable shows a toast and re-arms isClick, so the user can retry.
        send.setOnClickListener(v -> {
            if (isClick) {
                isClick = false;
                if (radioEnable.isChecked()) {
                    isDisableOil = false;
                    if (!TextUtils.isEmpty(edit1.getText().toString())) {
                        String pass = edit1.getText().toString();
                        // Only the output of GtcTracker.encrypt reaches sendDataControlOil; the
                        // typed password is not sent as it is.
                        String encrypt = new GtcTracker().encrypt(pass);
                        sendDataControlOil(encrypt);

                    } else {
                        isClick = true;
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_your_password));
                    }
                } else if (radioCheck.isChecked()) {
                    getoilStatus();
                } else if (radioDisable.isChecked()) {
                    if (!TextUtils.isEmpty(edit1.getText().toString())) {
                        String pass = edit1.getText().toString();
                        String encrypt = new GtcTracker().encrypt(pass);
                        // The flag is set before the call because sendDataControlOil reads
                        // isDisableOil to build the request.
                        isDisableOil = true;
                        sendDataControlOil(encrypt);
                    } else {
                        isClick = true;
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_your_password));
                    }
                }
            } else isClick = true;
        });
    }

    /**
     * Sets up the emergency-number form. Enable saves up to three numbers as PhoneNumbers JSON,
     * disable deletes the numbers whose checkboxes are ticked, and check fetches the stored
     * numbers.
     */
    private void initEmergencyPhone() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        // Gives the delete checkbox rows their labels, since the same rows are reused by other
        // features.
        removeTitle1.setText(getActivity().getResources().getString(R.string.delete_first_item));
        removeTitle2.setText(getActivity().getResources().getString(R.string.delete_the_second_item));
        removeTitle3.setText(getActivity().getResources().getString(R.string.delete_third_number));
        parent4.setVisibility(View.GONE);
        edit1.setHint(getResources().getString(R.string.emergency_number) + " 1");
        edit2.setHint(getResources().getString(R.string.emergency_number) + " 2");
        edit3.setHint(getResources().getString(R.string.emergency_number) + " 3");

        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);

        parent2.setVisibility(View.VISIBLE);
        parent3.setVisibility(View.VISIBLE);

        parent1.setVisibility(View.VISIBLE);
        parentCheck_x3.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        edit3.setText("");

        parentRadio1.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);

        // Phone keyboards on all three fields. IME next moves through edit1 and edit2, and done
        // closes the keyboard on edit3.
        edit1.setInputType(InputType.TYPE_CLASS_PHONE);
        edit2.setInputType(InputType.TYPE_CLASS_PHONE);
        edit3.setInputType(InputType.TYPE_CLASS_PHONE);

        edit1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edit2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edit3.setImeOptions(EditorInfo.IME_ACTION_DONE);

        txtDisable.setText(getActivity().getResources().getString(R.string.clear_number));
        txtEnable.setText(getActivity().getResources().getString(R.string.save_number));
        txtCheck.setText(getActivity().getResources().getString(R.string.check_number));

        // As in the other init methods, the if chain repairs the layout for whichever radio ends
        // up checked when setChecked causes no change event.
        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parentRadio1.setVisibility(View.GONE);
            parentRadio2.setVisibility(View.GONE);
            parentRadio3.setVisibility(View.GONE);
            parentRemoveControl.setVisibility(View.GONE);
            parent1.setVisibility(View.VISIBLE);
            parent2.setVisibility(View.VISIBLE);
            parent3.setVisibility(View.VISIBLE);
            parentEnable.setVisibility(View.VISIBLE);
            parent4.setVisibility(View.GONE);
            edit4.setVisibility(View.GONE);
        } else if (radioDisable.isChecked()) {
            parentRadio1.setVisibility(View.VISIBLE);
            parentRadio2.setVisibility(View.VISIBLE);
            parentRadio3.setVisibility(View.VISIBLE);
            parentRemoveControl.setVisibility(View.VISIBLE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
            parentEnable.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parentRadio1.setVisibility(View.VISIBLE);
            parentRadio2.setVisibility(View.VISIBLE);
            parentRadio3.setVisibility(View.VISIBLE);
            parentRemoveControl.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
            spinnerType2.setVisibility(View.GONE);
        }

        // Every tap first clears the number strings, the JSON bodies and isDelete, so nothing from
        // an earlier attempt reaches the next request.
        send.setOnClickListener(v -> {
            Gson gson = new Gson();
            phoneEmerGency1 = "";
            phoneEmerGency2 = "";
            phoneEmerGency3 = "";
            jsonDelete = "";
            jsonPhones = "";
            isDelete = false;
            if (isClick) {
                isClick = false;
                // When the device is offline no request is built; a toast is shown and isClick is
                // re-armed.
                if (GeneralHelper.isOnline(getContext())) {

                    if (radioCheck.isChecked()) {
                        getSosNumbers();
                    } else {
                        if (!radioDisable.isChecked()) {
                            if (!TextUtils.isEmpty(edit1.getText().toString())) {
                                phoneEmerGency1 = edit1.getText().toString();
                            }
                            if (!TextUtils.isEmpty(edit2.getText().toString())) {
                                phoneEmerGency2 = edit2.getText().toString();
                            }
                            if (!TextUtils.isEmpty(edit3.getText().toString())) {
                                phoneEmerGency3 = edit3.getText().toString();
                            }
                            // At least one field must be filled. With only edit2 filled,
                            // PhoneNumbers gets an empty first and third number and the second
                            // from edit2.
                            if (TextUtils.isEmpty(phoneEmerGency1) && TextUtils.isEmpty(phoneEmerGency2) &&
                                    TextUtils.isEmpty(phoneEmerGency3)) {
                                isClick = true;
                                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.at_least_one_number_must_be_entered));
                            } else {
                                jsonPhones = gson.toJson(new PhoneNumbers(phoneEmerGency1, phoneEmerGency2, phoneEmerGency3));
                                jsonDelete = "";
                                // The empty string in the deleted position tells sosNumber that
                                // this request saves numbers rather than deleting them.
                                sosNumber(jsonPhones, "", info.getPkId());
                            }
                        } else {
                            // Each checkbox maps to one boolean in DeletePhone. Every unchecked
                            // box also sets isClick back to true, so the button is re-armed unless
                            // all three are ticked.
                            DeletePhone deletePhone = new DeletePhone();
                            if (radio1.isChecked()) {
                                deletePhone.setNumber1(true);
                                isDelete = true;
                            } else {
                                deletePhone.setNumber1(false);
                                isClick = true;
                            }

                            if (radio2.isChecked()) {
                                deletePhone.setNumber2(true);
                                isDelete = true;
                            } else {
                                deletePhone.setNumber2(false);
                                isClick = true;
                            }

                            if (radio3.isChecked()) {
                                deletePhone.setNumber3(true);
                                isDelete = true;
                            } else {
                                deletePhone.setNumber3(false);
                                isClick = true;
                            }
                            jsonPhones = "";
                            // With no box ticked, jsonDelete stays empty and no request is sent.
                            // The test on the next lines also blocks the call in that case.
                            if (isDelete) {
                                jsonDelete = gson.toJson(deletePhone);
                            }

                            if (!TextUtils.isEmpty(jsonDelete))
                                sosNumber(jsonPhones, jsonDelete, info.getPkId());
                        }
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }

        });
    }

    /**
     * Sets up the main-number form. Enable saves edit1 after isValidMobile accepts it, disable
     * sends a delete with an empty number, and check asks for the stored number.
     */
    private void initOrginalPhone() {
        isClick = true;
        // The send button is hidden by this form, so its handler runs only if another form's code
        // makes the button visible again.
        send.setVisibility(View.GONE);

        edit1.setHint(getActivity().getResources().getString(R.string.original_number));
        removeTitle1.setText(getActivity().getResources().getString(R.string.delete_original_number));

        parent4.setVisibility(View.GONE);

        parent3.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);

        parent1.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
        parentRadio1.setVisibility(View.GONE);

        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);

        edit1.setInputType(InputType.TYPE_CLASS_PHONE);
        txtDisable.setText(getActivity().getResources().getString(R.string.clear_number));
        txtEnable.setText(getActivity().getResources().getString(R.string.save_number));
        txtCheck.setText(getActivity().getResources().getString(R.string.check_number));
        edit1.setImeOptions(EditorInfo.IME_ACTION_DONE);

        edit1.setText("");
        edit2.setText("");
        edit3.setText("");

        radioEnable.setChecked(true);
        if (radioCheck.isChecked()) {

        } else if (radioEnable.isChecked()) {

        } else if (radioDisable.isChecked()) {

        }
        // phoneCenter is cleared first so a rejected tap leaves no number behind.
        send.setOnClickListener(v -> {
            phoneCenter = "";
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (radioEnable.isChecked()) {
                        if (!TextUtils.isEmpty(edit1.getText().toString())) {
                            // Only numbers accepted by GeneralHelper.isValidMobile are sent; any
                            // other text gets the incorrect-number toast.
                            if (GeneralHelper.isValidMobile(edit1.getText().toString())) {
                                phoneCenter = edit1.getText().toString();
                                addCenterPhone(phoneCenter, null);
                            } else {
                                isClick = true;
                                Toaster.toast(getActivity(), getString(R.string.mobile_number_entered_incorrect));
                            }
                        } else {
                            isClick = true;
                            Toaster.toast(getActivity(), getString(R.string.mobile_number_not_entered));
                        }

                    } else if (radioCheck.isChecked()) {
                        getCenterNumber();
                    } else if (radioDisable.isChecked()) {
                        // A delete passes an empty number with true, while a save passes the
                        // number with null as the delete argument.
                        addCenterPhone("", true);
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });
    }

    /**
     * Sets up the speed alert with a notice time, a speed limit and a send mode. Each value is
     * checked against its range before overSpeedAlarm is called.
     */
    private void initAlarmSpeed() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.VISIBLE);
        parent2.setVisibility(View.VISIBLE);
        edit1.setText("");
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio1.setVisibility(View.GONE);

        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        txtDisable.setText(getActivity().getResources().getString(R.string.deactive));
        txtEnable.setText(getActivity().getResources().getString(R.string.active));
        txtCheck.setText(getActivity().getResources().getString(R.string.check_status));
        // The hints state the accepted ranges, and the send handler enforces the same ones: a
        // notice time of 5 to 600 and a speed of 1 to 255.
        edit1.setHint(getActivity().getResources().getString(R.string.notice_time_5_to_600_seconds));
        edit2.setHint(getActivity().getResources().getString(R.string.speed_1_to_255_km));
        edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit2.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit2.setImeOptions(EditorInfo.IME_ACTION_DONE);

        edit1.setText("");
        edit2.setText("");
        edit3.setText("");

        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parentRemoveControl.setVisibility(View.VISIBLE);
            parentEnable.setVisibility(View.VISIBLE);
            parent1.setVisibility(View.VISIBLE);
            parent2.setVisibility(View.VISIBLE);
            parent4.setVisibility(View.VISIBLE);
            parent3.setVisibility(View.GONE);
        } else if (radioDisable.isChecked()) {
            parentRemoveControl.setVisibility(View.GONE);
            parentEnable.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent4.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent4.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        }
        // Prompt plus two modes, so speedAlarmMode is 0 or 1.
        String[] typeWaning = new String[]{getString(R.string.send_via), getString(R.string.site), getString(R.string.site_sMS)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeWaning) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        // Resetting to the prompt makes the listener below report position 0, so a mode picked
        // under an earlier feature does not carry over.
        spinnerType2.setSelection(0);


        // Maps position 1 to mode 0 and position 2 to mode 1. Position 0 gives null, which the
        // enable branch rejects.
        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    speedAlarmMode = i - 1;
                } else
                    speedAlarmMode = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // On enable, all three values must be present and in range. For example, a time of "30"
        // and a speed of "80" with position 1 call overSpeedAlarm(true, 80, 30, 0).
        send.setOnClickListener(v -> {
            timeForSpeedAlarm = "";
            speedForAlarm = "";
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (radioEnable.isChecked()) {
                        if (!TextUtils.isEmpty(edit1.getText().toString())) {
                            timeForSpeedAlarm = edit1.getText().toString();
                        }
                        if (!TextUtils.isEmpty(edit2.getText().toString())) {
                            speedForAlarm = edit2.getText().toString();
                        }
                        if (!TextUtils.isEmpty(speedForAlarm) && !TextUtils.isEmpty(timeForSpeedAlarm) && speedAlarmMode != null) {
                            try {
                                // Integer.valueOf throws NumberFormatException for text that is
                                // not a whole number or for a value past int range, such as
                                // "99999999999". Both cases show the same range toast.
                                if ((Integer.valueOf(timeForSpeedAlarm) < 5 || Integer.valueOf(timeForSpeedAlarm) > 600)) {
                                    isClick = true;
                                    Toaster.toast(getActivity(), getString(R.string.warning_time_should_between_5_and_600_seconds));
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                isClick = true;
                                e.printStackTrace();
                                Toaster.toast(getActivity(), getString(R.string.warning_time_should_between_5_and_600_seconds));
                                return;
                            }
                            try {
                                if ((Integer.valueOf(speedForAlarm) < 1 || Integer.valueOf(speedForAlarm) > 255)) {
                                    isClick = true;
                                    Toaster.toast(getActivity(), getString(R.string.speed_should_between_1_and_255));
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                isClick = true;
                                e.printStackTrace();
                                Toaster.toast(getActivity(), getString(R.string.speed_should_between_1_and_255));
                                return;
                            }
                            // The call takes speed before time, the reverse of the order the
                            // fields were read in.
                            overSpeedAlarm(true, Integer.parseInt(speedForAlarm), Integer.parseInt(timeForSpeedAlarm), speedAlarmMode);
                        } else {
                            // When a value is missing, the messages go in this order: time first,
                            // then speed, then the send mode.
                            if (TextUtils.isEmpty(timeForSpeedAlarm)) {
                                isClick = true;
                                Toaster.toast(getActivity(), getString(R.string.time_send_notice_empty));
                                return;
                            } else if (TextUtils.isEmpty(speedForAlarm)) {
                                isClick = true;
                                Toaster.toast(getActivity(), getString(R.string.speed_limit_empty));
                                return;
                            } else if (speedAlarmMode == null) {
                                isClick = true;
                                Toaster.toast(getActivity(), getString(R.string.specify_how_to_send));
                                return;
                            }
                        }
                    } else if (radioCheck.isChecked()) {
                        getOverSpeed();
                    } else if (radioDisable.isChecked()) {
                        overSpeedAlarm(false, null, null, null);
                    }
                    // Reached on every branch that did not return, so isClick is true again right
                    // after the request is started.
                    isClick = true;
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });
    }

    /**
     * Sets up the vibration alert. Enable needs only a send mode chosen from typeX4Txt, which
     * offers three modes.
     */
    private void initAlarmSlip() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);

        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        txtDisable.setText(getString(R.string.deactive));
        txtEnable.setText(getString(R.string.active));
        txtCheck.setText(getString(R.string.check_status));

        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parent4.setVisibility(View.VISIBLE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioDisable.isChecked()) {
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        }

        // typeX4Txt has three modes after the prompt, so modeVibreAlarm ranges from 0 to 2.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeX4Txt) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        // Position minus one gives the mode; position 0 gives null and blocks the enable request.
        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    modeVibreAlarm = i - 1;
                } else
                    modeVibreAlarm = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Enable sends the chosen mode, check asks for the stored setting, and disable sends false
        // with no mode.
        send.setOnClickListener(v -> {
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (radioEnable.isChecked()) {
                        if (modeVibreAlarm != null) {
                            vibrationAlarm(true, modeVibreAlarm);
                        } else {
                            isClick = true;
                            Toaster.toast(getActivity(), getString(R.string.specify_how_to_send));
                        }
                    } else if (radioCheck.isChecked()) {
                        getVibration();
                    } else if (radioDisable.isChecked()) {
                        vibrationAlarm(false, null);
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });
    }

    /**
     * Sets up the movement alert. edit1 takes a distance that must lie from 100 to 1000, and the
     * send mode comes from typeX4Txt.
     */
    private void initAlarmMove() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.VISIBLE);
        parent2.setVisibility(View.GONE);
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        edit1.setImeOptions(EditorInfo.IME_ACTION_DONE);

        edit1.setHint(getActivity().getResources().getString(R.string.movement_rate));
        edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit1.setText("");
        edit2.setText("");
        edit3.setText("");
        txtDisable.setText(getActivity().getResources().getString(R.string.deactive));
        txtEnable.setText(getActivity().getResources().getString(R.string.active));
        txtCheck.setText(getActivity().getResources().getString(R.string.check_status));

        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parentRemoveControl.setVisibility(View.VISIBLE);
            parentEnable.setVisibility(View.VISIBLE);
            parent4.setVisibility(View.VISIBLE);
            parent1.setVisibility(View.VISIBLE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioDisable.isChecked()) {
            parentRemoveControl.setVisibility(View.GONE);
            parentEnable.setVisibility(View.GONE);
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parentRemoveControl.setVisibility(View.GONE);
            parentEnable.setVisibility(View.GONE);
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeX4Txt) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    movingMode = i - 1;
                } else
                    movingMode = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // radiusmoving is cleared on each tap, so an empty field fails the emptiness test below.
        send.setOnClickListener(v -> {
            radiusmoving = "";
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (radioEnable.isChecked()) {
                        if (!TextUtils.isEmpty(edit1.getText().toString())) {
                            radiusmoving = edit1.getText().toString();
                        }
                        try {
                            // Inclusive range: 100 and 1000 are sent, while 50 or 1200 get the
                            // between-100-and-1000 toast and no request is made.
                            if (!TextUtils.isEmpty(radiusmoving) && movingMode != null) {
                                if ((Integer.valueOf(radiusmoving) >= 100 && Integer.valueOf(radiusmoving) <= 1000))
                                    movingAlarm(Integer.parseInt(radiusmoving), true, movingMode);
                                else
                                    Toaster.toast(getActivity(), getString(R.string.number_entered_not_between_100_1000));
                                isClick = true;

                            } else if (movingMode == null) {
                                isClick = true;
                                Toaster.toast(getActivity(), getString(R.string.specify_how_to_send));
                                return;
                            } else if (TextUtils.isEmpty(radiusmoving)) {
                                Toaster.toast(getActivity(), getString(R.string.specify_amount_displacement));

                                isClick = true;
                            }
                        } catch (NumberFormatException e) {
                            isClick = true;
                            e.printStackTrace();
                            Toaster.toast(getActivity(), getString(R.string.number_entered_between_100_1000));
                            return;
                        }
                    } else if (radioCheck.isChecked()) {
                        getDisplacement();
                    } else if (radioDisable.isChecked()) {
                        movingAlarm(null, false, null);
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });
    }

    /**
     * Sets up the power-cut alert with two delays in edit1 and edit2 and a send mode from a
     * four-entry list. The list is built locally rather than taken from typeX4Txt, though it holds
     * the same labels.
     */
    private void initAlarmCutElectricity() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.VISIBLE);
        parent2.setVisibility(View.VISIBLE);
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        edit3.setText("");
        edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit2.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edit2.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtDisable.setText(getActivity().getResources().getString(R.string.deactive));
        txtEnable.setText(getActivity().getResources().getString(R.string.active));
        txtCheck.setText(getActivity().getResources().getString(R.string.check_status));
        // The text view above the inputs shows a fixed power-cut warning string for this feature.
        text.setText(getActivity().getResources().getString(R.string.warning_power_device_cut_off));
        edit1.setHint(getActivity().getResources().getString(R.string.tme_1_2_seconds_to_60_seconds));
        edit2.setHint(getActivity().getResources().getString(R.string.tme_2_2_seconds_to_60_seconds));
        String[] typeWaning = new String[]{getString(R.string.send_via), getString(R.string.site), getString(R.string.site_sMS), getString(R.string.site_phone_call_sms)};

        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parentRemoveControl.setVisibility(View.VISIBLE);
            parentEnable.setVisibility(View.VISIBLE);
            parent4.setVisibility(View.VISIBLE);
            parent1.setVisibility(View.VISIBLE);
            parent2.setVisibility(View.VISIBLE);
            parent3.setVisibility(View.GONE);
        } else if (radioDisable.isChecked()) {
            parentRemoveControl.setVisibility(View.GONE);
            parentEnable.setVisibility(View.GONE);
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parentRemoveControl.setVisibility(View.GONE);
            parentEnable.setVisibility(View.GONE);
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeWaning) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    powerAlarmMode = i - 1;
                } else
                    powerAlarmMode = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Both delays are zeroed first, so an empty field stays 0 and triggers the matching
        // specify message below.
        send.setOnClickListener(v -> {
            time1 = 0;
            time2 = 0;
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (radioEnable.isChecked()) {
                        // Parse errors stop the tap with the range toast for that field. The
                        // isClick assignments inside the try keep the button usable while
                        // validation continues.
                        try {
                            if (!TextUtils.isEmpty(edit1.getText().toString())) {
                                time1 = Integer.valueOf(edit1.getText().toString());
                            }
                            isClick = true;
                        } catch (NumberFormatException e) {
                            isClick = true;
                            e.printStackTrace();
                            Toaster.toast(getActivity(), getString(R.string.first_time_between_2_and_60_seconds));
                            return;
                        }
                        try {
                            if (!TextUtils.isEmpty(edit2.getText().toString())) {
                                time2 = Integer.valueOf(edit2.getText().toString());
                            }
                            isClick = true;
                        } catch (NumberFormatException e) {
                            isClick = true;
                            e.printStackTrace();
                            Toaster.toast(getActivity(), getString(R.string.second_time_between_1_and_3600_seconds));
                            return;
                        }
                        // The send mode is checked before the delays. For example, time1=10 and
                        // time2=120 with a mode call powerOffAlarm(true, 10, 120, mode), while
                        // time1=1 gets the first-time toast.
                        if (time1 != 0 && time2 != 0 && powerAlarmMode != null) {
                            if (time1 >= 2 && time1 <= 60) {
                                if (time2 >= 1 && time2 <= 3600) {
                                    powerOffAlarm(true, time1, time2, powerAlarmMode);
                                } else {
                                    isClick = true;
                                    Toaster.toast(getActivity(), getString(R.string.second_time_between_1_and_3600_seconds));
                                }

                            } else {
                                isClick = true;
                                Toaster.toast(getActivity(), getString(R.string.first_time_between_2_and_60_seconds));
                            }
                        } else if (powerAlarmMode == null) {
                            isClick = true;
                            Toaster.toast(getActivity(), getString(R.string.specify_how_to_send));
                        } else if (time1 == 0) {
                            isClick = true;
                            Toaster.toast(getActivity(), getString(R.string.specify_first_time));
                        } else if (time2 == 0) {
                            isClick = true;
                            Toaster.toast(getActivity(), getString(R.string.specify_second_time));
                        } else isClick = true;
                    } else if (radioCheck.isChecked()) {
                        getPowerOff();
                    } else if (radioDisable.isChecked()) {
                        powerOffAlarm(false, null, null, null);
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });
    }

    /**
     * Sets up the low-battery alert, which needs only a send mode chosen from a list with a prompt
     * and two modes.
     */
    private void initAlarmBatry() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);
        parent3.setVisibility(View.GONE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        // The text view shows a fixed low-battery warning for this feature.
        text.setText(getActivity().getResources().getString(R.string.warning_internal_battery_charge_low));
        edit1.setText("");
        edit2.setText("");
        edit3.setText("");
        txtDisable.setText(getString(R.string.deactive));
        txtEnable.setText(getString(R.string.active));
        txtCheck.setText(getString(R.string.check_status));

        String[] typeWaning = new String[]{getString(R.string.send_via), getString(R.string.site), getString(R.string.site_sMS)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeWaning) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parent4.setVisibility(View.VISIBLE);
            parentEnable.setVisibility(View.VISIBLE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioDisable.isChecked()) {
            parent4.setVisibility(View.GONE);
            parentEnable.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parent4.setVisibility(View.GONE);
            parentEnable.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        }
        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    modeLowBattry = i - 1;
                } else
                    modeLowBattry = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Enable needs a mode, check asks for the current setting, and disable sends false with no
        // mode.
        send.setOnClickListener(v -> {
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (radioEnable.isChecked()) {
                        if (modeLowBattry != null) {
                            lowBattry(true, modeLowBattry);
                        } else {
                            isClick = true;
                            Toaster.toast(getActivity(), getString(R.string.specify_how_to_send));
                        }
                    } else if (radioCheck.isChecked()) {
                        getBatteryLow();
                    } else if (radioDisable.isChecked()) {
                        lowBattry(false, null);
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });
    }

    /**
     * Sets up the time-zone change. The range spinner fills gZone, gHour and gMinute, and enable
     * sends them through changeGmt.
     */
    private void initGmt() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        edit3.setText("");
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);

        txtDisable.setText(getString(R.string.deactive));
        txtEnable.setText(getString(R.string.active));
        txtCheck.setText(getString(R.string.check_status));
        // A prompt followed by two ranges; each range sets fixed zone, hour and minute values in
        // the listener below.
        String[] typeGmt = new String[]{getString(R.string.select_time_range), getString(R.string.first_six_months_), getString(R.string.second_six_months)};


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeGmt) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parent4.setVisibility(View.VISIBLE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioDisable.isChecked()) {
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parent4.setVisibility(View.GONE);
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        }
        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 sets zone "E", hour 4 and minute 30, and position 2 sets zone "E",
                // hour 3 and minute 30. Position 0 clears only gMinute, which is the field the
                // send handler tests.
                switch (i) {
                    case 0:
                        gMinute = null;
                        break;
                    case 1:
                        gMinute = 30;
                        gHour = 4;
                        gZone = "E";
                        break;
                    case 2:
                        gMinute = 30;
                        gHour = 3;
                        gZone = "E";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Any branch except enable runs checkGmt. Case 8 of the feature switch hides the disable
        // radio, so in practice that branch is the status check.
        send.setOnClickListener(v -> {
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (radioEnable.isChecked()) {
                        if (gMinute != null) {
                            changeGmt();
                        } else {
                            isClick = true;
                            Toaster.toast(getActivity(), getString(R.string.please_specify_range));
                        }
                    } else {
                        // The values are cleared and the spinner is reset before checkGmt, so the
                        // check request carries nulls and an empty zone.
                        gMinute = null;
                        gHour = null;
                        gZone = "";
                        spinnerType2.setSelection(0);
                        checkGmt();
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });
    }

    /**
     * Builds a balance-query form: spinnerType2 chooses an operator code, which is placed into a
     * BALANCE command and sent through manual. The enable, disable and check rows are hidden
     * because the command has only one action.
     */
    private void CreditSimCard() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.VISIBLE);
        parentEnable.setVisibility(View.VISIBLE);
        layout_menu.setVisibility(View.GONE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        edit3.setText("");
        edit5.setText("");
        edit5.setHint(getActivity().getResources().getString(R.string.command_code));
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        parentCheck.setVisibility(View.GONE);
        parentDisable.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.GONE);

        String[] typeCreditSimCard = new String[]{getString(R.string.choose_operator), getString(R.string.irancell), getString(R.string.mCI), getString(R.string.rightel)};


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeCreditSimCard) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        // Each operator position also writes its code into edit5, but the send handler reads the
        // operator field, not edit5.
        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        operator = null;
                        break;
                    case 1:
                        operator = "*141*1#";
                        edit5.setText(operator);
                        break;
                    case 2:
                        operator = "*140*11#";
                        edit5.setText(operator);
                        break;
                    case 3:
                        operator = "*140#";
                        edit5.setText(operator);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        send.setOnClickListener(v -> {
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (operator != null) {
                        // For example, the third operator builds "BALANCE,*140##", because the
                        // code already ends in '#' and one more is appended.
                        CreditSimCardCommand = "BALANCE," + operator + "#";
                        manual(CreditSimCardCommand);
                    } else {
                        isClick = true;
                        Toaster.toast(getContext(), getString(R.string.choose_operator));
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });
    }

    /**
     * Sets up free-form commands. The send handler passes the text of edit1 unchanged to manual
     * for the device.
     */
    private void initSpecial() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.VISIBLE);
        parentEnable.setVisibility(View.VISIBLE);
        parent2.setVisibility(View.GONE);
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.GONE);
        parent0.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        edit3.setText("");
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        txtDisable.setText(getString(R.string.deactive));
        txtEnable.setText(getString(R.string.active));
        txtCheck.setText(getString(R.string.check_status));
        edit1.setInputType(InputType.TYPE_CLASS_TEXT);
        edit1.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit1.setHint(getString(R.string.custom_commands));

        // This handler never clears isClick, so every tap with text starts another manual request.
        send.setOnClickListener(v -> {
            if (isClick) {
                if (!TextUtils.isEmpty(edit1.getText().toString())) {
                    isClick = true;
                    String command = edit1.getText().toString();
                    manual(command);
                } else {
                    isClick = true;
                    Toaster.toast(getActivity(), getString(R.string.no_command_entered));
                }
            }
        });
    }

    /**
     * Sets up the car-alarm pad. The send button sends CAR commands for enable, check and disable,
     * and the pad buttons and the center hold send the fixed ARMCAR-family strings through
     * x3Control.
     */
    private void initX3() {
        // A message popup opens each time this feature is chosen, before any form state is set.
        DialogHelper.MessagePopUp(getFragmentManager(), getString(R.string.use_feature_purchased_device), getActivity());
        isClick = true;
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        radioCheck_x3.setVisibility(View.VISIBLE);
        parentCheck_x3.setVisibility(View.VISIBLE);
        layout_menu.setVisibility(View.GONE);
        txtDisable.setText(getString(R.string.disable_alarm_notifications));
        txtEnable.setText(getString(R.string.enable_alarm_notifications));
        txtCheck.setText(getString(R.string.status_of_alarm_notifications));
        // Checking the pad radio hides the send button and the counter, scales the pad in and
        // unchecks the other three radios. Their listeners scale it out again when one of them is
        // picked.
        radioCheck_x3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tv_counter.setVisibility(View.GONE);
                    tv_counter.setText("");
                    send.setVisibility(View.GONE);
                    parent4.setVisibility(View.GONE);
                    animationZoomIn();
                    radioCheck.setChecked(false);
                    radioDisable.setChecked(false);
                    radioEnable.setChecked(false);
                }
            }
        });
        String[] typeWaning = new String[]{getString(R.string.send_via), getString(R.string.site), getString(R.string.site_sMS)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeWaning) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        // This method calls no setChecked, so the mode row simply follows whichever radio is still
        // checked from the previous feature.
        if (radioEnable.isChecked()) {
            parent4.setVisibility(View.VISIBLE);
        } else if (radioDisable.isChecked()) {
            parent4.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parent4.setVisibility(View.GONE);
        }

        // The mode stored here is shared with the ACC and door features, because all three write
        // modeX3.
        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    modeX3 = i - 1;
                } else
                    modeX3 = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Enable sends "CAR,ON,<mode>#", so position 2 gives "CAR,ON,1#". Check sends "CAR#" and
        // disable sends "CAR,OFF#", all through x3Control.
        send.setOnClickListener(v -> {
            if (isClick) {
                isClick = false;
                if (GeneralHelper.isOnline(getContext())) {
                    if (radioEnable.isChecked()) {
                        if (modeX3 != null) {
                            command = "CAR,ON," + modeX3 + "#";
                            x3Control(command);
                        } else {
                            isClick = true;
                            Toaster.toast(getActivity(), getString(R.string.specify_how_to_send));
                        }
                    } else if (radioCheck.isChecked()) {
                        command = "CAR#";
                        x3Control("CAR#");
                    } else if (radioDisable.isChecked()) {
                        command = "CAR,OFF#";
                        x3Control("CAR,OFF#");
                    }
                } else {
                    isClick = true;
                    Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                }
            }
        });

        // Sends ARMCAR after switching the pad image to its pressed-top state. x3Control and its
        // callbacks put the plain menu image back.
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClick) {
                    isClick = false;
                    if (GeneralHelper.isOnline(getContext())) {
                        menu.setImageResource(R.drawable.menu_button_click_top);
                        x3Control(ARMCAR);
                    } else {
                        isClick = true;
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    }
                }
            }
        });

        // Sends DISARMCAR with the pressed-left image, under the same isClick and online checks as
        // the other pad buttons.
        left.setOnClickListener(new View.OnClickListener() {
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

        // Sends SEARCHCAR with the pressed-right image.
        right.setOnClickListener(new View.OnClickListener() {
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

        // Sends SILENTCAR with the pressed-bottom image.
        bottom.setOnClickListener(new View.OnClickListener() {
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


        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        // the trunk command is sent only after the center button is held for three seconds
        center.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN starts a fresh three-second count and shows the counter. UP and CANCEL stop
                // the timer, and when fewer than three seconds were counted they show the
                // long-press hint instead of sending.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // pressed
                    clickTrunk = true;
                    tv_counter.setVisibility(View.VISIBLE);
                    tv_counter.setText("");
                    countTime = 0;
                    startTimer();
                    // Returning true for DOWN keeps the following UP and CANCEL events coming to
                    // this listener.
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    // released
                    clickTrunk = false;
                    tv_counter.setVisibility(View.GONE);
                    tv_counter.setText("");
                    cancelTimer();
                    if (countTime < 3)
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.trunk_long_click));
                    return true;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    // press cancelled
                    clickTrunk = false;
                    tv_counter.setVisibility(View.GONE);
                    tv_counter.setText("");
                    cancelTimer();
                    if (countTime < 3)
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.trunk_long_click));
                    return true;
                }
                // Other actions, such as MOVE, are not consumed here and keep no state.
                return false;
            }
        });

        // The scroll-change listener is only available from API 23. On older devices a hold that
        // turns into a scroll is ended only by the CANCEL event.
        if (Build.VERSION.SDK_INT >= 23)
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    tv_counter.setVisibility(View.GONE);
                    tv_counter.setText("");
                    // countTime is zeroed before the check, so the count test below always passes
                    // and a scroll during a hold always shows the hint.
                    countTime = 0;
                    if (clickTrunk) {
                        clickTrunk = false;
                        cancelTimer();
                        if (countTime < 3)
                            Toaster.toast(getContext(), getActivity().getResources().getString(R.string.trunk_long_click));
                    }
                }
            });
    }

    /**
     * Sets up the ACC alert with a delay in edit4 and a send mode from typeAccTxt, which offers
     * two modes. The requests go through accAlarmControl.
     */
    private void initAccAlarm() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent0.setVisibility(View.VISIBLE);
        // edit4 is shown only by this feature; the feature switch hides it again for every other
        // position.
        edit4.setVisibility(View.VISIBLE);
        text.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        radioCheck_x3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        layout_menu.setVisibility(View.GONE);
        txtDisable.setText(getString(R.string.deactive));
        txtEnable.setText(getString(R.string.active));
        txtCheck.setText(getString(R.string.check_status));

        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parent4.setVisibility(View.VISIBLE);
            parent0.setVisibility(View.VISIBLE);
        } else if (radioDisable.isChecked()) {
            parent4.setVisibility(View.GONE);
            parent0.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parent4.setVisibility(View.GONE);
            parent0.setVisibility(View.GONE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeAccTxt) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    modeX3 = i - 1;
                } else
                    modeX3 = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This handler has no isClick guard, so each tap that passes validation starts a request.
        send.setOnClickListener(v -> {
            if (GeneralHelper.isOnline(getContext())) {
                if (radioEnable.isChecked()) {
                    try {
                        // An empty or non-numeric edit4 throws here and shows the enter-time
                        // toast, so the range check below always sees a parsed value.
                        t = Integer.valueOf(edit4.getText().toString());
                    } catch (NumberFormatException e) {
                        Toaster.toast(getActivity(), getString(R.string.enter_time));
                        return;
                    }
                    if (radioEnable.isChecked()) {
                        // The delay must be from 5 to 60. For example, t=30 with position 2 builds
                        // "ACCALM,ON,1,30#".
                        if (t >= 5 && t <= 60) {
                            if (modeX3 != null) {
                                command = "ACCALM,ON," + modeX3 + "," + t + "#";
                                accAlarmControl(command);
                            } else
                                Toaster.toast(getActivity(), getString(R.string.specify_how_to_send));
                        } else
                            Toaster.toast(getActivity(), getString(R.string.time_should_not_more_60_less_than_1));
                    }
                } else if (radioDisable.isChecked()) {
                    command = "ACCALM,OFF#";
                    accAlarmControl("ACCALM,OFF#");
                } else if (radioCheck.isChecked()) {
                    command = "ACCALM#";
                    accAlarmControl("ACCALM#");
                } else {
                    Toaster.toast(getActivity(), getString(R.string.enter_notification_time));
                }
            } else {
                Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
            }
        });
    }

    /**
     * Sets up the door alert, which needs only a send mode chosen from typeX4Txt. The requests go
     * through doorAlarmControl.
     */
    private void initDoorAlarm() {
        isClick = true;
        send.setVisibility(View.VISIBLE);
        parent5.setVisibility(View.GONE);
        parentEnalbeRadio.setVisibility(View.VISIBLE);
        parent1.setVisibility(View.GONE);
        parent2.setVisibility(View.GONE);
        parent3.setVisibility(View.GONE);
        parent4.setVisibility(View.VISIBLE);
        parent0.setVisibility(View.GONE);
        edit4.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        edit1.setText("");
        edit2.setText("");
        parentRadio1.setVisibility(View.GONE);
        parentRadio2.setVisibility(View.GONE);
        parentRadio3.setVisibility(View.GONE);
        radioCheck_x3.setVisibility(View.GONE);
        parentCheck_x3.setVisibility(View.GONE);
        layout_menu.setVisibility(View.GONE);
        txtDisable.setText(getString(R.string.deactive));
        txtEnable.setText(getString(R.string.active));
        txtCheck.setText(getString(R.string.check_status));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeX4Txt) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType2.setAdapter(adapter);
        spinnerType2.setSelection(0);

        radioEnable.setChecked(true);
        if (radioEnable.isChecked()) {
            parent4.setVisibility(View.VISIBLE);
        } else if (radioDisable.isChecked()) {
            parent4.setVisibility(View.GONE);
        } else if (radioCheck.isChecked()) {
            parent4.setVisibility(View.GONE);
        }

        spinnerType2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    modeX3 = i - 1;
                } else
                    modeX3 = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Enable sends "DOORALM,ON,<mode>#", for example "DOORALM,ON,2#" for the last entry. Check
        // sends "DOORALM#" and disable sends "DOORALM,OFF#".
        send.setOnClickListener(v -> {
            if (GeneralHelper.isOnline(getContext())) {
                if (radioEnable.isChecked()) {
                    if (modeX3 != null) {
                        command = "DOORALM,ON," + modeX3 + "#";
                        doorAlarmControl(command);
                    } else
                        Toaster.toast(getActivity(), getString(R.string.specify_how_to_send));
                } else if (radioCheck.isChecked()) {
                    command = "DOORALM#";
                    doorAlarmControl("DOORALM#");
                } else if (radioDisable.isChecked()) {
                    command = "DOORALM,OFF#";
                    doorAlarmControl("DOORALM,OFF#");
                }
            } else {
                Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
            }
        });

    }

    /**
     * Ends a request: it re-arms isClick and closes the current loading dialog. When it is called
     * for a failure, it also shows the server-problem toast.
     */
    private void dismiss(boolean isonfailure, String message) {
        try {
            isClick = true;
            loadingDialog.dismiss();
            // A failure whose message is exactly "Socket closed" shows no toast; every other
            // failure message does.
            if (isonfailure && (!"Socket closed".equals(message)))
                Toaster.toast(getActivity(), getString(R.string.problem_with_server));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen zone, hour and minute with null as the fourth argument. checkGmt passes
     * true in that position instead.
     */
    private void changeGmt() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        // cancelRequest runs before calX3 is replaced. Its listener reads the field only when back
        // is pressed, so it cancels the call assigned on the next line.
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().changeGmt(gZone, gHour, gMinute, null, info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Uses the same changeGmt endpoint as the change request, with true in the fourth argument.
     * The send handler nulls the time fields first.
     */
    private void checkGmt() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().changeGmt(gZone, gHour, gMinute, true, info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Sends the disable flag and the already encrypted password. A reply goes to initResponse and
     * a failure goes to dismiss.
     */
    private void sendDataControlOil(String pass) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().remoteControl(isDisableOil, info.getPkId(), pass);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Exactly one of numbers and deleted is non-empty, as built by the emergency send handler.
     */
    private void sosNumber(String numbers, String deleted, Integer deviceId) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().sosNumber(numbers, deleted, deviceId);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * delete is null for a save and true for a removal, when phone is empty.
     */
    private void addCenterPhone(String phone, Boolean delete) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().centerNumber(phone, delete, info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * set is false for disable, with the other arguments null. The false written to isClick in
     * both callbacks is replaced by true when initResponse or dismiss runs right after.
     */
    private void overSpeedAlarm(Boolean set, Integer speed, Integer time, Integer mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().overSpeedAlarm(set, info.getPkId(), speed, time, mode);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = false;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = false;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Both outcomes clear modeVibreAlarm and return the spinner to the prompt, so the next enable
     * needs a fresh choice.
     */
    private void vibrationAlarm(Boolean set, Integer mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().vibrationAlarm(set, info.getPkId(), mode);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = false;
                modeVibreAlarm = null;
                spinnerType2.setSelection(0);
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = false;
                modeVibreAlarm = null;
                spinnerType2.setSelection(0);
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Distance comes first and the set flag second here, unlike the other alarm calls; disable
     * passes a null distance and mode.
     */
    private void movingAlarm(Integer radius, Boolean set, Integer mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().movingAlarm(radius, set, info.getPkId(), mode);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = false;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = false;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Both outcomes clear powerAlarmMode and reset the spinner. The delays stay in their fields
     * until initResponse clears edit1 and edit2 on a parsed reply.
     */
    private void powerOffAlarm(Boolean set, Integer time1, Integer time2, Integer mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().powerOffAlarm(set, info.getPkId(), time1, time2, mode);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                powerAlarmMode = null;
                spinnerType2.setSelection(0);
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
                powerAlarmMode = null;
                spinnerType2.setSelection(0);
            }
        });
    }

    /**
     * As with the vibration alert, the chosen mode is cleared whether or not the call succeeds.
     */
    private void lowBattry(Boolean set, Integer mode) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().lowBatteryAlarm(set, info.getPkId(), mode);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                modeLowBattry = null;
                spinnerType2.setSelection(0);
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
                modeLowBattry = null;
                spinnerType2.setSelection(0);
            }
        });
    }

    /**
     * Sends an arbitrary command string for the device. Both the custom-command form and the
     * balance query use it.
     */
    private void manual(String command) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().manualCommand(command, info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * The status queries show the loading text rather than the please-wait text and send only the
     * device id. The reply is shown by initResponse like a change request.
     */
    private void getOverSpeed() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.loading));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().getOverSpeed(info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = false;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = false;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Status query for the vibration alert; the reply goes through initResponse.
     */
    private void getVibration() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.loading));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().getVibration(info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = false;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = false;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Status query for the movement alert.
     */
    private void getDisplacement() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.loading));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().getDisplacement(info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = false;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = false;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Status query for the power-cut alert.
     */
    private void getPowerOff() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.loading));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().getPowerOff(info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Status query for the fuel-cut state, used by the check radio of that form.
     */
    private void getoilStatus() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.loading));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().getoilStatus(info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Status query for the low-battery alert.
     */
    private void getBatteryLow() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.loading));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().getBatteryLow(info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Fetches the stored emergency numbers. The reply's message appears in the popup, and no field
     * is filled from it.
     */
    private void getSosNumbers() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.loading));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().getSosNumbers(info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Fetches the stored main number, shown the same way through the popup message.
     */
    private void getCenterNumber() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.loading));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().getCenterNumber(info.getPkId());
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                isClick = true;
                initResponse(response);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                isClick = true;
                dismiss(true, t.getMessage());
            }
        });
    }

    /**
     * Shared reply handler: it parses the body into BaseResponse, clears the inputs and
     * checkboxes, shows the message in a popup and always ends with dismiss.
     */
    private void initResponse(Response<String> response) {
        try {
            // Gson returns null for a null body, such as a non-2xx reply, and the getMessage call
            // below then throws. That sends control to the catch, which picks a toast by status
            // code.
            BaseResponse baseResponse = new Gson().fromJson(response.body(), BaseResponse.class);
            edit1.setText("");
            edit2.setText("");
            edit3.setText("");
            radio1.setChecked(false);
            radio2.setChecked(false);
            radio3.setChecked(false);
            DialogHelper.MessagePopUp(getFragmentManager(), baseResponse.getMessage(), getActivity());

        } catch (Exception ex) {
            // Status 500 shows a fixed retry toast. Any other failure is passed to
            // Utility.parseErrorToast, and errors thrown there are only printed.
            if (response.code() == 500)
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.server_problem_try_again));
            else {
                try {
                    Utility.parseErrorToast(response, getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Runs after both the success and the error path, so isClick is always re-armed and the
        // loading dialog closed here.
        dismiss(false, "");
    }

    /**
     * Clearing isTransactionSafe makes the car-alarm callbacks skip their view work while paused.
     * The toolbar goes back to the device-list title.
     */
    @Override
    public void onPause() {
        isTransactionSafe = false;
        ((MainActivity) getActivity()).setTitleToolbar(getString(R.string.list_of_device));
        super.onPause();
    }

    /**
     * Allows car-alarm callbacks to update the views again and sets the toolbar title to the
     * control screen.
     */
    @Override
    public void onResume() {
        isTransactionSafe = true;
        ((MainActivity) getActivity()).setTitleToolbar(getString(R.string.control));
        super.onResume();
    }

    /**
     * Asks MainActivity to show its direct button again. The cast or call can fail when the host
     * is not a MainActivity, so errors are only printed.
     */
    @Override
    public void onDetach() {
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Values stored in alarm. The radio listeners switch on them to choose which rows a feature
     * shows for enable, disable and check.
     */
    public enum Alarm {
        EMERGENCYpHONE, ORGINALPHONE, ALARMSPEED, ALARMSLIP, ALARMMOVE, ALARMCUTELECTRICITY, ALARMBATRY, CONTROLOIL, GMT, CREDITSIMCARD, X3, ACCALARM, DOORALARM;
    }

    /**
     * Sends a car-alarm command with its own back-press handling. Unlike the other request methods
     * it calls no cancelRequest, and it sets isTransactionSafe so its reply can update the views.
     */
    private void x3Control(String command) {
        // Hides the counter and ends any hold, so a command sent from the pad or the timer leaves
        // no hold running.
        tv_counter.setVisibility(View.GONE);
        clickTrunk = false;
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        // A command abandoned with back does not silence this one.
        isTransactionSafe = true;
        // The listener goes on the shared popup only if one exists. On back, it drops the view
        // updates, closes the loading dialog, restores the menu image and cancels the running
        // call.
        if (DialogHelper.popupMessageDialogFragment != null)
            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onBackPress(boolean isBackPress) {
                    if (isBackPress) {
                        isTransactionSafe = false;
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        menu.setImageResource(R.drawable.menu);
                        // calX3 is read when back is pressed, so it refers to the call assigned
                        // below rather than an older one.
                        if (calX3.isExecuted())
                            calX3.cancel();
                    }
                }

                @Override
                public void onPause() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            });
        calX3 = ServiceHelperX3.getInstance().x3control(info.getPkId(), command);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // When the user went back or the fragment paused, the reply is dropped without
                // touching views; isClick is still re-armed after the block.
                if (isTransactionSafe) {
                    menu.setImageResource(R.drawable.menu);
                    loadingDialog.dismiss();
                    try {
                        // A 200 body must parse as JSON, and initResponse then shows its message.
                        // A non-JSON body throws JSONException and shows the retry popup.
                        if (response.code() == 200) {
                            loadingDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response.body());
                            initResponse(response);
                        } else if (response.code() == 204) {
                            Utility.parseErrorToast(response, getActivity());
                        } else
                            DialogHelper.MessagePopUp(getFragmentManager(), getString(R.string.appropriate_message_not_received_try_again), getActivity());
                    } catch (JSONException e) {
                        isClick = true;
                        e.printStackTrace();
                        DialogHelper.MessagePopUp(getFragmentManager(), getString(R.string.appropriate_message_not_received_try_again), getActivity());
                    }
                }
                isClick = true;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // isClick is re-armed before the checks, so even an abandoned or silent failure
                // frees the buttons.
                isClick = true;
                if (!"Socket closed".equals(t.getMessage()))
                    if (isTransactionSafe) {
                        menu.setImageResource(R.drawable.menu);
                        loadingDialog.dismiss();
                        Toaster.toast(getActivity(), getString(R.string.no_esponse_from_server_try_again));
                    }
            }
        });
    }

    /**
     * Sends an ACC command. Unlike x3Control, the callbacks always update the views, with no
     * isTransactionSafe check.
     */
    private void accAlarmControl(String command) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().accAlarm(info.getPkId(), command);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                isClick = true;
                menu.setImageResource(R.drawable.menu);
                loadingDialog.dismiss();
                try {
                    // On 200 the body must be JSON before initResponse shows it. Other codes
                    // except 204 only close the loading dialog.
                    if (response.code() == 200) {
                        loadingDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(response.body());
                        initResponse(response);
                    } else if (response.code() == 204) {
                        Utility.parseErrorToast(response, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isClick = true;
                // Failures with the "Socket closed" message leave the menu image and loading
                // dialog as they are; other failures reset both without a toast.
                if (!"Socket closed".equals(t.getMessage())) {
                    menu.setImageResource(R.drawable.menu);
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends a door command and handles replies the same way as accAlarmControl: 200 must be JSON,
     * 204 goes to parseErrorToast, and other codes only close the dialog.
     */
    private void doorAlarmControl(String command) {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), getActivity().getResources().getString(R.string.pls_wait));
        cancelRequest();
        calX3 = ServiceHelperX3.getInstance().doorAlarm(info.getPkId(), command);
        calX3.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                isClick = true;
                menu.setImageResource(R.drawable.menu);
                loadingDialog.dismiss();
                try {
                    if (response.code() == 200) {
                        loadingDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(response.body());
                        initResponse(response);
                    } else if (response.code() == 204) {
                        Utility.parseErrorToast(response, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isClick = true;
                if (!"Socket closed".equals(t.getMessage())) {
                    menu.setImageResource(R.drawable.menu);
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Scales the pad to 90% on both axes over two seconds and makes it visible. The pad radio uses
     * this to bring the pad in.
     */
    private void animationZoomIn() {
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(layout_menu, "scaleX", 0.9f);
        scaleDown.setDuration(2000);
        scaleDown.start();
        ObjectAnimator scaleDownY = ObjectAnimator
                .ofFloat(layout_menu, "scaleY", 0.9f);
        scaleDownY.setDuration(2000);
        scaleDownY.start();
        layout_menu.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the pad to 0.1% scale over 1.5 seconds. Its visibility is left unchanged, so the pad
     * becomes too small to see rather than being removed.
     */
    private void animationZoomOut() {
        ObjectAnimator scaleDown = ObjectAnimator
                .ofFloat(layout_menu, "scaleX", 0.001f);

        scaleDown.setDuration(1500);
        scaleDown.start();
        ObjectAnimator scaleDownY = ObjectAnimator
                .ofFloat(layout_menu, "scaleY", 0.001f);

        scaleDownY.setDuration(1500);
        scaleDownY.start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Device whose primary key is sent with every request. onCreateView reads it from the "item"
     * argument.
     */
    private DeviceInformation info;

    /**
     * Starts a three-second timer that ticks about once a second. Each tick raises countTime and
     * shows it, and the countTime < 4 guard stops the counter text above 3.
     */
    void startTimer() {
        cTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                countTime++;
                if (countTime < 4)
                    tv_counter.setText(String.valueOf(countTime));
            }

            // Forcing countTime to 3 stops a later release from showing the hint. The trunk
            // command is then sent only if no other request holds isClick.
            public void onFinish() {
                countTime = 3;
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

    /**
     * Stops the hold timer if one was started. A timer that has already finished is not affected.
     */
    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    /**
     * Does not cancel anything itself. It installs a back-press listener on the shared popup that
     * will later drop view updates, close the loading dialog and cancel calX3.
     */
    private void cancelRequest() {
        if (DialogHelper.popupMessageDialogFragment != null)
            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onBackPress(boolean isBackPress) {
                    // Clearing isTransactionSafe makes the x3Control callbacks skip their view
                    // work until onResume or the next x3Control sets it again.
                    if (isBackPress) {
                        isTransactionSafe = false;
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        if (calX3.isExecuted())
                            calX3.cancel();
                    }
                }

                @Override
                public void onPause() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }
            });
    }

    /**
     * Resets the active-fragment marker that onCreateView set to this class.
     */
    @Override
    public void onDestroyView() {
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
