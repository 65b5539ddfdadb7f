/*
 * Lets the user choose between the google and neshan map modes and saves the choice as a boolean
 * preference, where true means google. init reads the stored preference into selectedMode.
 * initViews checks the matching radio button and keeps the two buttons mutually exclusive. The
 * send button saves neshan's checked state after a slide-out and then dismisses. Tapping the
 * parent view closes the dialog without saving.
 */
package com.project.xenotictracker.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.project.xenotictracker.App;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;

public class DialogMap extends BaseDialog {

    private RelativeLayout parent;
    private com.rey.material.widget.RadioButton google;
    private RadioButton neshan;
    private com.rey.material.widget.Button send;
    /**
     * Starts as google, and init sets it only to google or neshan. The send handler checks it for
     * null, but it saves from the radio buttons, not from this field.
     */
    private String  selectedMode = "google";
    private View rootView;

    /**
     * Reads the stored map preference: true gives google, false gives neshan.
     */
    public void init() {

        if (PreferenceHandler.getDefaultMap(App.getAppContext())){
            selectedMode = "google" ;
        }else {
            selectedMode = "neshan" ;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.map_dialog, container);


        // Views and listeners are wired only while the fragment is attached. Errors there are
        // printed, and the dialog is shown as inflated.
        if (isAdded()) {
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        rootView.post(() -> {
            try {
                YoYo.with(Techniques.BounceInUp).playOn(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });





        return rootView;
    }


    private void initViews(View root) {
        google = root.findViewById(R.id.google);
        neshan = root.findViewById(R.id.neshan);
        send = root.findViewById(R.id.send);
        parent = root.findViewById(R.id.parent);
        // The pre-check is done before the listeners are attached, so this initial setChecked does
        // not trigger them.
        if (PreferenceHandler.getDefaultMap(App.getAppContext())){
            google.setChecked(true);
        }else {
            neshan.setChecked(true);
        }
        // Each button clears the other when it becomes checked, which gives single selection by
        // hand.
        google.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    neshan.setChecked(false);
                }
            }
        });
        neshan.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                google.setChecked(false);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMode != null) {

                    YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Saves false when neshan is checked and true otherwise. If neither
                            // button is checked, google becomes the default.
                            if (neshan.isChecked()){
                                PreferenceHandler.setDefaultMap(App.getAppContext() , false);
                            }else {
                                PreferenceHandler.setDefaultMap(App.getAppContext() , true);
                            }
                            dismiss();
                        }
                    }).playOn(rootView);

                }
            }
        });


        // Tapping outside closes the dialog with the same slide-out but leaves the stored map
        // choice unchanged.
        parent.setOnClickListener(view -> YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        }).playOn(rootView));


    }



}
