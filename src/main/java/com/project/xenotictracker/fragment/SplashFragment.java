/*
 * Builds the first page of the login pager. Each of the four text buttons plays a click animation
 * and then moves the host LoginActivity's pager to a fixed page: register to 1, login to 2,
 * activation code to 4, language to 5. When the persisted restart flag is false, onCreateView
 * starts a guided tour at the first button whose seen flag is still false. Each step's dismiss
 * handler either marks its button seen and opens the next step, or marks all four seen when
 * unGuide is set. A SendGuideIcon event clears the four flags, and the fragment stays registered
 * on the default EventBus from onCreateView until onDestroy.
 */
package com.project.xenotictracker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.project.xenotictracker.GuidePage;
import com.project.xenotictracker.LoginActivity;
import com.project.xenotictracker.R;
import com.project.xenotictracker.event.SendGuideIcon;
import com.project.xenotictracker.guide.GuideMessageView;
import com.project.xenotictracker.helper.AnimationHelper;
import com.project.xenotictracker.helper.PreferenceHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashFragment extends Fragment{

    /**
     * Button views, reassigned on every onCreateView and used as tour anchors by the show*Tour
     * methods.
     */
    TextView register, gotoCod, gotoLang, login;
    /**
     * Only its unGuide flag is read, by every tour dismiss handler, to choose between continuing
     * the tour and ending it.
     */
    GuideMessageView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_fragment, container, false);

        register = (TextView) view.findViewById(R.id.register);
        gotoLang = (TextView) view.findViewById(R.id.gotoLang);

        login = (TextView) view.findViewById(R.id.login);

        gotoCod = (TextView) view.findViewById(R.id.gotoCod);

        messageView = new GuideMessageView(getActivity());

        // The guard matters because registration lasts until onDestroy while onCreateView can run
        // again, and greenrobot EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page switch is handed to clickAnimation as a Runnable, and the cast requires
                // the host activity to be a LoginActivity.
                AnimationHelper.clickAnimation(login, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) getActivity()).pager.setCurrentItem(2,true);
                    }
                });
            }
        });

        gotoLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.clickAnimation(gotoLang, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) getActivity()).pager.setCurrentItem(5,true);
                    }
                });
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.clickAnimation(register, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) getActivity()).pager.setCurrentItem(1,true);
                        // This goes through the project's own EventBus singleton rather than
                        // greenrobot's default bus, asking the register page to show its password
                        // guide.
                        com.project.xenotictracker.event.EventBus.getInstance().postShowGuidePasswordAction(com.project.xenotictracker.event.EventBus.ACTION_SHOW_GUIDE_PASSWORD);
                    }
                });

            }
        });

        // Records this page as the origin each time the view is created.
        PreferenceHandler.setWhereComeFrome(getActivity(),"FirstPage");

        gotoCod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.clickAnimation(gotoCod, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) getActivity()).pager.setCurrentItem(4,true);
                    }
                });
            }
        });


        // The flag is set to true before any tour starts, so later view creations skip the tour
        // until something clears it. For example, if login is seen but sign is not, showSignTour
        // runs and then chains to the language step.
        if (!PreferenceHandler.getRestartState(getActivity())) {
            PreferenceHandler.setRestartState(getActivity(), true);
            if (!PreferenceHandler.getGuideFirstPageLoginButton(getActivity())) {
                showLoginTour();
            } else if (!PreferenceHandler.getGuideFirstPageSignButton(getActivity())) {
                showSignTour();
            } else if (!PreferenceHandler.getGuideFirstPageActivationButton(getActivity())){
                showActiveTour();
            } else if (!PreferenceHandler.getGuideFirstPageLanguageButton(getActivity())){
                showLanguageTour();
            }
        }

        // Stores the marker "finish" as the active fragment each time this view is built.
        PreferenceHandler.setActiveFragmentNow(getActivity(),"finish");

        return view;
    }

    /**
     * Anchors the first tour step on the login button. A normal dismiss continues to the
     * activation step; with unGuide set, all four flags become true, so the check in onCreateView
     * picks no step again.
     */
    private void showLoginTour() {

        GuidePage.show(getActivity(), login,
                getActivity().getResources().getString(R.string.guide_login_button_title),
                getActivity().getResources().getString(R.string.guide_login_button_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        if (!messageView.unGuide){
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            showActiveTour();
                        } else {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);
                        }
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View view) {}
                });

    }

    /**
     * Final step of the chain, so a normal dismiss marks only the language button seen and opens
     * nothing further.
     */
    private void showLanguageTour() {
        GuidePage.show(getActivity(), gotoLang,
                getActivity().getResources().getString(R.string.guide_language_button_title),
                getActivity().getResources().getString(R.string.choose_language_app),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        if (!messageView.unGuide){
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                        } else {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);
                        }
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View view) {}
                });
    }

    /**
     * Highlights the register button; a normal dismiss marks it seen and continues to the language
     * step.
     */
    private void showSignTour() {
        GuidePage.show(getActivity(), register,
                getActivity().getResources().getString(R.string.guide_sign_button_title),
                getActivity().getResources().getString(R.string.guide_sign_button_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        if (!messageView.unGuide){
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            showLanguageTour();
                        } else {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);
                        }
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View view) {}
                });
    }

    /**
     * Highlights the activation-code button; a normal dismiss marks it seen and continues to the
     * sign step. The full chain is therefore login, activation, sign, language.
     */
    private void showActiveTour() {
        GuidePage.show(getActivity(), gotoCod,
                getActivity().getResources().getString(R.string.guide_activation_button_title),
                getActivity().getResources().getString(R.string.guide_activation_button_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        if (!messageView.unGuide){
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);
                            showSignTour();
                        } else {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);
                        }
                    }
                },
                new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View view) {}
                });
    }

    /**
     * Resets all four seen flags so the tour can be shown again. The restart flag is left as it
     * is, so the tour only reappears on a view creation where that flag is false.
     */
    @Subscribe
    public void getEvent(SendGuideIcon event){
        PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), false);
        PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), false);
        PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), false);
        PreferenceHandler.setGuideFirstPageSignButton(getActivity(), false);
    }

    /**
     * Unregisters before calling super, ending the subscription that onCreateView set up.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
