/*
 * Builds a mobile top-up purchase screen where the user picks an operator, an amount, a bank and a
 * device whose stored phone number fills the number field. onCreateView fills amount lists for the
 * saved language, wires the operator radio buttons to swap the amount spinner, loads devices
 * locally and requests the bank list from the server behind a loader dialog that offers retry.
 * Spinner selection listeners write price, idBank and the phone field, and charge() later sends
 * these values. The buy button validates the number before calling charge(), which opens the
 * payment URL returned by the server in a browser.
 */
package com.project.xenotictracker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.BankListModel;
import com.project.xenotictracker.model.BuyModel;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeFragment extends Fragment {

    /**
     * Operator code sent to the server. It starts as "MTN" to match the radio button checked by
     * default in onCreateView, and each radio listener overwrites it with its own code.
     */
    private String operator="MTN";

    /**
     * Amount labels for the saved language, chosen in onCreateView. Every label starts with the
     * number followed by whitespace, and the price spinner listener depends on that to extract the
     * amount.
     */
    String[] irancellPrices;
    String[] hamrahavalPrices;
    String[] rightelPrices;
    /**
     * Numeric part of the selected amount label, e.g. "10000". The price spinner listener sets it,
     * and charge() parses it with Integer.valueOf.
     */
    private String price;
    private int userId;
    /**
     * Copied from the phone field only after the buy button's first two checks pass, then sent by
     * charge().
     */
    private String phoneNumber;
    /**
     * Parallel to phoneNumberList: index i in both comes from device i, so a device spinner
     * position selects that device's phone.
     */
    private String[] deviceNameList;
    private String[] phoneNumberList;
    /**
     * Host activity, either passed to the one-argument constructor or filled from getActivity() in
     * onCreateView.
     */
    Activity activity;
    /**
     * Loader dialog shown while the bank list loads. It also shows the failed state and the retry
     * action.
     */
    private DialogLoder dialogLoder;

    int pos;
    /**
     * Bank display names and server ids, built as parallel arrays by initBankList. idBank holds
     * the id at the selected bank spinner position.
     */
    private String [] bankList;
    private Integer[] idBankList;
    private int idBank;


    /**
     * No-argument constructor, which the framework uses when it recreates the fragment. In that
     * case activity is resolved in onCreateView.
     */
    public RechargeFragment() {
    }

    public RechargeFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * These point to the same arrays as irancellPrices and the other two after onCreateView
     * assigns them. The radio listeners pass them to initChargePriceList.
     */
    private String IRANCELL_CHARGE_PRICE[];

    private String HAMRAHAVAL_CHARGE_PRICE[];

    private String RIGHTEL_CHARGE_PRICE[];

    /**
     * Devices loaded by DeviceInformation.getAll; their names and phones fill the device spinner.
     */
    private List<DeviceInformation> deviceInformationList;
    private DeviceInformation information;

    RadioButton radio_irancell;
    RadioButton radio_hamrahaval;
    RadioButton radio_rightel;
    EditText et_phoneNumber;
    Spinner sp_price;
    Spinner sp_deviceName;
    Spinner sp_bank;
    Button btn_buy;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        // A fragment built with the no-argument constructor has no stored activity, so the host is
        // taken from getActivity().
        if (activity == null) {
            activity = getActivity();
        }
        // Records this class's name through PreferenceHandler; onDestroyView replaces it with
        // "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), RechargeFragment.class.getName());

        // Chooses the amount labels by saved language. All four languages offer six amounts for
        // the first and third operator and three for the second.
        if (PreferenceHandler.getDefaultLanguage(activity).equals("fa")) {
            irancellPrices = new String[]{"5000 تومان", "10000 تومان", "20000 تومان", "30000 تومان", "40000 تومان", "50000 تومان"};
            hamrahavalPrices = new String[]{"5000 تومان", "10000 تومان", "20000 تومان"};
            rightelPrices = new String[]{"5000 تومان", "10000 تومان", "20000 تومان", "30000 تومان", "40000 تومان", "50000 تومان"};
        }

        if (PreferenceHandler.getDefaultLanguage(activity).equals("en")) {
            irancellPrices = new String[]{"5000 Tomans", "10000 Tomans", "20000 Tomans", "30000 Tomans", "40000 Tomans", "50000 Tomans"};
            hamrahavalPrices = new String[]{"5000 Tomans", "10000 Tomans", "20000 Tomans"};
            rightelPrices = new String[]{"5000 Tomans", "10000 Tomans", "20000 Tomans", "30000 Tomans", "40000 Tomans", "50000 Tomans"};
        }

        if (PreferenceHandler.getDefaultLanguage(activity).equals("ar")) {
            irancellPrices = new String[]{"5000 تومان", "10000 تومان", "20000 تومان", "30000 تومان", "40000 تومان", "50000 تومان"};
            hamrahavalPrices = new String[]{"5000 تومان", "10000 تومان", "20000 تومان"};
            rightelPrices = new String[]{"5000 تومان", "10000 تومان", "20000 تومان", "30000 تومان", "40000 تومان", "50000 تومان"};
        }
        if (PreferenceHandler.getDefaultLanguage(activity).equals("zh")) {
            irancellPrices = new String[]{"5000 托曼", "10000 托曼", "20000 托曼", "30000 托曼", "40000 托曼", "50000 托曼"};
            hamrahavalPrices = new String[]{"5000 托曼", "10000 托曼", "20000 托曼"};
            rightelPrices = new String[]{"5000 托曼", "10000 托曼", "20000 托曼", "30000 托曼", "40000 托曼", "50000 托曼"};
        }


        IRANCELL_CHARGE_PRICE = irancellPrices;
        HAMRAHAVAL_CHARGE_PRICE = hamrahavalPrices;
        RIGHTEL_CHARGE_PRICE = rightelPrices;

        radio_irancell = (RadioButton) view.findViewById(R.id.radio_irancell);
        radio_hamrahaval = (RadioButton) view.findViewById(R.id.radio_hamrahaval);
        radio_rightel = (RadioButton) view.findViewById(R.id.radio_rightel);
        et_phoneNumber = (EditText) view.findViewById(R.id.et_phoneNumber);
        sp_price = (Spinner) view.findViewById(R.id.sp_price);
        sp_deviceName = (Spinner) view.findViewById(R.id.sp_deviceName);
        sp_bank = (Spinner) view.findViewById(R.id.sp_bank);
        btn_buy = (Button) view.findViewById(R.id.btn_buy);

        // The loader is shown before the bank request starts. Only a successful getBankList
        // response dismisses it.
        dialogLoder = new DialogLoder((getContext()));
        dialogLoder.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialogLoder.show();

        deviceInformationList = DeviceInformation.getAll(getActivity());

        // Requires the host to be MainActivity, otherwise the cast throws. The user's id read here
        // is sent with every charge request.
        userId = ((MainActivity) getActivity()).user.getPkId();

        initPhoneNumberList(deviceInformationList);

        // Checked before any listener is attached, so no callback fires. That is why the first
        // amount list is loaded explicitly on the next line.
        radio_irancell.setChecked(true);
        initChargePriceList(IRANCELL_CHARGE_PRICE);

        // The three buttons are kept exclusive here by hand. Checking one clears the other two,
        // whose listeners then see isChecked false and do nothing. The operator code and its
        // amount list are always set together.
        radio_irancell.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_hamrahaval.setChecked(false);
                    radio_rightel.setChecked(false);
                    operator = "MTN";
                    initChargePriceList(IRANCELL_CHARGE_PRICE);
                }
            }
        });

        radio_hamrahaval.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_rightel.setChecked(false);
                    radio_irancell.setChecked(false);
                    operator = "MCI";
                    initChargePriceList(HAMRAHAVAL_CHARGE_PRICE);
                }
            }
        });

        radio_rightel.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_hamrahaval.setChecked(false);
                    radio_irancell.setChecked(false);
                    operator = "RTL";
                    initChargePriceList(RIGHTEL_CHARGE_PRICE);
                }
            }
        });

        // Starts the asynchronous bank request; the bank spinner stays empty until it succeeds.
        getBankList();


        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("btn_buy", "************");

                // Checks run in this order: at least 11 characters, a "09" prefix, an operator
                // code, then GeneralHelper.isValidMobilePattern with 0. Each failure shows its own
                // toast, and only full success calls charge(). The length check also keeps
                // substring(0, 2) in range. Example: "09121111111" has 11 characters and starts
                // with "09".
                if (!et_phoneNumber.getText().equals("") && et_phoneNumber.getText().length() >= 11) {
                    if (et_phoneNumber.getText().toString().substring(0, 2).equals("09")) {
                        phoneNumber = et_phoneNumber.getText().toString();
                        if (!operator.isEmpty()) {
                            if (GeneralHelper.isValidMobilePattern(et_phoneNumber.getText().toString(), 0)) {
                                charge();
                            } else {
                                Toaster.toast(getActivity(),
                                        getActivity().getResources().getString(R.string.sim_card_number_not_valid) + "\n " +
                                                getActivity().getResources().getString(R.string.example) +
                                                "09121111111"
                                );
                            }
                        } else {
                            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.select_type_operator));
                        }
                    } else {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.phone_number_not_valid));
                    }
                } else {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.device_phone_number));
                }
            }
        });

        return view;
    }


    /**
     * Requests the bank list as a JSON string and parses it with Gson. On success it dismisses the
     * loader and fills the bank spinner. A non-200 code, any exception while parsing or filling,
     * or a network failure puts the loader into its failed state. Its tryAgain resets it with
     * setTry and calls getBankList again, so the user can retry as often as needed. close and
     * error do nothing.
     */
    private void getBankList() {
        ServiceHelper.getInstance().getRenewsBank()
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        try {
                            if (response.code()== 200){
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass captures the generic type
                                // List<BankListModel>, which a plain class literal cannot express.
                                Type type = new TypeToken<List<BankListModel>>(){}.getType();
                                List<BankListModel> bankListModelList = gson.fromJson(response.body(), type);

                                // The loader is dismissed before initBankList runs. An exception
                                // from initBankList, such as a bank id without a name resource, is
                                // handled by the catch below.
                                dialogLoder.dismiss();
                                initBankList(bankListModelList);
                            }else {
                                dialogLoder.setFaild();
                                dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                                    @Override
                                    public void tryAgain() {
                                        dialogLoder.setTry();
                                        getBankList();
                                    }

                                    @Override
                                    public void close() {

                                    }

                                    @Override
                                    public void error() {

                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            dialogLoder.setFaild();
                            dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                                @Override
                                public void tryAgain() {
                                    dialogLoder.setTry();
                                    getBankList();
                                }

                                @Override
                                public void close() {

                                }

                                @Override
                                public void error() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        dialogLoder.setFaild();
                        dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                            @Override
                            public void tryAgain() {
                                dialogLoder.setTry();
                                getBankList();
                            }

                            @Override
                            public void close() {

                            }

                            @Override
                            public void error() {

                            }
                        });
                    }
                });
    }

    /**
     * Sends the user id, amount, operator code, phone and bank id. Example: price "20000" becomes
     * the integer 20000. On 200 the body is parsed as BuyModel and its URL opened with
     * ACTION_VIEW. On 400 the response goes to Utility.parseErrorToast. On 403 the error JSON is
     * shown. Other codes produce no message. Exceptions are only printed.
     */
    private void charge() {

        ServiceHelper.getInstance().reChargeDevice(
                userId,
                Integer.valueOf(price),
                operator,
                phoneNumber,
                idBank)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        try {
                            Log.e("charge", response.code()+ " ");
                            if (response.code() == 200) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<BuyModel>(){}.getType();
                                BuyModel model = gson.fromJson(response.body(), type);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getUrl()));
                                getActivity().startActivity(intent);

                            } else if (response.code() == 400) {

                                Utility.parseErrorToast(response, getActivity());

                            } else if (response.code() == 403) {

                                try {
                                    // The error body is read once and parsed as JSON. The whole
                                    // object is toasted and its status and message logged. A
                                    // missing key makes getString throw JSONException, which is
                                    // caught here. The HTTP reason phrase is toasted either way.
                                    JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                    Toaster.toast(getActivity(), jsonObject.toString());
                                    Log.e("Charge", " " + jsonObject.getString("status")
                                            + " " + jsonObject.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Toaster.toast(getActivity(), response.message());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The fragment may already be detached when the callback arrives, so the
                        // toast is shown only while an activity is attached.
                        if (getActivity() != null)
                            Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.failed_operation_please_try_again));
                    }
                });
    }


    /**
     * Each bank's name comes from a string resource keyed by its id: id 3 looks up "b_3".
     * getIdentifier returns 0 when no such resource exists, and getString(0) then throws.
     */
    private void initBankList(List<BankListModel> bankListModelList) {

        bankList = new String[bankListModelList.size()];
        idBankList = new Integer[bankListModelList.size()];
        for (int i=0 ; i<bankListModelList.size() ; i++){

            idBankList[i] = bankListModelList.get(i).getId();

            int idString = getResources().getIdentifier(String.format("b_%s", bankListModelList.get(i).getId()),"string", getActivity().getPackageName());
            String bankString = getResources().getString(idString);
            bankList[i] = bankString;
        }

        // Rows are right-to-left for "fa" and "ar" and left-to-right otherwise. The language is
        // read again each time a row is drawn.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, bankList) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        sp_bank.setAdapter(adapter);

        sp_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Until a selection arrives, idBank keeps its int default of 0.
                idBank = idBankList[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Called on every operator change. Setting a new adapter resets the selection, so price
     * follows the new list.
     */
    private void initChargePriceList(String[] listPrice) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn,
                listPrice) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        sp_price.setAdapter(adapter);

        sp_price.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                pos = position;
                // Example: "20000 Tomans" splits on whitespace into ["20000", "Tomans"], so price
                // becomes "20000". The Persian, Arabic and Chinese labels split the same way.
                price = (String) sp_price.getSelectedItem();
                // keep only the numeric amount before the currency label
                String[] arr = price.split("\\s+");
                price = arr[0];
                Log.e("price" , price + " ");

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Fills parallel name and phone arrays, one slot per device, then shows the names in the
     * device spinner.
     */
    private void initPhoneNumberList(final List<DeviceInformation> deviceInformationList) {

        deviceNameList = new String[deviceInformationList.size()];
        phoneNumberList = new String[deviceInformationList.size()];

        for (int i = 0; i < deviceInformationList.size(); i++) {

            deviceNameList[i] = deviceInformationList.get(i).getDeviceName();

            // A device with a null or empty phone gets "1". Picking it writes "1" into the field,
            // which fails the buy button's 11-character check.
            if (deviceInformationList.get(i).getDevicePhone() != null &&
                    !deviceInformationList.get(i).getDevicePhone().equals("")) {

                phoneNumberList[i] = deviceInformationList.get(i).getDevicePhone();
            } else {
                phoneNumberList[i] = "1";
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn,
                deviceNameList) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        sp_deviceName.setAdapter(adapter);

        sp_deviceName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Replaces whatever the user typed with the chosen device's phone.
                et_phoneNumber.setText(String.valueOf(phoneNumberList[position]));
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // The active-fragment marker is set back to "first" before the view is torn down.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
}
