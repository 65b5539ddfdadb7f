/*
 * Shows an update notice with a description text, an OK button and a button that opens the store
 * page through GeneralHelper. init supplies the text and a DialogOneButton callback before the
 * view is built. The dialog cannot be cancelled by back press or outside touches, and forceUpdate
 * only decides whether a tap on the dim parent layout dismisses it.
 */
package com.project.xenotictracker.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.GeneralHelper;

public class UpdateDialog extends BaseDialog {
  private String dsc;
  private DialogOneButton dialogOneButton;
  private Boolean forceUpdate = false;

  public UpdateDialog(){}

  public UpdateDialog(Boolean forceUpdate){
    this.forceUpdate = forceUpdate;
  }

  public void init(String dsc, DialogOneButton dialogOneButton){
    this.dialogOneButton = dialogOneButton;
    this.dsc             = dsc;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    if (getDialog() != null){
      getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      // Back press and touches outside the window never cancel the dialog; dismissal goes through
      // the click handlers below instead.
      getDialog().setCancelable(false);
      getDialog().setCanceledOnTouchOutside(false);
    }

    View rootView = inflater.inflate(R.layout.dialog_update,container);

    initViews(rootView);
    return rootView;
  }

  private void initViews(View rootView) {
    TextView description = (TextView) rootView.findViewById(R.id.description);
    com.rey.material.widget.Button button = (com.rey.material.widget.Button) rootView.findViewById(R.id.confirm);
    com.rey.material.widget.Button btnDownload = (com.rey.material.widget.Button) rootView.findViewById(R.id.btn_google_play);

    //handle click on dim area
    RelativeLayout parentAll = (RelativeLayout) rootView.findViewById(R.id.parentAll);
    parentAll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With forceUpdate true, the dim area ignores taps.
        if(!forceUpdate) {
          dismiss();
        }
      }
    });

    description.setText(dsc);

    // Notifies the callback with the text "ok" when one was given, then dismisses regardless of
    // forceUpdate.
    button.setOnClickListener(view ->{
      if(dialogOneButton != null)
        dialogOneButton.setOnSendText("ok");
      dismiss();
    });

    btnDownload.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Leaves the dialog open; only the store navigation is triggered.
        GeneralHelper.updateFromGooglePlay(getActivity());

      }
    });
  }
}
