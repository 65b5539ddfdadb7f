/*
 * Shows a dialog with English (en), Persian (fa), Arabic (ar) and Chinese (zh) rows, highlights
 * the language stored in preferences, and switches the app to the row the user taps. The Activity
 * comes from init or, if init was not called, from getActivity when the view is created. A tap
 * first restyles all four labels and rows. It then plays a slide-out, and when that ends it
 * applies and saves the locale code, sets the login-language flag, schedules an activity restart
 * and dismisses the dialog. Tapping the outer parent view only slides the dialog out and dismisses
 * it.
 */
package com.project.xenotictracker.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.project.xenotictracker.App;
import com.project.xenotictracker.LocaleUtils;
import com.project.xenotictracker.R;
import com.project.xenotictracker.helper.PreferenceHandler;

import java.util.Locale;

public class DialogLanguage extends BaseDialog {

    /**
     * Row containers for each language, plus the outer parent. parent is looked up only in
     * initViews.
     */
    private RelativeLayout parent, english, persian, arabic, chini;
    /**
     * Labels inside the rows. The tapped row's label turns white and the other three turn black.
     */
    private TextView tvPersian, tvArabic, tvChini, tvEnglish;
    private View rootView;
    /**
     * Activity whose configuration is read and which is restarted after a language change.
     */
    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fallback for when init was not called, so the locale handlers still have an Activity to
        // read and restart.
        if (activity == null) {
            activity = getActivity();
        }
        rootView = inflater.inflate(R.layout.language_dialog, container);
        english = rootView.findViewById(R.id.english);
        persian = rootView.findViewById(R.id.persian);
        arabic = rootView.findViewById(R.id.arabic);
        chini = rootView.findViewById(R.id.chini);
        // The labels are looked up only here, so the click handlers set up later in initViews rely
        // on this having run first.
        tvPersian = rootView.findViewById(R.id.tv_persian);
        tvEnglish = rootView.findViewById(R.id.tv_english);
        tvArabic = rootView.findViewById(R.id.tv_arbic);
        tvChini = rootView.findViewById(R.id.tv_chini);


        // Highlighting and listeners are wired only while the fragment is attached. Any failure
        // there is printed and swallowed, and the dialog may then show without click handlers.
        if (isAdded()) {
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The entry animation is posted so it runs once the view is attached, not during
        // inflation.
        rootView.post(() -> {
            try {
                YoYo.with(Techniques.BounceInUp).playOn(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        return rootView;
    }


    private void initViews(View root) {
        // These lookups repeat the ones in onCreateView. This method also fetches parent, which
        // the outside-tap handler at the end needs.
        english = root.findViewById(R.id.english);
        persian = root.findViewById(R.id.persian);
        parent = root.findViewById(R.id.parent);
        english = root.findViewById(R.id.english);
        persian = root.findViewById(R.id.persian);
        arabic = root.findViewById(R.id.arabic);
        chini = root.findViewById(R.id.chini);

        // The initial highlight follows the stored code. Any code other than fa, en, ar or zh
        // leaves every row unhighlighted. The stored value is read again for each comparison.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")) {
            persian.setBackgroundColor(Color.parseColor("#26A69A"));
        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("en")) {
            english.setBackgroundColor(Color.parseColor("#26A69A"));
        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            arabic.setBackgroundColor(Color.parseColor("#26A69A"));
        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("zh")) {
            chini.setBackgroundColor(Color.parseColor("#26A69A"));
        }

        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restyle happens at once, so the choice shows while the slide-out runs. The
                // chosen row gets the highlight color and the others get #00FFFFFF, which is fully
                // transparent.
                tvPersian.setTextColor(Color.parseColor("#000000"));
                tvArabic.setTextColor(Color.parseColor("#000000"));
                tvChini.setTextColor(Color.parseColor("#000000"));
                tvEnglish.setTextColor(Color.parseColor("#ffffff"));

                english.setBackgroundColor(Color.parseColor("#26A69A"));
                chini.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                arabic.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                persian.setBackgroundColor(Color.parseColor("#00FFFFFF"));

                // Picking the language that is already stored only closes the dialog, with no
                // animation, locale change or restart.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("en")) {
                    dismiss();
                    return;
                }

                // The locale is applied to the Application, then the config is updated and the
                // code is saved. The restart is posted 150 ms ahead, so it runs after the
                // dismiss() below.
                YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        LocaleUtils.setLocale(new Locale("en"), (Application) App.getAppContext());
                        // activity must be non-null here, because its current Configuration is
                        // passed to updateConfig.
                        LocaleUtils.updateConfig((Application) App.getAppContext(), activity.getResources().getConfiguration());
                        PreferenceHandler.setDefaultLanguage(App.getAppContext(), "en");
                        checkLognLanguage();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocaleUtils.restartActivityFirst(activity);

                            }
                        }, 150);

                        dismiss();
                    }
                }).playOn(rootView);

            }
        });

        persian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEnglish.setTextColor(Color.parseColor("#000000"));
                tvArabic.setTextColor(Color.parseColor("#000000"));
                tvChini.setTextColor(Color.parseColor("#000000"));
                tvPersian.setTextColor(Color.parseColor("#ffffff"));

                english.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                chini.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                arabic.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                persian.setBackgroundColor(Color.parseColor("#26A69A"));

                // Same early exit as the English row, for a stored fa.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")) {
                    dismiss();
                    return;
                }

                // Same sequence as the English branch, with code fa.
                YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        LocaleUtils.setLocale(new Locale("fa"), (Application) App.getAppContext());
                        LocaleUtils.updateConfig((Application) App.getAppContext(), activity.getResources().getConfiguration());
                        PreferenceHandler.setDefaultLanguage(App.getAppContext(), "fa");
                        checkLognLanguage();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocaleUtils.restartActivityFirst(activity);

                            }
                        }, 150);
                        dismiss();
                    }
                }).playOn(rootView);

            }
        });

        arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPersian.setTextColor(Color.parseColor("#000000"));
                tvEnglish.setTextColor(Color.parseColor("#000000"));
                tvChini.setTextColor(Color.parseColor("#000000"));
                tvArabic.setTextColor(Color.parseColor("#ffffff"));

                english.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                chini.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                arabic.setBackgroundColor(Color.parseColor("#26A69A"));
                persian.setBackgroundColor(Color.parseColor("#00FFFFFF"));


                // The Arabic row has no already-stored check. Tapping it when ar is stored still
                // plays the slide-out, rewrites the locale, saves ar and restarts the activity.
                YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        LocaleUtils.setLocale(new Locale("ar"), (Application) App.getAppContext());
                        LocaleUtils.updateConfig((Application) App.getAppContext(), activity.getResources().getConfiguration());
                        PreferenceHandler.setDefaultLanguage(App.getAppContext(), "ar");
                        checkLognLanguage();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocaleUtils.restartActivityFirst(activity);

                            }
                        }, 150);

                        dismiss();
                    }
                }).playOn(rootView);

            }
        });

        chini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPersian.setTextColor(Color.parseColor("#000000"));
                tvArabic.setTextColor(Color.parseColor("#000000"));
                tvEnglish.setTextColor(Color.parseColor("#000000"));
                tvChini.setTextColor(Color.parseColor("#ffffff"));

                english.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                chini.setBackgroundColor(Color.parseColor("#26A69A"));
                arabic.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                persian.setBackgroundColor(Color.parseColor("#00FFFFFF"));

                // Same early exit as the English row, for a stored zh.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("zh")) {
                    dismiss();
                    return;
                }
                YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Same sequence as the English branch, with code zh.
                        LocaleUtils.setLocale(new Locale("zh"), (Application) App.getAppContext());
                        LocaleUtils.updateConfig((Application) App.getAppContext(), activity.getResources().getConfiguration());
                        PreferenceHandler.setDefaultLanguage(App.getAppContext(), "zh");
                        checkLognLanguage();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocaleUtils.restartActivityFirst(activity);

                            }
                        }, 150);

                        dismiss();
                    }
                }).playOn(rootView);

            }
        });

        // Tapping the outer area slides the dialog out and dismisses it without changing the
        // locale or any preference.
        parent.setOnClickListener(view -> YoYo.with(Techniques.SlideOutDown).duration(DialogHelper.ANIMATION_DURATION).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        }).playOn(rootView));


    }

    /**
     * Turns the login-language preference on after a language switch. Once it is true it is left
     * as is, so later switches write nothing more.
     */
    private void checkLognLanguage() {
        if (!PreferenceHandler.getLoginLanguage(App.getAppContext())) {
            PreferenceHandler.setLoginLanguage(App.getAppContext(), true);
        }
    }

}
