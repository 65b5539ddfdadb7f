/*
 * Builds and shows the app's dialog fragments through static calls, so a screen needs only a
 * FragmentManager and the content. Each method creates a new fragment, gives it its data through
 * init or its constructor, passes it to the private show helper, and returns it so the caller can
 * dismiss it later. The showDialog overloads and showLoadingDialog all end in the ten-argument
 * showDialog, which also stores the fragment in a shared static field. ANIMATION_DURATION is read
 * by the dialogs themselves for their slide-out animations.
 */
package com.project.xenotictracker.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.project.xenotictracker.model.DeviceInformation;

public class DialogHelper {
    /**
     * Length in milliseconds of the YoYo slide-out that DialogLanguage and DialogMap play before
     * they dismiss.
     */
    public static final int ANIMATION_DURATION = 250;
    /**
     * Holds the popup from the latest ten-argument showDialog call, loading popups included. Each
     * call replaces it, so it refers only to the most recent one.
     */
    public static PopupMessageDialogFragment popupMessageDialogFragment;

    public static DialogFragment showDialog(FragmentManager fragmentManager, String popUpIconText,
                                            Object popupTitle, Object popupMessage, String popUpIcon,
                                            Object negativeButtonLabel, Object _positiveButtonLabel,
                                            boolean showCloseButton, boolean _showLoadingProgress,
                                            final DialogButtonsClickListener dialogButtonsClickListener) {
        popupMessageDialogFragment = new PopupMessageDialogFragment();
        // The icon is set only for a non-empty name. The overload without an icon parameter passes
        // an empty string, so setPopupIcon is skipped for it.
        if (!TextUtils.isEmpty(popUpIcon)) popupMessageDialogFragment.setPopupIcon(popUpIcon);
        // Content and listener are handed over before show, so they are in place when the fragment
        // builds its view.
        popupMessageDialogFragment.init(popUpIconText, popupTitle, popupMessage, negativeButtonLabel,
                _positiveButtonLabel, showCloseButton, _showLoadingProgress, dialogButtonsClickListener);
        show(popupMessageDialogFragment, fragmentManager);
        return popupMessageDialogFragment;
    }


    /**
     * Uses the eight-argument overload. The message is the only content: there is no title, no
     * buttons, no close button and no listener, and the loading progress is on.
     */
    public static DialogFragment showLoadingDialog(FragmentManager fragmentManager, Object popupMessage) {
        return showDialog(fragmentManager, null, popupMessage,
                null, null, false, true, null);
    }

    public static DialogFragment showDialog(FragmentManager fragmentManager, Object popupTitle, Object popupMessage,
                                            Object negativeButtonLabel, Object _positiveButtonLabel,
                                            boolean showCloseButton, boolean _showLoadingProgress,
                                            final DialogButtonsClickListener dialogButtonsClickListener) {
        // Passes null icon text and an empty icon name, so the ten-argument overload leaves the
        // icon unset.
        return showDialog(fragmentManager, null, popupTitle, popupMessage, "", negativeButtonLabel,
                _positiveButtonLabel, showCloseButton, _showLoadingProgress, dialogButtonsClickListener);
    }

    public static DialogFragment showDialog(FragmentManager fragmentManager, Object popupTitle, Object popupMessage, String popUpIcon,
                                            Object negativeButtonLabel, Object _positiveButtonLabel,
                                            boolean showCloseButton, boolean _showLoadingProgress,
                                            final DialogButtonsClickListener dialogButtonsClickListener) {
        // Like the overload above, but passes the given icon name on. It is applied only when it
        // is not empty.
        return showDialog(fragmentManager, null, popupTitle, popupMessage, popUpIcon, negativeButtonLabel,
                _positiveButtonLabel, showCloseButton, _showLoadingProgress, dialogButtonsClickListener);
    }

    /**
     * forceUpdate must not be null, because the if below unboxes it.
     */
    public static DialogFragment updateDialog(FragmentManager fragmentManager ,String popupMessage, DialogOneButton dialogOneButton, Boolean forceUpdate) {
        UpdateDialog updateDialog = new UpdateDialog(forceUpdate);
        updateDialog.init(popupMessage,dialogOneButton);
        // A forced update cannot be closed with the back button or by touching outside the dialog.
        if (forceUpdate){
            updateDialog.setCancelable(false);
        }
        show(updateDialog, fragmentManager);
        return updateDialog;
    }

    public static DialogFragment MessagePopUp(FragmentManager fragmentManager ,String popupMessage, Context context) {
        MessagePopUp messagePopUp = new MessagePopUp();
        messagePopUp.init(popupMessage,context);
        show(messagePopUp, fragmentManager);
        return messagePopUp;
    }

    public static DialogFragment ActiveCodeEditProfile(FragmentManager fragmentManager , Context context, String oldPhoneNumber , String newPhoneNumber) {
        ActiveCodeEditProfile messagePopUp = new ActiveCodeEditProfile();
        messagePopUp.init(oldPhoneNumber,newPhoneNumber,context);
        show(messagePopUp, fragmentManager);
        return messagePopUp;
    }

    public static DialogFragment InfoChangePassword(FragmentManager fragmentManager , Context context) {
        InfoChangePasswordDialog changePasswordDialog = new InfoChangePasswordDialog();
        show(changePasswordDialog, fragmentManager);
        return changePasswordDialog;
    }

    public static DialogFragment showSafeZoneDialog(FragmentManager fragmentManager, SafeZoneClick dialogOneButton ,Integer type ,String selectedMode,String name) {
        SafeZoneDialog safeZoneDialog = new SafeZoneDialog();
        safeZoneDialog.init(dialogOneButton, type,selectedMode,name);
        show(safeZoneDialog, fragmentManager);
        return safeZoneDialog;
    }
    public static DialogFragment showDialogUpdatFromGoogle(FragmentManager fragmentManager,Context context,AppUpdateManager managerG ,AppUpdateInfo info) {
        DialogUpdatFromGoogle dialogOneButton = new DialogUpdatFromGoogle();
        dialogOneButton.init(context,managerG,info);
        show(dialogOneButton, fragmentManager);
        return dialogOneButton;
    }


    public static DialogFragment showMapDialog(FragmentManager fragmentManager) {
        DialogMap dialogOneButton = new DialogMap();
        dialogOneButton.init();
        show(dialogOneButton, fragmentManager);
        return dialogOneButton;
    }

    public static DialogFragment showBuyAccountDialog(FragmentManager fragmentManager ,Context context ,int serialNumberDevice,Integer id,int bank,String selBank,String device,String taarefe,int partAccount,Integer payment,String imei) {
        BuyAccountDialog dialogOneButton = new BuyAccountDialog(serialNumberDevice,id,bank,selBank,device,taarefe,partAccount,payment,imei);
        show(dialogOneButton, fragmentManager);
        return dialogOneButton;
    }
    public static DialogFragment showLanguageDialog(FragmentManager fragmentManager ,Context context ) {
        DialogLanguage dialogOneButton = new DialogLanguage();
        // context must be an Activity because of this cast. The language dialog later reads its
        // configuration and restarts it.
        dialogOneButton.init((Activity) context);
        show(dialogOneButton, fragmentManager);
        return dialogOneButton;
    }

    public static DialogFragment showRemoteDialog(FragmentManager fragmentManager ,Context context , DeviceInformation deviceInformation ) {
        RemoteDialog dialogOneButton = new RemoteDialog(deviceInformation);
        show(dialogOneButton, fragmentManager);
        return dialogOneButton;
    }


    /**
     * Shows the fragment under a timestamp tag. With a null manager nothing is shown, and any
     * exception from show is printed and dropped. In both cases the caller still gets back a
     * fragment that never appeared.
     */
    private static void show(DialogFragment dialogFragment, FragmentManager fragmentManager) {
        // The millisecond time gives calls made at different moments different tags. Two calls in
        // the same millisecond share one.
        String tag = "showDialog" + System.currentTimeMillis();
        if (fragmentManager != null) {
            try {
                dialogFragment.show(fragmentManager, tag);

            } catch (Exception e) {
                e.printStackTrace();

            }


        }
    }
}
