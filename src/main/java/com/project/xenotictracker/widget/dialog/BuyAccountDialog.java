/*
 * Confirmation dialog for renewing a device plan. The constructor takes the plan, device, gateway
 * and price details, and the view shows each one after its bold layout label. Back press and
 * outside touches do not cancel it. Pay sends a renew request for the user held by the hosting
 * MainActivity and closes the dialog a second later. A 200 reply is parsed into a BuyModel, and
 * its URL is opened with ACTION_VIEW.
 */
package com.project.xenotictracker.widget.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.xenotictracker.MainActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.BuyModel;
import com.project.xenotictracker.utility.Utility;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.rey.material.widget.Button;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuyAccountDialog extends BaseDialog {
    /**
     * Set only through init.
     */
    private DialogOneButton dialogOneButton;
    private String dsc;
    private Boolean forceUpdate = false;
    /**
     * Shown while the renew request runs and dismissed first in both callbacks.
     */
    private DialogFragment loadingDialog;

    private String deviceIMei;


    private int time;
    private Integer deviceId;
    private int bankId;
    private String bankName;
    private String deviceName;
    private String timeName;
    private int tax;
    private Integer payPrice;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; an
     * instance made this way has null or zero for every plan field.
     */
    public BuyAccountDialog() {
    }

    /**
     * Values are kept only in fields, which initViews and sendInformation read.
     */
    public BuyAccountDialog(int time, Integer deviceId, int bankId, String bankName, String deviceName, String timeName, int tax, Integer payPrice, String deviceIMei) {
        this.time = time;
        this.deviceId = deviceId;
        this.bankId = bankId;
        this.bankName = bankName;
        this.deviceName = deviceName;
        this.timeName = timeName;
        this.tax = tax;
        this.payPrice = payPrice;
        this.deviceIMei = deviceIMei;
    }

    public void init(String dsc, DialogOneButton dialogOneButton) {
        this.dialogOneButton = dialogOneButton;
        this.dsc = dsc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // getDialog is null when the fragment is not shown as a dialog, so window setup is skipped
        // then.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
        View rootView = inflater.inflate(R.layout.dialog_buy_account, container);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        TextView txtNameDevice = rootView.findViewById(R.id.nameDevice);
        // Each row takes the label already in the layout, wraps it in bold, then appends four
        // spaces and the value.
        txtNameDevice.setText(Html.fromHtml(("<b>" + txtNameDevice.getText() + "</b> ")) + "    " + deviceName);

        TextView txtPrice = rootView.findViewById(R.id.txtPrice);

        // Languages with no branch below, "fa" included, keep the Persian template. Example:
        // payPrice 50000, tax 9 and "en" give "50000 Tomans (Including  9 % Value Added Tax) ".
        String langPrice = PreferenceHandler.getDefaultLanguage(getActivity());
        String price = payPrice + " تومان (به همراه  " + tax + " درصد مالیات ارزش افزوده) ";

        if (langPrice.equals("en")) {

            price = payPrice + " Tomans (Including  " + tax + " % Value Added Tax) ";

        } else if (langPrice.equals("zh")) {
            price = payPrice + " Tomans (包括  " + tax + " 的增值稅) ";
        } else if (langPrice.equals("ar")) {
            price = payPrice + " تومان" + "(بما في ذلك ضريبة القيمة المضافة" + tax + " ( ";
        }

        txtPrice.setText(Html.fromHtml(("<b>" + txtPrice.getText()) + "</b> ") + "    " + price);

        TextView txtTime = rootView.findViewById(R.id.duration);
        txtTime.setText(Html.fromHtml(("<b>" + txtTime.getText() + "</b> ")) + "    " + timeName);


        TextView txtDeviceId = rootView.findViewById(R.id.codeDevice);
        txtDeviceId.setText(Html.fromHtml(("<b>" + txtDeviceId.getText() + "</b> ")) + "    " + deviceIMei);

        TextView txtBankName = rootView.findViewById(R.id.payateway);
        txtBankName.setText(Html.fromHtml(("<b>" + txtBankName.getText() + "</b> ")) + "    " + bankName);

        Button btnCancel = rootView.findViewById(R.id.cancel);
        Button btnPay = rootView.findViewById(R.id.btn_pay);
        RelativeLayout mainLayout = rootView.findViewById(R.id.parentAll);
        // A listener with no action makes the layout clickable, so taps on its background are
        // consumed there.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        btnCancel.setOnClickListener(v -> {
            dismiss();
        });

        // The dialog closes one second after the request is enqueued, without waiting for the
        // reply; the callbacks still run afterwards.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    sendInformation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 1000);
            }
        });
    }

    private void sendInformation() {

        // The host activity must be a MainActivity with a non-null user, or this cast and the call
        // below throw.
        Log.e("sendInformation", "userId:" + ((MainActivity) getActivity()).user.getPkId() + " time:" + time + "  deviceId:" + deviceId + "  bankId:" + bankId);
        // The loading dialog goes up before the request is enqueued, so each callback can dismiss
        // it.
        loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.loading);
        ServiceHelper.getInstance().deviceRenew(((MainActivity) getActivity()).user.getPkId(), time, deviceId, bankId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            loadingDialog.dismiss();
                            // The body is JSON for one BuyModel, and its URL is handed to whatever
                            // app handles ACTION_VIEW for it.
                            if (response.code() == 200) {
                                Gson gson = new Gson();

                                // The TypeToken here describes the plain BuyModel class, the same
                                // as BuyModel.class.
                                Type listType = new TypeToken<BuyModel>() {
                                }.getType();
                                BuyModel buyModel = gson.fromJson(response.body(), listType);

                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buyModel.getUrl()));
                                getActivity().startActivity(myIntent);
                            } else if (response.code() == 400) {
                                Utility.parseErrorToast(response, getActivity());

                            } else if (response.code() == 403) {

                                // For 403, the error body's JSON is shown as one toast and the
                                // HTTP reason phrase as a second. A body that is not JSON skips
                                // only the first toast. Status codes not handled here show
                                // nothing.
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    Toaster.toast(getActivity(), jObjError.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Toaster.toast(getActivity(), response.message());

                            }

                        } catch (Exception e) {
                            // Other failures inside the callback, such as reading the error body,
                            // are only logged.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A transport failure just removes the loading dialog; the user sees no
                        // message.
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


}
