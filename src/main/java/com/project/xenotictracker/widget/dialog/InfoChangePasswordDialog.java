package com.project.xenotictracker.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.xenotictracker.R;

/**
 * Tells the user that after a password change they must log in again. Tapping anywhere on it
 * closes it.
 */
public class InfoChangePasswordDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_msg, container);
        TextView description = rootView.findViewById(R.id.description);
        description.setText(R.string.you_need_login_again_after_changing_your_password);
        description.setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.parent).setOnClickListener(v -> dismiss());
        return rootView;
    }
}
