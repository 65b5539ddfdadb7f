/*
 * Shows a configurable popup with a title, description, icon, up to two text buttons, an optional
 * close button and an optional loading state, reporting clicks and dismissal to a
 * DialogButtonsClickListener. init must run before the view is created, because initViews reads
 * every field it sets; the icon text and popup listener are likewise read later. Each button
 * starts a slide-out that dismisses at its end, while its listener callback fires straight away on
 * the click. Back presses from the dialog or from a BackPressHardware event go to the popup
 * message listener.
 */
package com.project.xenotictracker.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.ObjectAnimator;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.BackPressHardware;
import com.project.xenotictracker.helper.AnimationHelper;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.rey.material.widget.ProgressView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopupMessageDialogFragment extends BaseDialog {


    /**
     * Title, description and button texts each hold either a String shown as is or an Integer
     * string resource id resolved with getString; null leaves the title and description untouched
     * and hides a button.
     */
    private Object titleRes;
    private Object descriptionRes;
    private Object leftButtonTextResId;
    private Object rightButtonTextResId;
    private DialogButtonsClickListener listener;
    private boolean showCloseButton;
    private boolean showLoadingProgress;
    private View rootView;
    private View popupBalloon;
    /**
     * Text for the icon view; when null or empty the warning icon string is shown instead.
     */
    private String popupIconText;
    /**
     * Any non-null value hides the buttons container; the value itself is not read.
     */
    private String messageType;
    private onPopupMessageListener onPopupMessageListener;
    private ObjectAnimator infiniteAnimation;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A Dialog subclass is returned so the back key can be seen: the listener hears of it
        // first, then the default handling closes the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if(onPopupMessageListener!=null)
                    onPopupMessageListener.onBackPress(true);
                super.onBackPressed();
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Relays the fragment's pause to the popup listener when one is set.
        if (onPopupMessageListener != null) {
            onPopupMessageListener.onPause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_popup_message, container);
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
        // Returning false leaves every key event unconsumed, so normal dispatch, including the
        // dialog's back handling, goes on.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        return rootView;
    }
    public void setOnPopupMessageListener(onPopupMessageListener onPopupMessageListener) {
        this.onPopupMessageListener = onPopupMessageListener;
    }
    /**
     * EventBus calls this on the main thread for each BackPressHardware event delivered; only
     * events whose flag is true are forwarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPress(BackPressHardware get) {
        if (get.onBackPress) {
            onPopupMessageListener.onBackPress(get.onBackPress);
        }
    }

    private void initViews(View view) {
        popupBalloon = view.findViewById(R.id.popup_balloon);
        // Example: an Integer resource id takes the getString branch, while "Done" is shown
        // unchanged; any other type fails the int cast and the exception is printed by
        // onCreateView.
        String titleText = "";
        if (titleRes != null) {
            if (titleRes instanceof String) {
                titleText = (String) titleRes;
            } else {
                titleText = getString((int) titleRes);
            }
            TextView title = (TextView) view.findViewById(R.id.popup_title);
            title.setText(titleText);
        }

        String descriptionText = "";
        if (descriptionRes != null) {
            if (descriptionRes instanceof String) {
                descriptionText = (String) descriptionRes;
            } else {
                descriptionText = getString((int) descriptionRes);
            }
            TextView description = (TextView) view.findViewById(R.id.popup_description);
            description.setVisibility(View.VISIBLE);
            description.setText(descriptionText);
        }


        String rightButtonText = "";
        // The right button is looked up before the text check because the right-to-left block
        // below restyles it even when it ends up hidden.
        TextView rightButton = (TextView) view.findViewById(R.id.popup_rightButton);
        if (rightButtonTextResId != null) {
            if (rightButtonTextResId instanceof String) {
                rightButtonText = (String) rightButtonTextResId;
            } else {
                rightButtonText = getString((int) rightButtonTextResId);
            }

            rightButton.setText(rightButtonText);

            // The slide-out and onSecondButtonClick start together; dismiss waits for the
            // animation end, so the callback runs while the dialog still shows.
            rightButton.setOnClickListener(view1 -> {
                try {
                    YoYo.with(Techniques.SlideOutDown)
                            .duration(DialogHelper.ANIMATION_DURATION)
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    dismiss();
                                }
                            }).playOn(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onSecondButtonClick();
                }
            });
        } else {
            rightButton.setVisibility(View.GONE);
        }


        TextView leftButton = (TextView) view.findViewById(R.id.popup_leftButton);
        // Right-to-left languages swap the button backgrounds
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")
                || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            leftButton.setBackground(getActivity().getResources().getDrawable(R.drawable.popup_right_btn_selector));
            rightButton.setBackground(getActivity().getResources().getDrawable(R.drawable.popup_left_btn_selector));

        }
        String leftButtonText = "";
        if (leftButtonTextResId != null) {
            if (leftButtonTextResId instanceof String) {
                leftButtonText = (String) leftButtonTextResId;
            } else {
                leftButtonText = getString((int) leftButtonTextResId);
            }
            leftButton.setText(leftButtonText);
            // Same pattern as the right button but reports onFirstButtonClick; an exception from
            // dismiss at the animation end is swallowed.
            leftButton.setOnClickListener(view12 -> {
                YoYo.with(Techniques.SlideOutDown)
                        .duration(DialogHelper.ANIMATION_DURATION)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {

                                    dismiss();
                                } catch (Exception e) {

                                }
                            }
                        }).playOn(rootView);

                if (listener != null) {
                    listener.onFirstButtonClick();
                }
            });
        } else {
            leftButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(popupIconText)) {
            TextView iconText = (TextView) view.findViewById(R.id.popup_icon);
            iconText.setText(popupIconText);
        } else {
            TextView iconText = (TextView) view.findViewById(R.id.popup_icon);
            iconText.setText(getString(R.string.icon_warning));

        }


        View closeButton = view.findViewById(R.id.popup_closeButton);
        if (showCloseButton) {
            // The tap first goes through AnimationHelper.clickAnimation; the slide-out, dismiss
            // and onThreeButtonClick all run in the callback handed to it.
            closeButton.setOnClickListener(v -> AnimationHelper.clickAnimation(closeButton, () -> {
                YoYo.with(Techniques.SlideOutDown)
                        .duration(DialogHelper.ANIMATION_DURATION)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dismiss();
                            }
                        }).playOn(rootView);
                if (listener != null) {
                    listener.onThreeButtonClick();
                }
            }));

        } else {
            closeButton.setVisibility(View.GONE);
        }


        // Loading mode hides the icon, buttons container and title and shows and starts the
        // ProgressView, so the description remains as the message.
        if (showLoadingProgress) {
            ProgressView loadingProgress;

            view.findViewById(R.id.popup_icon).setVisibility(View.GONE);
            loadingProgress = view.findViewById(R.id.popup_loadingProgress);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.start();
            view.findViewById(R.id.popup_buttonsContainer).setVisibility(View.GONE);

            view.findViewById(R.id.popup_title).setVisibility(View.GONE);
            view.findViewById(R.id.popup_icon).setVisibility(View.GONE);
        }

        if (messageType != null) {
            view.findViewById(R.id.popup_buttonsContainer).setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (infiniteAnimation != null) {
            infiniteAnimation.cancel();
        }
        super.onDismiss(dialog);
        // onDismissed is reported after the base dismiss handling, whichever way the dialog was
        // closed.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Stores the whole configuration; a null text skips that element and a null listener receives
     * no callbacks.
     */
    public void init(String messageType, Object title, Object description,
                     Object leftButtonTextResId, Object rightButtonTextResId, boolean showCloseButton,
                     boolean showLoadingProgress, final DialogButtonsClickListener listener) {
        this.messageType = messageType;
        this.titleRes = title;
        this.descriptionRes = description;
        this.leftButtonTextResId = leftButtonTextResId;
        this.rightButtonTextResId = rightButtonTextResId;
        this.showCloseButton = showCloseButton;
        this.showLoadingProgress = showLoadingProgress;
        this.listener = listener;
    }


    /**
     * Replaces the default warning icon text; it must be set before the view is created to take
     * effect.
     */
    public void setPopupIcon(String iconHexValue) {
        popupIconText = iconHexValue;
    }

    /**
     * Lets callers hear of the dialog's pause and back presses; isBack is true in every call made
     * here.
     */
    public interface onPopupMessageListener {
        void onPause();

        void onBackPress(boolean isBack);
    }
}
