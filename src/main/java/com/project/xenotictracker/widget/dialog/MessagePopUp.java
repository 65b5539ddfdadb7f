/*
 * Shows a message dialog whose text becomes a tappable link when it contains "http". init must be
 * called first to supply the message and the context later used to open the link. onCreateView
 * inflates the layout, fills it in initViews and posts a bounce-in animation. Tapping the parent
 * view slides the dialog down and dismisses it when the slide ends.
 */
package com.project.xenotictracker.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.project.xenotictracker.R;

public class MessagePopUp extends BaseDialog {
    private TextView description;
    private String descriptionTxt;
    private Context context;
    private RelativeLayout parent;
    View rootView;
    /**
     * Stores the message and context; initViews calls contains on the message, so this must run
     * before the view is created.
     */
    public void init(String msg, Context context) {
        descriptionTxt = msg;
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_msg, container);
        // initViews runs only while attached; any exception there is printed and the layout is
        // still returned.
        if (isAdded()) {
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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
        description = view.findViewById(R.id.description);
        // The listener is attached only when the text contains "http"; otherwise tapping the text
        // does nothing.
        if (descriptionTxt.contains("http")) {
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The link is taken from after the first '>' up to the last character,
                        // or, without a '>', from "http" up to the next whitespace
                        String url = descriptionTxt.indexOf(">") >= 0
                                ? descriptionTxt.substring(descriptionTxt.indexOf(">") + 1,descriptionTxt.length() -1)
                                : descriptionTxt.substring(descriptionTxt.indexOf("http")).split("\\s")[0];
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        parent = view.findViewById(R.id.parent);
        description.setText(descriptionTxt);

        // Dismiss waits for onAnimationEnd so the slide-out plays before the dialog disappears.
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
