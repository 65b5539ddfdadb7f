/*
 * Collects a safe-zone setup: a send-via type from a spinner, an IN/OUT mode from two radio
 * buttons, and a name. init is meant to run before the views are built, because initViews reads
 * its values once to prefill the widgets. The send button and a tap on the outer layout both
 * submit: they check the input, play a slide-out animation, then hand the values to the
 * SafeZoneClick listener and dismiss. The submitted flag lets each built form deliver only one
 * callback.
 */
package com.project.xenotictracker.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.project.xenotictracker.App;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.widget.Toaster;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;

public class SafeZoneDialog extends BaseDialog {

    private View rootView;
    /**
     * Index among the two real spinner options, or null until one is chosen; the spinner position
     * is this value plus one.
     */
    private Integer selectedType;
    private String nameTxt;
    /**
     * "IN" or "OUT" once the radios are bound. init may overwrite it with null, which initViews
     * treats as IN.
     */
    private String selectedMode = "IN";
    private Spinner spinnerType;
    private EditText name;
    private Button send;
    private RelativeLayout parent;
    private SafeZoneClick listener;
    private RadioButton radioIn;
    private RadioButton radioOut;
    /**
     * Blocks a second submit while the slide-out animation plays; reset whenever the views are
     * built.
     */
    private boolean submitted;


    /**
     * Supplies the listener that receives the result and the values used to prefill the form.
     */
    public void init(SafeZoneClick listener, Integer selectedType, String mode, String nameTxt) {
        this.listener = listener;
        this.selectedType = selectedType;
        this.selectedMode = mode;
        this.nameTxt = nameTxt;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_safe_zone, container);
        // initViews uses getString and getActivity, which need the fragment to be attached; any
        // exception is printed, leaving the form unbound.
        if (isAdded()) {
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Posted so that the bounce-in runs on a later UI-thread pass, after onCreateView has
        // returned the view.
        rootView.post(() -> {
            try {
                YoYo.with(Techniques.BounceInUp)
                        .playOn(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }


        });
        return rootView;
    }

    private void initViews(View rootView) {
        radioIn = rootView.findViewById(R.id.in);
        radioOut = rootView.findViewById(R.id.out);
        name = rootView.findViewById(R.id.name);
        // Persian and Arabic get right-to-left input; every other language gets left-to-right.
        if (!PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("fa") && !PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("ar"))
            name.setTextDirection(View.TEXT_DIRECTION_LTR);
        else {
            name.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        spinnerType = rootView.findViewById(R.id.spinnerTypeSafe);
        send = rootView.findViewById(R.id.send);
        parent = rootView.findViewById(R.id.parent);
        submitted = false;

        // Position 0 serves as a heading entry; positions 1 and 2 are the selectable types.
        final String items[] = new String[]{getString(R.string.send_via), getString(R.string.site), getString(R.string.site_sMS)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, items);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType.setAdapter(adapter);

        // Hides the keyboard when the spinner is touched; returning false still lets the spinner
        // open.
        spinnerType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(name.getWindowToken(), 0);
                return false;
            }
        });


        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Example: position 2 gives selectedType 1. Position 0 keeps the earlier value, so
                // a choice can't be cleared this way.
                if (i != 0) {
                    selectedType = i - 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The two radios uncheck each other by hand; the call for the side being unchecked arrives
        // with b false and is ignored.
        radioIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioOut.setChecked(false);
                    selectedMode = "IN";
                }
            }
        });

        radioOut.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                radioIn.setChecked(false);
                selectedMode = "OUT";
            }
        });

        // Reverses the spinner mapping: selectedType 1 selects position 2.
        if (selectedType != null) {
            spinnerType.setSelection(selectedType + 1);
        }
        // Null, or any mode other than "OUT", starts with IN checked.
        if (selectedMode != null && selectedMode.equals("OUT")) {
            radioOut.setChecked(true);
        } else {
            radioIn.setChecked(true);
        }

        if (!TextUtils.isEmpty(nameTxt)) {
            name.setText(nameTxt);
        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A type is required first, then a non-empty name.
                if (selectedType != null) {
                    if (TextUtils.isEmpty(name.getText().toString())) {
                        Toaster.toast(App.getAppContext(), getString(R.string.specify_itle));
                        return;
                    }
                    // The name is saved before the submitted check, and the listener reads nameTxt
                    // only after the animation ends.
                    nameTxt=name.getText().toString();
                    if (submitted) return;
                    submitted = true;

                    // The listener gets the values only once the slide-out finishes, and the
                    // dialog is dismissed right after.
                    YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (listener != null) {
                                listener.OnClickListiner(selectedType, selectedMode, nameTxt);
                            }
                            dismiss();

                        }
                    }).playOn(rootView);


                } else {
                    Toaster.toast(App.getAppContext(), getString(R.string.specify_how_send_via));
                }
            }
        });

        // Tapping the outer layout runs the same checks and submit as the send button, rather than
        // just closing the dialog.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectedType != null) {
                    if (TextUtils.isEmpty(name.getText().toString())) {
                        Toaster.toast(App.getAppContext(), getString(R.string.specify_itle));
                        return;
                    }
                    nameTxt=name.getText().toString();
                    if (submitted) return;
                    submitted = true;
                    YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (listener != null) {
                                listener.OnClickListiner(selectedType, selectedMode, nameTxt);
                            }
                            dismiss();
                        }
                    }).playOn(rootView);


                } else {
                    Toaster.toast(App.getAppContext(), getString(R.string.specify_how_send_via));
                }

            }
        });


    }

}
