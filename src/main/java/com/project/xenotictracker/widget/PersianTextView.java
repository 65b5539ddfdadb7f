/*
 * AppCompatTextView that uses the shared Persian typeface and, on API 23 and later, a line-spacing
 * multiplier of 1.3. Every setText converts digits by the stored default language, as the
 * edit-text variant does.
 */
package com.project.xenotictracker.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.project.xenotictracker.App;
import com.project.xenotictracker.helper.FontHelper;
import com.project.xenotictracker.helper.PreferenceHandler;

public class PersianTextView extends AppCompatTextView {

    public PersianTextView(final Context context) {
        super(context);
        // Layout previews skip init, so the font helper is never called in edit mode.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public PersianTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public PersianTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        setTypeface(FontHelper.getInstance(context).getPersianTextTypeface());

        // The arguments mean zero extra pixels between lines and normal spacing times 1.3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setLineSpacing(0f, 1.3f);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        if (text != null) {
            // Only "fa" gets Persian digits; "en", "ar", "zh" and any other code all get English
            // digits.
            if (PreferenceHandler.getDefaultLanguage(App.getAppContext()).equals("fa")) {
                text = FontHelper.toPersianNumber(text.toString());

            } else {
                text = FontHelper.toEnglishNumber(text.toString());
            }
        }
        super.setText(text, type);
    }
}
