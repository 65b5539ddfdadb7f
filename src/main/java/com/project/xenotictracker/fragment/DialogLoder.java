package com.project.xenotictracker.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.project.xenotictracker.R;

/**
 * Modal loading dialog of the payment screens. It starts in the loading state; setFaild switches
 * it to a failed state with retry and close buttons, and setTry switches it back.
 * <p>
 * Callback contract: retry calls {@link onLoderListener#tryAgain()} and leaves the state as it is,
 * so the listener calls setTry before repeating its request. Close dismisses the dialog, then calls
 * {@link onLoderListener#close()}. Only the failed state can be cancelled (back key); that
 * dismisses the dialog and calls {@link onLoderListener#error()}. The loading state cannot be
 * cancelled by the user.
 */
public class DialogLoder extends Dialog {

    private View progress;
    private TextView message;
    private View buttons;
    private onLoderListener listener;

    public DialogLoder(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loder);
        progress = findViewById(R.id.loder_progress);
        message = findViewById(R.id.loder_message);
        buttons = findViewById(R.id.loder_buttons);

        findViewById(R.id.loder_retry).setOnClickListener(v -> {
            if (listener != null)
                listener.tryAgain();
        });
        findViewById(R.id.loder_close).setOnClickListener(v -> {
            dismiss();
            if (listener != null)
                listener.close();
        });
        setOnCancelListener(dialog -> {
            if (listener != null)
                listener.error();
        });
        setCanceledOnTouchOutside(false);
        setTry();
    }

    /**
     * Shows the failed state, showing the dialog again if it was dismissed.
     */
    public void setFaild() {
        if (!isShowing())
            show();
        progress.setVisibility(View.GONE);
        buttons.setVisibility(View.VISIBLE);
        message.setText(R.string.failed_operation_please_try_again);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Back to the loading state.
     */
    public void setTry() {
        progress.setVisibility(View.VISIBLE);
        buttons.setVisibility(View.GONE);
        message.setText(R.string.loading);
        setCancelable(false);
    }

    public void setOnLoderListener(onLoderListener listener) {
        this.listener = listener;
    }

    public interface onLoderListener {
        void tryAgain();

        void close();

        void error();
    }
}
