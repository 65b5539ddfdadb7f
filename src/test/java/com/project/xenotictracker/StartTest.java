package com.project.xenotictracker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.project.xenotictracker.fragment.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    /** A first run goes from the launcher's splash to the login screen's first page. */
    @Test
    public void firstRunReachesTheLoginScreen() {
        Activity activity = Flow.start();
        assertTrue(activity instanceof LoginActivity);
        assertNotNull(Flow.fragment((LoginActivity) activity, SplashFragment.class));
    }
}
