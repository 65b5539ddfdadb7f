/*
 * Supplies a fixed set of six pages to a FragmentPagerAdapter by position. It relays the register
 * page's back event and the login page's finish event to one outer LoginRegisterPagerListener.
 * getItem attaches these relays to newly created pages, and instantiateItem attaches them again to
 * every page the FragmentManager hands back, including restored ones. closeGuideView reaches the
 * register page through the field those two methods keep up to date.
 */
package com.project.xenotictracker.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.project.xenotictracker.fragment.ForgotPasswordFragment;
import com.project.xenotictracker.fragment.GetActiveCodeFragment;
import com.project.xenotictracker.fragment.LoginFragment;
import com.project.xenotictracker.fragment.RegisterFragment;
import com.project.xenotictracker.fragment.SelectLanguageFragment;
import com.project.xenotictracker.fragment.SplashFragment;

public class LoginRegisterPager extends FragmentPagerAdapter {
    /**
     * Read when each relayed event fires, not when it is attached, so setting or replacing the
     * listener later still takes effect; while null, events are dropped.
     */
    LoginRegisterPagerListener loginRegisterPagerListener;
    /**
     * The register page most recently created or restored; closeGuideView calls into it.
     */
    RegisterFragment registerFragment;

    public LoginRegisterPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public long getItemId(int position) {
        // Keeps the default id, which is the position, so each position maps to one fragment tag
        // in the FragmentManager.
        return super.getItemId(position);
    }

    public void setLoginRegisterPagerListener(LoginRegisterPagerListener loginRegisterPagerListener) {
        this.loginRegisterPagerListener = loginRegisterPagerListener;
    }

    @Override
    public Fragment getItem(int position) {
        // The listeners below are attached when this method creates a page. A fragment the
        // FragmentManager already holds is reused without passing through here; instantiateItem
        // attaches them to it.
        switch (position){
            // Pages in order: 0 splash, 1 register, 2 login, 3 forgot password, 4 activation code,
            // 5 language selection; getCount must stay at 6 to match.
            case 0 :  return new SplashFragment();
            case 1:
                registerFragment = new RegisterFragment();
                registerFragment.setOnClickListener(new RegisterFragment.onClickListener() {
                    @Override
                    public void onBack() {
                        if (loginRegisterPagerListener!=null)
                            loginRegisterPagerListener.onBack();
                    }
                });
                return registerFragment;
            case  2:
                LoginFragment loginFragment =   new LoginFragment();
                loginFragment.setLoginFragmentListener(new LoginFragment.LoginFragmentListener() {
                    @Override
                    public void onFinsh() {
                        if (loginRegisterPagerListener!=null)
                            loginRegisterPagerListener.onFinsh();
                    }
                });
                return   loginFragment;
            case 3:
                return new ForgotPasswordFragment();
            case 4:
                return new GetActiveCodeFragment();
            case 5:
                return new SelectLanguageFragment(true);
        }
        // Only reached for positions outside 0 to 5, which getCount keeps the pager from asking
        // for.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already held under this position's tag, or calls
        // getItem to make a new one.
        Object item = super.instantiateItem(container, position);
        // Runs for new and reused fragments alike, so a freshly created page has its relay
        // attached a second time here.
        if (item instanceof RegisterFragment) {
            registerFragment = (RegisterFragment) item;
            registerFragment.setOnClickListener(new RegisterFragment.onClickListener() {
                @Override
                public void onBack() {
                    if (loginRegisterPagerListener!=null)
                        loginRegisterPagerListener.onBack();
                }
            });
        } else if (item instanceof LoginFragment) {
            ((LoginFragment) item).setLoginFragmentListener(new LoginFragment.LoginFragmentListener() {
                @Override
                public void onFinsh() {
                    if (loginRegisterPagerListener!=null)
                        loginRegisterPagerListener.onFinsh();
                }
            });
        }
        return item;
    }

    /**
     * registerFragment is assigned once page 1 has been instantiated. Before that it is null and
     * this call does nothing.
     */
    public void closeGuideView() {
        if (registerFragment != null)
            registerFragment.closeGiudeTour();
    }

    @Override
    public CharSequence getPageTitle(int position){
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem.
        return 6;
    }

    /**
     * Events relayed from the login page (onFinsh) and the register page (onBack).
     */
    public  interface LoginRegisterPagerListener{
        void onFinsh();
        void onBack();
    }
}
