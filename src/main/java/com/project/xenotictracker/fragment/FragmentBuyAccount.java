/*
 * Lets the user pick one of their stored devices, a bank and a renewal price, then either opens
 * the buy dialog or asks the service for an emergency renewal. onCreateView fills the device
 * spinner from locally stored DeviceInformation, disables every control, shows a loader and
 * requests the bank list. Choosing a device requests that device's prices, and setView fills the
 * price spinner. Spinner listeners write the shared selection fields (deviceId, bankId, time, tax,
 * payPrice, timeName) that the send and renew buttons read. The two load flags decide when the
 * loader may close, and each failed request switches the loader to a failed state with a retry
 * action.
 */
package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.SendDate;
import com.project.xenotictracker.helper.GeneralHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.BankListModel;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.RenewPrice;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentBuyAccount extends Fragment {
    /**
     * Replaced in onCreateView by the devices read through DeviceInformation.getAll; device i here
     * becomes row i + 1 of the device spinner.
     */
    private List<DeviceInformation> devicesInfo = new ArrayList<>();
    /**
     * Maps a device name to its pkId. Two devices with the same name share one key, so the later
     * device's id wins for both spinner rows.
     */
    private HashMap<String, Integer> hashmapDevice = new HashMap<>();
    /**
     * Maps a device name to its IMEI, keyed the same way as hashmapDevice.
     */
    private HashMap<String, String> hashmapDeviceCode = new HashMap<>();
    private Spinner SpBank;
    private Spinner SpDevice;
    private Spinner SpPriceName;
    /**
     * Device spinner labels: index 0 holds the prompt text and index i + 1 the name of devicesInfo
     * entry i.
     */
    private String[] typeDevice;
    private Button btnSend;
    private String[] bankList;
    /**
     * Runs parallel to bankList: position p of the bank spinner has service id idBankList[p].
     */
    private Integer[] idBankList;
    private int bankId;
    /**
     * Null means no real device is chosen; both buttons test this before reading any other
     * selection field.
     */
    private Integer deviceId;
    private String deviceIMei;
    private String deviceName;
    /**
     * Starts empty and is set only when the selected price row has time "1_year"; it is passed to
     * the buy dialog.
     */
    private String timeName = "";
    /**
     * Shown in onCreateView and shared by both list requests: either request can dismiss it or
     * switch it to the failed state.
     */
    private DialogLoder dialogLoder;
    /**
     * priceIdList, nameList, timeList and nameListCopy are rebuilt together in setView, so index i
     * of each describes the same price row.
     */
    private Integer[] priceIdList;
    private String[] nameList;
    private String[] timeList;
    private String[] nameListCopy;
    private DialogFragment loadingDialog;
    /**
     * Holds the id of the selected price row. It defaults to 0, so the send button's time >= 0
     * test passes even before a price row reports a selection.
     */
    private int time;
    private Button btnRenew;
    private Integer payPrice;
    private int tax;
    /**
     * Parallel to typeDevice; index 0, the prompt row, is never filled and stays null.
     */
    private Boolean[] isExpireArrya;
    private Boolean isExpire = false;
    /**
     * Set to true by a successful bank list response; getRenewPrice reads it to decide whether to
     * close the loader.
     */
    private Boolean isLoadBankList = false;
    /**
     * Set to true after setView has built the price spinner; reset to false on any price request
     * failure.
     */
    private Boolean isLoadPriceList = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_acc, container, false);
        // Records ControlFragment's class name as the active fragment; onDestroyView sets the
        // marker back to "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), ControlFragment.class.getName());
        SpBank = view.findViewById(R.id.sp_bank_list);
        SpDevice = view.findViewById(R.id.spinnerDevice);
        SpPriceName = view.findViewById(R.id.sp_namePrice);
        btnSend = view.findViewById(R.id.send);
        btnRenew = view.findViewById(R.id.btn_renew);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded;
        // onDetach unregisters it.
        if (!EventBus.getDefault ().isRegistered (this)) {

            EventBus.getDefault ().register (this);

        }
        // All inputs stay disabled until getBankList gets an HTTP response, which enables them
        // again whether or not that response was a 200.
        SpBank.setEnabled (false);
        SpDevice.setEnabled (false);
        btnSend.setEnabled (false);
        btnRenew.setEnabled (false);
        SpPriceName.setEnabled (false);
        // Example: two stored devices named A and B give typeDevice = [prompt, A, B] and
        // isExpireArrya = [null, A's expire flag, B's expire flag].
        devicesInfo = DeviceInformation.getAll(getActivity());
        typeDevice = new String[devicesInfo.size() + 1];
        isExpireArrya = new Boolean[devicesInfo.size() + 1];
        typeDevice[0] = getActivity().getResources().getString(R.string.select_the_device);
        for (int i = 0; i < devicesInfo.size(); i++) {
            isExpireArrya[i+1] = devicesInfo.get(i).getExpire();
            typeDevice[(i + 1)] = devicesInfo.get(i).getDeviceName();
            hashmapDevice.put(devicesInfo.get(i).getDeviceName(), devicesInfo.get(i).getPkId());
            hashmapDeviceCode.put(devicesInfo.get(i).getDeviceName(), devicesInfo.get(i).getDeviceImei());
        }
        // Each row's text runs right to left when the saved language is "fa" or "ar" and left to
        // right otherwise, for both the closed spinner and its drop-down.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, typeDevice){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage (getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage (getActivity()).equals("ar")){
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }else{
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (PreferenceHandler.getDefaultLanguage (getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage (getActivity()).equals("ar")){
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }else{
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        // Drop down layout style
        spinnerArrayAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);

        // attaching data adapter to spinner
        SpDevice.setAdapter(spinnerArrayAdapter);
        SpDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes typeDevice directly because the adapter was built from that
                // same array.
                String selectedItemText = typeDevice[position];
                isExpire = isExpireArrya[position];
                // Position 0 is the prompt, so it clears deviceId. Every real selection requests
                // prices again, so the price spinner always belongs to the current device.
                if (hashmapDevice.get(selectedItemText) != null && position > 0) {
                    deviceId = hashmapDevice.get(selectedItemText);
                    deviceIMei = hashmapDeviceCode.get(selectedItemText);
                    deviceName = selectedItemText;
                    getRenewPrice(deviceId);
                } else {
                    deviceId = null;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The send button needs a device, then resolves the bank name from the string resource
        // "b_" + bankId (bankId 3 reads "b_3"). Every bank id the service returns therefore needs
        // a matching string resource.
        btnSend.setOnClickListener(v -> {
            if (deviceId == null) {
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.please_specify_the_device));
            } else {
                if (time >= 0) {
                    int id = getResources().getIdentifier(String.format("b_%s", bankId), "string", getActivity().getPackageName());
                    String bankName = getResources().getString(id);
                    DialogHelper.showBuyAccountDialog(getActivity().getSupportFragmentManager(), getActivity().getApplicationContext(),
                            time, deviceId, bankId, bankName, deviceName, timeName, tax, payPrice, deviceIMei);
                } else {
                    Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.pleas_complete_all_items));
                }

            }
        });
        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Emergency renewal is requested only when a real device is selected and its stored expire
        // flag is true; otherwise a toast explains why not.
        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceId == null) {
                    Toaster.toast (getActivity (), getActivity ().getResources ().getString (R.string.please_specify_the_device));
                }
                else {

                    if (!isExpire) {
                        Toaster.toast (getActivity (), getActivity ().getResources ().getString (R.string.device_cannot_renewed_emergency));
                    } else {
                        emergencyRenew();
                    }

                }
            }
        });
        // The loader is shown before the first request so the disabled form is covered until the
        // bank list arrives.
        dialogLoder = new DialogLoder(getContext());
        dialogLoder.getWindow().setBackgroundDrawableResource(R.color.transparent);
        (dialogLoder).show();
        // Only the bank list is requested here; prices wait until a device is chosen in the device
        // spinner.
        getBankList();
        return view;
    }

    /**
     * Ends the EventBus subscription and asks the host to show its direct button. Any exception
     * from the MainActivity cast or call is printed instead of thrown.
     */
    @Override
    public void onDetach() {
        // unregister the EventBus
        EventBus.getDefault ().unregister (this);

        try {
            ((MainActivity)getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Fetches the price list for one device as a JSON string and parses it with Gson into
     * RenewPrice objects for setView. A 200 with a usable list closes the loader only if the bank
     * list has already loaded. A non-200 code, a parse or setView exception, or a network failure
     * sets the loader to failed, and its retry action requests both the prices and the bank list
     * again.
     */
    private void getRenewPrice(Integer deviceId) {
        ServiceHelper.getInstance().getRenewPrices(deviceId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        Gson gson = new Gson();
                        Type userType = new TypeToken<List<RenewPrice>>() {}.getType();
                        List<RenewPrice> renewPriceModel = gson.fromJson(response.body(), userType);
                        Log.e("TAG", "fromJson: " + renewPriceModel);
                        setView(renewPriceModel);
                        // Set only after setView returns, so an empty or unparseable list reaches
                        // the catch block with the flag still false.
                        isLoadPriceList = true;
                        if (isLoadBankList)
                            dialogLoder.dismiss();
                    } else {
                        isLoadPriceList = false;
                        dialogLoder.setFaild();
                        dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                            @Override
                            public void tryAgain() {
                                dialogLoder.setTry();
                                // The retry reuses the deviceId parameter captured by this call,
                                // not whatever device is selected when the user taps retry.
                                getRenewPrice(deviceId);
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
                } catch (Exception e) {
                    isLoadPriceList = false;
                    e.printStackTrace();
                    dialogLoder.setFaild();
                    dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                        @Override
                        public void tryAgain() {
                            dialogLoder.setTry();
                            getRenewPrice(deviceId);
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
                isLoadPriceList = false;
                dialogLoder.setFaild();
                dialogLoder.setOnLoderListener(new DialogLoder.onLoderListener() {
                    @Override
                    public void tryAgain() {
                        dialogLoder.setTry();
                        getRenewPrice(deviceId);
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
     * Posts an emergency renewal for the current deviceId behind a loading dialog. The dialog is
     * dismissed on a response and on a network failure, and the outcome is shown as a toast.
     */
    private void emergencyRenew() {
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().emergencyRenew(deviceId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The dialog is dismissed before the status is read. Any exception from here
                    // on, such as a missing activity after the fragment is gone, is only printed.
                    loadingDialog.dismiss();
                    // 403 shows the once-a-year message, 200 the success message and any other
                    // status code the failure message.
                    if (response.code() == 403) {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.emergency_renewal_once_year));
                    } else {
                        Toaster.toast(getActivity(), getActivity().getResources().getString(response.code() == 200 ? R.string.emergency_extension_was_successful : R.string.emergency_renewal_failed));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingDialog.dismiss();
                Toaster.toast(getActivity(), getActivity().getResources().getString(R.string.emergency_renewal_failed));
            }
        });
    }

    /**
     * Loads the banks that renewals can be paid with and parses the JSON body into BankListModel
     * objects for initBankList. On a 200 the loader is dismissed whatever isLoadPriceList holds.
     * Errors use the same failed state and retry pattern as getRenewPrice, but a retry here
     * requests only the bank list.
     */
    private void getBankList() {
        ServiceHelper.getInstance().getRenewsBank().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        isLoadBankList = true;
                        Gson gson = new Gson();
                        Type userType = new TypeToken<List<BankListModel>>() {
                        }.getType();
                        List<BankListModel> bankListModelList = gson.fromJson(response.body(), userType);
                        initBankList(bankListModelList);
                        if (!isLoadPriceList)
                            dialogLoder.dismiss();
                        else
                            dialogLoder.dismiss();
                    } else {
                        isLoadBankList = false;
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
                } catch (Exception e) {
                    isLoadBankList = false;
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
                // Runs after both the success and the error branch of onResponse, but not from
                // onFailure, so after a network failure the inputs stay disabled until a retry
                // gets a response.
                SpBank.setEnabled (true);
                SpDevice.setEnabled (true);
                btnSend.setEnabled (true);
                btnRenew.setEnabled (true);
                SpPriceName.setEnabled (true);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isLoadBankList = false;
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
     * Builds the bank spinner. Each label comes from the string resource named "b_" plus the bank
     * id; an id of 7 reads resource "b_7". Selecting position p stores idBankList[p] in bankId,
     * which the send button reads.
     */
    private void initBankList(List<BankListModel> bankListModelList) {
        bankList = new String[bankListModelList.size()];
        idBankList = new Integer[bankListModelList.size()];
        for (int i = 0; i < bankListModelList.size(); i++) {
            idBankList[i] = (bankListModelList.get(i).getId());
            int id = getResources().getIdentifier(String.format("b_%s", idBankList[i]), "string", getActivity().getPackageName());

            bankList[i] = getResources().getString(id);
        }
        // Applies the same text direction rule as the device spinner, based on the saved language.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, bankList){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage (getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage (getActivity()).equals("ar")){
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }else{
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View v = super.getDropDownView(position, convertView, parent);

                if (PreferenceHandler.getDefaultLanguage (getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage (getActivity()).equals("ar")){
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }else{
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

        };
        // Drop down layout style
        spinnerArrayAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        // attaching data adapter to spinner
        SpBank.setAdapter(spinnerArrayAdapter);

        SpBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // bankId stays 0 until the spinner reports a selection.
                bankId = idBankList[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    /**
     * Rebuilds the price spinner from the service list. Index i in every array matches "normal"
     * entry i of the response.
     */
    private void setView(List<RenewPrice> renewPriceModelList) {
        // Only "normal" entries are offered; a null row would crash the price spinner.
        renewPriceModelList.removeIf(p -> !"normal".equals(p.getType()));
        // The arrays are sized from the list after the filter above has run, so their indexes
        // match the spinner positions.
        nameList = new String[renewPriceModelList.size()];
        timeList = new String[renewPriceModelList.size()];
        nameListCopy = new String[renewPriceModelList.size()];
        priceIdList = new Integer[renewPriceModelList.size()];
        for (int i = 0; i < renewPriceModelList.size(); i++) {
            if (renewPriceModelList.get(i).getType().equals("normal")) {
                priceIdList[i] = (renewPriceModelList.get(i).getId());
                timeList[i] = renewPriceModelList.get(i).getTime();


                String nameListFinal;
                // A "1_year" row gets the fixed label shown in the code; every other time value
                // gets the other literal. nameList takes whatever timeName holds when setView
                // runs.
                if (timeList[i].equals("1_year")) {
                    nameList[i] = timeName;
                    nameListFinal = "یک ساله";
                } else {
                    nameList[i] = timeName;
                    nameListFinal = "'";
                }

                // The label becomes "label (price)". For "fa" and "ar" the price text is first
                // passed through GeneralHelper.replaceToPersian.
                if (PreferenceHandler.getDefaultLanguage (getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage (getActivity()).equals("ar")) {
                    nameListCopy[i] = nameListFinal + " (" +GeneralHelper.replaceToPersian(renewPriceModelList.get(i).getPayPrice().toString()) +  ")" ;
                }else {
                    nameListCopy[i] = nameListFinal + " (" + renewPriceModelList.get(i).getPayPrice() +")" ;
                }

            }

        }
        // tax and payPrice start from the first entry; the selected row replaces them. An empty
        // list makes get(0) throw, which the caller's catch turns into the loader's failed state.
        tax = renewPriceModelList.get(0).getTax();
        // These defaults are what the buy dialog receives if the price spinner never reports a
        // selection.
        payPrice = renewPriceModelList.get(0).getPayPrice();

        // Applies the same text direction rule as the other spinners.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, nameListCopy){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                if (PreferenceHandler.getDefaultLanguage (getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage (getActivity()).equals("ar")){
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }else{
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }

                return v;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (PreferenceHandler.getDefaultLanguage (getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage (getActivity()).equals("ar")){
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                }else{
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        // Drop down layout style
        spinnerArrayAdapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        // attaching data adapter to spinner
        SpPriceName.setAdapter(spinnerArrayAdapter);

        // The price spinner listener shares renewPriceModelList with setView. Because that list
        // was filtered in place, pos indexes the same row in the list and in every array.
        SpPriceName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // time takes the price id of the selected row, tax and payPrice its amounts.
                time = priceIdList[pos];
                // The selected row's tax and payPrice overwrite the defaults taken from the first
                // entry, and the send button passes them on to the buy dialog.
                tax = renewPriceModelList.get(pos).getTax();
                payPrice = renewPriceModelList.get(pos).getPayPrice();
                if (timeList[pos].equals("1_year")) {
                    timeName = "یک ساله";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Resets the active fragment marker that onCreateView set.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }
    // Called when a SendDate event is posted
    @Subscribe public void getDate(SendDate event) {

    }
}
