/*
 * Shows an app-update prompt whose Play button starts an immediate Play Core update flow with the
 * stored AppUpdateManager and AppUpdateInfo, then dismisses. init must run before the button is
 * tapped, because the click handler reads both fields set there. onCreateView inflates the layout,
 * wires the buttons in initViews and posts a bounce-in animation. The confirm button dismisses at
 * once, while tapping the parent view slides the dialog down and dismisses it when the slide ends.
 */
package com.project.xenotictracker.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.project.xenotictracker.R;
import com.rey.material.widget.Button;

public class DialogUpdatFromGoogle extends BaseDialog {
    /**
     * Request code passed to startUpdateFlowForResult; the activity given there gets the flow's
     * outcome in onActivityResult under this code.
     */
    private static final int RC_APP_UPDATE = 45;
    private View rootView;
    private Button confirm;
    private Button btn_google_play;
    private TextView description;
    private RelativeLayout parent;
    AppUpdateManager appUpdateManager ;
    AppUpdateInfo appUpdateInfo;

    /**
     * Only the manager and info are kept; the context argument is not stored.
     */
    public void init(Context context,AppUpdateManager ap,AppUpdateInfo appUpdateInfo1) {
        appUpdateManager = ap;
        appUpdateInfo = appUpdateInfo1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_update, container);
        // Views are wired only while the fragment is attached, since initViews reads the
        // activity's resources; an exception there is printed and the layout is still returned.
        if (isAdded()) {
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posting waits until the root view is laid out, so the bounce-in animates the measured
        // view.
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
    private void initViews(View view) {
        btn_google_play = view.findViewById(R.id.btn_google_play);
        confirm = view.findViewById(R.id.confirm);
        // The confirm button is forced visible whatever its layout default, so the prompt can be
        // closed without updating.
        confirm.setVisibility(View.VISIBLE);
        parent = view.findViewById(R.id.parent);
        description = view.findViewById(R.id.description);
        description.setText(getActivity().getResources().getString(R.string.update_desc));
        btn_google_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.e("isUpdate  **** ttttt","55555");
                    // The dialog is dismissed whether the flow starts or throws
                    // SendIntentException.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, getActivity(), RC_APP_UPDATE);
                    dismiss();
                    Log.e("isUpdate  **** ttttt","55555");
                } catch (IntentSender.SendIntentException e) {
                    Log.e("isUpdate  **** eeee",e.toString()+" ");
                    e.printStackTrace();
                    dismiss();

                }

                }


        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Dismiss runs only in onAnimationEnd, so the slide-out is seen before the dialog goes
        // away.
        parent.setOnClickListener(view1 -> YoYo.with(Techniques.SlideOutDown)
                .duration(DialogHelper.ANIMATION_DURATION)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismiss();
                    }
                }).playOn(rootView));
    }
}
