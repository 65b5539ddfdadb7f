/*
 * Builds a form that either registers a new tracking device or edits an existing one, depending on
 * whether a DeviceInformation arrives under the "info" argument. onCreateView wires the inputs,
 * fills them from that record when present, and validates them on submit. The checked text is
 * copied into fields that addDevice or editDevice then send through ServiceHelper. On a 200 reply
 * the local device store is updated and MainActivity is restarted as a fresh task, while other
 * replies become toasts. The oneClick flag is shared by the submit handler and both callbacks, so
 * only one request runs at a time.
 */
package com.project.xenotictracker.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.gson.Gson;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.AddNewDevice;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.DeviceInfoResponse;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDeviceFragment extends Fragment {
    private String TAG = getClass().getName();

    ScrollView parent;
    EditText nameDevice, simCart, pelak, imei, nameOwner, mobileNumber, phoneNumber;
    TextView spinnerColor;
    Button submit;
    Spinner spinnerType;

    /**
     * Values captured from the form on a valid submit. type comes from the spinner listener, and
     * color comes from the picker or the edited record. pelakNo, phoneNo and owner start empty, so
     * blank optional fields are sent as empty strings. mobileNo starts null and stays null until a
     * non-empty mobile number is entered.
     */
    private String nameDev, simCartNo, imeiText, type, color, pelakNo = "", phoneNo = "", owner = "", mobileNo;
    /**
     * information is the record being edited and is null in add mode; dIFormation holds the
     * rebuilt copy stored after a successful edit.
     */
    private DeviceInformation information, dIFormation;
    private DialogFragment loaderDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the delayed submit work runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Guard against duplicate requests: it is cleared just before addDevice or editDevice starts,
     * and set back to true at the end of every response or failure callback.
     */
    private boolean oneClick = true;
    /**
     * When true, onCreateView turns the inflated view around the Y axis by an integer taken from
     * resources.
     */
    private boolean rotation = false;
    private int countryNumber = 0;

    public AddDeviceFragment(boolean rotation) {
        this.rotation = rotation;
    }

    public AddDeviceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device, container, false);
        if (rotation) {
            Log.e("rotation", "*************");
            view.setRotationY(getActivity().getResources().getInteger(R.integer.locale_mirror_flip3));
        }

        nameDevice = view.findViewById(R.id.nameDevice);
        // For any saved language other than fa and ar, the name field is forced left-to-right and
        // given the Aleo font from assets; for those two languages it is forced right-to-left. The
        // same rule is repeated for the SIM field below.
        if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            nameDevice.setTextDirection(View.TEXT_DIRECTION_LTR);
            nameDevice.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/Aleo-Regular.otf"));
        } else {
            nameDevice.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        spinnerType = view.findViewById(R.id.spinnerType);
        spinnerColor = view.findViewById(R.id.spinnerColor);
        simCart = view.findViewById(R.id.simCart);
        if (!PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") && !PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            simCart.setTextDirection(View.TEXT_DIRECTION_LTR);
            simCart.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/Aleo-Regular.otf"));
        } else {
            simCart.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        pelak = view.findViewById(R.id.pelak);
        imei = view.findViewById(R.id.imei);
        nameOwner = view.findViewById(R.id.nameOwner);
        mobileNumber = view.findViewById(R.id.mobileNumber);
        phoneNumber = view.findViewById(R.id.phoneNumber);
        submit = view.findViewById(R.id.submit);
        parent = view.findViewById(R.id.parent);


        // Edit mode is signalled only by a serializable DeviceInformation stored under "info".
        // Without it, information stays null and submit registers a new device.
        if (getArguments() != null) {
            information = (DeviceInformation) getArguments().getSerializable("info");
        }


        spinnerColor.setOnClickListener(view1 -> showColorPickerDialog());

        // Touching the type spinner hides the soft keyboard opened from the name field. Returning
        // false lets the spinner still handle the touch and open its dropdown.
        spinnerType.setOnTouchListener((view1, motionEvent) -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameDevice.getWindowToken(), 0);
            return false;
        });

        // Row order matters: these positions must match both the switch in onItemSelected and the
        // switch that preselects a saved type further down.
        String[] names = {
                getActivity().getResources().getString(R.string.devic_type),
                getActivity().getResources().getString(R.string.car),
                getActivity().getResources().getString(R.string.bus),
                getActivity().getResources().getString(R.string.motor),
                getActivity().getResources().getString(R.string.taxi),
                getActivity().getResources().getString(R.string.truck),
                getActivity().getResources().getString(R.string.etc),
        };
        ArrayAdapter adapterCat = new ArrayAdapter(getActivity(), R.layout.row_spn, names);
        adapterCat.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType.setAdapter(adapterCat);

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the chosen row to the type string sent to the server, e.g. row 4 gives
                // "taxi". Row 0 is the prompt entry and leaves type as it was, so with no other
                // row chosen type stays null and submit stops at the specify-type toast.
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        type = "car";
                        break;
                    case 2:
                        type = "bus";
                        break;
                    case 3:
                        type = "motor";
                        break;
                    case 4:
                        type = "taxi";
                        break;
                    case 5:
                        type = "truck";
                        break;
                    case 6:
                        type = "other";
                        Log.e("type", type);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if (information != null) {

            if (!TextUtils.isEmpty(information.getDeviceName()))
                nameDevice.setText(information.getDeviceName());
            if (!TextUtils.isEmpty(information.getCarPelak()))
                pelak.setText(information.getCarPelak());
            if (!TextUtils.isEmpty(information.getDevicePhone()))
                simCart.setText(information.getDevicePhone());
            if (!TextUtils.isEmpty(information.getCarOwnerPhone()))
                phoneNumber.setText(information.getCarOwnerPhone());
            if (!TextUtils.isEmpty(information.getCarOwnerCellPhone()))
                mobileNumber.setText(information.getCarOwnerCellPhone());
            if (!TextUtils.isEmpty(information.getDeviceImei()))
                imei.setText(information.getDeviceImei());


            // Reverse of the mapping above: a saved "truck" selects row 5, and the spinner's
            // listener then reports that row and sets type to "truck". An unrecognised string
            // leaves the prompt row selected.
            if (!TextUtils.isEmpty(information.getDeviceType())) {
                switch (information.getDeviceType()) {
                    case "other":
                        spinnerType.setSelection(6);
                        break;
                    case "car":
                        spinnerType.setSelection(1);
                        break;
                    case "bus":
                        spinnerType.setSelection(2);
                        break;
                    case "motor":
                        spinnerType.setSelection(3);
                        break;
                    case "taxi":
                        spinnerType.setSelection(4);
                        break;
                    case "truck":
                        spinnerType.setSelection(5);
                        break;
                }
            }
            // Setting color here lets submit pass its color check without reopening the picker.
            // Stored colors may lack a leading #, because the picker saves hex without one, so it
            // is added before Color.parseColor. For example, "ff2196f3" becomes "#ff2196f3", which
            // is read as ARGB.
            if (!TextUtils.isEmpty(information.getColor())) {
                color = information.getColor();
                if (color.substring(0, 1).equals("#"))
                    changeBg(Color.parseColor(color));
                else
                    changeBg(Color.parseColor("#" + color));
            }

            if (!TextUtils.isEmpty(information.getCarOwner()))
                nameOwner.setText(information.getCarOwner());

            // The IMEI cannot be changed in edit mode, and editDevice does not send it to the
            // server.
            imei.setEnabled(false);
        }


        // Required fields are checked in order: name, SIM number, IMEI. The first empty one shows
        // its own toast and stops the submit. The four optional fields are copied only when
        // non-empty. Type and color are checked last because they come from the spinner and picker
        // rather than text fields.
        submit.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(nameDevice.getText().toString())) {
                nameDev = nameDevice.getText().toString();
                if (!TextUtils.isEmpty(simCart.getText().toString())) {
                    simCartNo = simCart.getText().toString();
                    if (!TextUtils.isEmpty(imei.getText().toString())) {
                        imeiText = imei.getText().toString();
                        if (!TextUtils.isEmpty(phoneNumber.getText().toString()))
                            phoneNo = phoneNumber.getText().toString();
                        if (!TextUtils.isEmpty(nameOwner.getText().toString()))
                            owner = nameOwner.getText().toString();
                        if (!TextUtils.isEmpty(pelak.getText().toString()))
                            pelakNo = pelak.getText().toString();
                        if (!TextUtils.isEmpty(mobileNumber.getText().toString()))
                            mobileNo = mobileNumber.getText().toString();

                        if (TextUtils.isEmpty(type)) {
                            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.specify_device_type));
                        } else if (TextUtils.isEmpty(color)) {
                            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.specify_color));
                        } else {

                            // The request starts 200 ms later through the handler. Connectivity is
                            // checked at that moment, and oneClick is cleared before the call so
                            // further taps are ignored until a callback resets it.
                            handler.postDelayed(() -> {
                                if (information == null) {
                                    if (GeneralHelper.isOnline(getContext())) {
                                        if (oneClick) {
                                            oneClick = false;
                                            addDevice();
                                        }
                                    } else
                                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                                } else {
                                    if (GeneralHelper.isOnline(getContext())) {
                                        if (oneClick) {
                                            oneClick = false;
                                            editDevice();
                                        }
                                    } else
                                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                                }
                            }, 200);
                        }

                    } else
                        Toaster.toast(getActivity(),
                                getActivity().getResources().getString(R.string.enter_imei_number_inside_device));
                } else
                    Toaster.toast(getActivity(),
                            getActivity().getResources().getString(R.string.enter_sim_card_number_inside_device));
            } else
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.enter_device_name));
        });
        return view;
    }

    /**
     * Shows a loading dialog, then sends the collected fields along with the signed-in user's id
     * from MainActivity. A 200 body is parsed as JSON into DeviceInfoResponse and copied into a
     * DeviceInformation stored locally. The loader is dismissed on every path through onResponse,
     * including exceptions.
     */
    private void addDevice() {
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(),
                getActivity().getResources().getString(R.string.pls_wait));

        // The cast requires the host activity to be MainActivity with its user already set.
        int userId = ((MainActivity) getActivity()).user.getPkId();
        Call<String> call = ServiceHelper.getInstance().addDevice(userId, nameDev, type, imeiText, simCartNo, color, pelakNo, owner, phoneNo, mobileNo);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        DeviceInfoResponse deviceInfoResponse = gson.fromJson(response.body(), DeviceInfoResponse.class);
                        // Every field the server returns is copied across. The location slot gets
                        // 0 and two fixed latitude/longitude strings, the five following text
                        // fields are empty, and the last argument is true.
                        DeviceInformation deviceInformation = new DeviceInformation(deviceInfoResponse.getId(),
                                deviceInfoResponse.getUserId(),
                                deviceInfoResponse.getDeviceName(),
                                deviceInfoResponse.getDeviceModel(),
                                deviceInfoResponse.getDeviceType(),
                                deviceInfoResponse.getDeviceImei(),
                                deviceInfoResponse.getDevicePhone(),
                                deviceInfoResponse.getCarPelak(),
                                deviceInfoResponse.getCarOwner(),
                                deviceInfoResponse.getCarOwnerPhone(),
                                deviceInfoResponse.getCarOwnerCellPhone(),
                                deviceInfoResponse.getColor(),
                                deviceInfoResponse.getExpireDate(),
                                deviceInfoResponse.getDeviceIp(),
                                deviceInfoResponse.getDevicePort(),
                                deviceInfoResponse.getIsConnected(),
                                0,
                                "32.4279",
                                "53.6880",
                                deviceInfoResponse.getExpire(),
                                "", "", "", "", "",
                                true);
                        DeviceInformation.insert(getActivity(), deviceInformation);

                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.device_successfully_registered));
                        // NEW_TASK with CLEAR_TASK discards the current back stack and opens a new
                        // MainActivity. The sticky AddNewDevice event is kept by EventBus after
                        // posting, so a subscriber that registers after this point still receives
                        // it.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        EventBus.getDefault().postSticky(new AddNewDevice(true));
                    } else if (response.code() == 404) {
                        Utility.parseErrorToast(response, getActivity());
                    } else if (response.code() == 406) {
                        Utility.parseErrorToast(response, getActivity());
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, getActivity());
                    } else
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    loaderDialog.dismiss();

                } catch (Exception e) {
                    loaderDialog.dismiss();
                    e.printStackTrace();
                }
                // This reset sits outside the try, so a thrown exception cannot leave submits
                // blocked.
                oneClick = true;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The offline toast appears only if the device is offline when the failure
                // arrives; other failures just close the loader.
                try {
                    if (!GeneralHelper.isOnline(getContext()))
                        Toaster.toast(getContext(), getActivity().getResources().getString(R.string.error_failur_retrofit));
                    loaderDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                oneClick = true;
            }
        });

    }

    /**
     * Sends the edited fields keyed by the record's pkId, without the IMEI. On 200 the local row
     * with that pkId is removed and replaced by a copy that keeps the old record's server,
     * connection and location fields and takes the new form values. Both edit flags in
     * PreferenceHandler are then set before MainActivity restarts.
     */
    private void editDevice() {
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(),
                getActivity().getResources().getString(R.string.pls_wait));

        Call<String> call = ServiceHelper.getInstance().editDevice(information.getPkId(), nameDev, type, simCartNo, color, pelakNo, owner, phoneNo, mobileNo);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        DeviceInformation.clearWithPk(getActivity(), information.getPkId());
                        dIFormation = new DeviceInformation(Integer.valueOf(information.getPkId()),
                                information.getUserId(), nameDev, information.getDeviceModel(), type, imeiText, simCartNo, pelakNo, owner, phoneNo, mobileNo, color, information.getExpireDate(),
                                information.getDeviceIp(), information.getDevicePort(),
                                information.getIsConnected(),
                                information.getLocationId(),
                                information.getLat(),
                                information.getLng(),
                                information.getExpire(),
                                information.getSpeed(),
                                information.getDateUpdate(),
                                information.getGps(),
                                information.getAcc(),
                                information.getTimeOffline(),
                                information.getInFreeSupport());
                        DeviceInformation.insert(getActivity(), dIFormation);
                        PreferenceHandler.setEditDevice(getActivity(), true);
                        PreferenceHandler.setEditDeviceShowList(getActivity(), true);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (response.code() == 400) {
                        Utility.parseErrorToast(response, getActivity());
                    } else if (response.code() == 502) {
                        Utility.parseErrorToast(response, getActivity());
                    } else
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));

                    loaderDialog.dismiss();
                } catch (Exception e) {
                    loaderDialog.dismiss();
                    e.printStackTrace();
                }

                oneClick = true;

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Unlike addDevice, failure shows no toast here: the loader closes and submits are
                // re-enabled.
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oneClick = true;
            }
        });

    }

    /**
     * The picker starts from the app's blue and has no alpha slider. The per-tap listener and the
     * back button do nothing, so color and the background change only when the positive button is
     * pressed.
     */
    private void showColorPickerDialog() {
        ColorPickerDialogBuilder
                .with(getActivity())
                .setTitle(R.string.color_selection)
                .initialColor(getActivity().getResources().getColor(R.color.blue_app))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .showAlphaSlider(false)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton(getActivity().getResources().getString(R.string.selection), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Integer.toHexString drops the #, giving eight hex digits for an opaque
                        // color, e.g. 0xFF2196F3 becomes "ff2196f3". onCreateView adds the # back
                        // when loading a saved color.
                        color = Integer.toHexString(selectedColor);
                        changeBg(selectedColor);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    private void changeBg(int selectedColor) {
        // The field background is tinted with MULTIPLY, which multiplies each channel by the
        // chosen color. White areas take the color exactly, and darker areas come out darker.
        Drawable d = getActivity().getResources().getDrawable(R.drawable.login_text_background);
        d.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
        spinnerColor.setBackgroundDrawable(d);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Shows MainActivity's direct button again when this screen is detached. Any exception is
        // caught, such as from a host that is not a MainActivity.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Replaces all input filters on the SIM field with a single length limit, then clears the
     * field and, in edit mode, refills it with the saved device phone. The filter also applies to
     * setText, so a limit of 10 cuts an 11-digit saved number to its first 10 digits.
     */
    private void limitPhoneNumber(int maxLength) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        simCart.setFilters(FilterArray);
        simCart.setText("");
        if (information != null && !TextUtils.isEmpty(information.getDevicePhone())) {
            simCart.setText(information.getDevicePhone());
        }
    }
}
