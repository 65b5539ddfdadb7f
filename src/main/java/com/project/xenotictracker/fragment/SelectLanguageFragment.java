/*
 * Lets the user pick one of four app languages ("en", "ar", "fa", "zh"), each shown as a clickable
 * row holding a radio button. On view creation the button for the stored default language is
 * checked. Tapping a different row checks it and opens a confirmation dialog. Confirming applies
 * and stores the locale through setLocale. When isLogin is false it then sends the choice to the
 * server and restarts the activity on success; when true it restarts the activity after one
 * second. Cancelling restores the check to the button that was selected when the view was built.
 */
package com.project.xenotictracker.fragment;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.project.xenotictracker.App;
import com.project.xenotictracker.LocaleUtils;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.webservice.ErrorHandler;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.widget.Toaster;
import com.project.xenotictracker.widget.dialog.DialogButtonsClickListener;
import com.project.xenotictracker.widget.dialog.DialogHelper;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectLanguageFragment extends Fragment {

    /**
     * selected is set once in onCreateView to the button of the stored language; selectedNew is
     * the last tapped row. The cancel handler uses both to undo the tap.
     */
    private RadioButton selected ;
    private RadioButton selectedNew ;
    private RadioButton rbCheck1;
    private RadioButton rbCheck2;
    private RadioButton rbCheck3;
    private RadioButton rbCheck4;
    private RelativeLayout rlative1;
    private RelativeLayout rlative2;
    private RelativeLayout rlative3;
    private RelativeLayout rlative4;

    private DialogFragment loaderDialog;
    /**
     * Chooses the confirm path in DialogShow. It is written to and read from saved state under
     * "isLogin", so it survives recreation.
     */
    private boolean isLogin;

    /**
     * The framework recreates fragments through this no-argument constructor. isLogin is then
     * false until onCreateView reads it back from saved state.
     */
    public SelectLanguageFragment() {
    }

    public SelectLanguageFragment(boolean isLogin) {
        this.isLogin = isLogin;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView.
        outState.putBoolean("isLogin", isLogin);
    }


@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The current field value is the fallback, so a bundle without the key leaves isLogin
            // unchanged.
            isLogin = savedInstanceState.getBoolean("isLogin", isLogin);
        }
        View view = inflater.inflate(R.layout.language_select_new, container, false);
        rbCheck1 = view.findViewById(R.id.rbCheck1);
        rbCheck2 = view.findViewById(R.id.rbCheck2);
        rbCheck3 = view.findViewById(R.id.rbCheck3);
        rbCheck4 = view.findViewById(R.id.rbCheck4);
        rlative1 = view.findViewById(R.id.rlative1);
        rlative2 = view.findViewById(R.id.rlative2);
        rlative3 = view.findViewById(R.id.rlative3);
        rlative4 = view.findViewById(R.id.rlative4);

        // The four branches compare the stored code and check exactly one button: "fa" gives
        // rbCheck3, "ar" gives rbCheck2, "en" gives rbCheck1 and "zh" gives rbCheck4. Any other
        // code checks none and leaves selected unset.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")) {
            rbCheck1.setChecked(false);
            rbCheck2.setChecked(false);
            rbCheck3.setChecked(true);

            selected = rbCheck3;

            rbCheck4.setChecked(false);
        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {

            rbCheck1.setChecked(false);
            rbCheck2.setChecked(true);
            rbCheck3.setChecked(false);
            rbCheck4.setChecked(false);

            selected = rbCheck2;

        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("en")) {

            rbCheck1.setChecked(true);
            rbCheck2.setChecked(false);
            rbCheck3.setChecked(false);
            rbCheck4.setChecked(false);

            selected = rbCheck1;

        }
        else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("zh")) {

            rbCheck1.setChecked(false);
            rbCheck2.setChecked(false);
            rbCheck3.setChecked(false);
            rbCheck4.setChecked(true);

            selected = rbCheck4;

        }

        // Each row compares its own code with the stored preference, not with selected. Tapping
        // the current language does nothing. Otherwise the row checks only its own button, records
        // it as selectedNew and asks for confirmation with its code.
        rlative1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PreferenceHandler.getDefaultLanguage(getActivity()).equals("en")){

                } else {
                    rbCheck1.setChecked(true);
                    selectedNew = rbCheck1;
                    rbCheck2.setChecked(false);
                    rbCheck3.setChecked(false);
                    rbCheck4.setChecked(false);
                    DialogShow("en");
                }
            }
        });
        // The same pattern applies to "ar" with rbCheck2.
        rlative2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")){

                } else {
                    rbCheck1.setChecked(false);
                    rbCheck2.setChecked(true);
                    selectedNew = rbCheck2;
                    rbCheck3.setChecked(false);
                    rbCheck4.setChecked(false);
                    DialogShow("ar");
                }
            }
        });
        // The same pattern applies to "fa" with rbCheck3.
        rlative3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")){

                } else {
                    rbCheck1.setChecked(false);
                    rbCheck2.setChecked(false);
                    rbCheck3.setChecked(true);
                    selectedNew = rbCheck3;
                    rbCheck4.setChecked(false);
                    DialogShow("fa");
                }
            }
        });
        // The same pattern applies to "zh" with rbCheck4.
        rlative4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PreferenceHandler.getDefaultLanguage(getActivity()).equals("zh")){

                } else {
                    rbCheck1.setChecked(false);
                    rbCheck2.setChecked(false);
                    rbCheck3.setChecked(false);
                    rbCheck4.setChecked(true);
                    selectedNew = rbCheck4;
                    DialogShow("zh");
                }
            }
        });

    return view;
}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a yes/cancel dialog with the change_description message. The listener captures locale,
     * so each confirmation applies the code of the row that opened it.
     */
    private void DialogShow(String locale){

        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), "",
                R.string.change_description,
                getActivity().getResources().getString(R.string.yes),
                getActivity().getResources().getString(R.string.cancel),
                false, false, new DialogButtonsClickListener() {
                    @Override
                    public void onFirstButtonClick() {

                        // Both branches call setLocale first, so the preference already holds the
                        // new code before the server request or the restart.
                        if (!isLogin) {
                            setLocale(locale);
                            changeLanguageServer(locale);
                        } else {
                            setLocale(locale);
                            // The restart runs one second later through a Handler bound to the
                            // calling thread's looper.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    LocaleUtils.restartActivity(getActivity());
                                }
                            }, 1000);

                        }
                    }

                    @Override
                    public void onSecondButtonClick() {
                        // This reverts only the radio buttons. setLocale has not run on this path,
                        // so the stored language is unchanged.
                        selected.setChecked(true);
                        selectedNew.setChecked(false);
                    }

                    @Override
                    public void onThreeButtonClick() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });

    }

    /**
     * new Locale(locale) builds a language-only locale from the two-letter code. The steps run in
     * order: apply it to the activity, update the application configuration from the activity's
     * configuration, persist the code, then post Boolean true on the default EventBus for any
     * subscribers.
     */
    private void setLocale(String locale){
        LocaleUtils.setLocale(new Locale(locale), getActivity());
        LocaleUtils.updateConfig(((Application) App.getAppContext()), getActivity().getResources().getConfiguration());
        PreferenceHandler.setDefaultLanguage(App.getAppContext(), locale);
        EventBus.getDefault().post(true);
    }

    /**
     * Shows a loading dialog, then sends the stored secure value, the user id and the new code.
     * Every callback branch dismisses the loader. A 2xx response restarts the activity to show the
     * new language. Any other response, or a failure, toasts the message from
     * ErrorHandler.retrunEror("").
     */
    private void changeLanguageServer(String lang) {
        loaderDialog = DialogHelper.showLoadingDialog(getActivity().getSupportFragmentManager(), R.string.pls_wait);
        ServiceHelper.getInstance().changeLang(PreferenceHandler.getSecure(getActivity()),
                PreferenceHandler.getUserId(getActivity()), lang).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    loaderDialog.dismiss();
                    LocaleUtils.restartActivity(getActivity());
                } else {
                    loaderDialog.dismiss();
                    Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loaderDialog.dismiss();
                Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
            }
        });
    }
}
