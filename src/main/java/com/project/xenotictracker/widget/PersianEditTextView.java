/*
 * EditText that applies the shared Persian typeface and, on API 23 and later, a line-spacing
 * multiplier of 1.3. Every setText then rewrites digits by the stored default language: Persian
 * digits for "fa", English digits for anything else. Null text is passed on unchanged.
 */
package com.project.xenotictracker.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.project.xenotictracker.App;
import com.project.xenotictracker.helper.FontHelper;
import com.project.xenotictracker.helper.PreferenceHandler;

public class PersianEditTextView extends EditText {

    public PersianEditTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersianEditTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setTypeface(FontHelper.getInstance(context).getPersianTextTypeface());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setLineSpacing(0f, 1.3f);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        if (text != null) {
            // The language is read on every call, so a language change affects only text set after
            // it; text already shown keeps its old digits.
            if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("fa")) {
                text = FontHelper.toPersianNumber(text.toString());

            } else {
                text = FontHelper.toEnglishNumber(text.toString());
            }
        }
        super.setText(text, type);
    }
}
