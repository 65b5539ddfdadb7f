/*
 * Shows the purchase-result layout and looks up its icon, text, status and code views; nothing in
 * this class fills them with values.
 */
package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.project.xenotictracker.R;

public class ResultBuyFragment extends Fragment {

    TextView tv_icon, tv_text, tv_status, tv_code;
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are found once here and kept in fields, so code holding this fragment can set
        // their text after onCreateView.
        v = inflater.inflate(R.layout.dialog_buy_result, container, false);
        tv_icon = (TextView) v.findViewById(R.id.tv_icon);
        tv_text = (TextView) v.findViewById(R.id.tv_text);
        tv_status = (TextView) v.findViewById(R.id.tv_status);
        tv_code = (TextView) v.findViewById(R.id.tv_code);
        return v;
    }


}
