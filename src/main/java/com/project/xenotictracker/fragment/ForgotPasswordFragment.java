/*
 * Requests a new password from the server for the mobile number the user enters. Submitting a
 * non-empty number shows a loading dialog and calls newPassword. A 200 reply moves the host
 * LoginActivity's pager to page 2; a 404 reply shows that the phone number is not available; any
 * other status, or a failed call, shows the generic message from ErrorHandler.
 */
package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.project.xenotictracker.LoginActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment extends Fragment {
    Button submit;
    EditText mobile;

    private DialogFragment loaderDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        submit = (Button) view.findViewById(R.id.submit);
        mobile = (EditText) view.findViewById(R.id.mobile);

        // An empty field is ignored without any message, and no request is sent.
        submit.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(mobile.getText().toString())) {
                loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                getNewPassword(mobile.getText().toString());
            }
        });
        return view;
    }

    private void getNewPassword(String userName) {
        ServiceHelper.getInstance().newPassword(userName).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Logs the request URL, the status code and both bodies at error level before
                    // the reply is handled.
                    Log.e("TAG", call.request().url().toString());
                    Log.e("TAG", response.code() + "");
                    Log.e("TAG*", response.errorBody() + "");
                    Log.e("TAG*", response.body() + "");
                    // The loading dialog is dismissed before the status check, so it closes for
                    // every status unless logging throws first.
                    loaderDialog.dismiss();
                    // Status 200 moves to pager index 2; the cast means the host activity must be
                    // a LoginActivity.
                    if (response.code() == 200) {
                        ((LoginActivity) (getActivity())).pager.setCurrentItem(2);
                    } else if (response.code() == 404) {
                        Toaster.toast(getActivity(), getActivity()
                                .getResources().getString(R.string.phone_number_not_available));
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                    // A network failure shows the same generic message as an unexpected status,
                    // produced by ErrorHandler from an empty key.
                    Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
