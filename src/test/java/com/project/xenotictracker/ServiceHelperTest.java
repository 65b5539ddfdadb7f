/*
 * Logs in through ServiceHelper with an encrypted phone number and password, stores the token from
 * the JSON reply with PreferenceHandler.setSecure, then sends a command through ServiceHelperX3
 * and checks that the stub server recorded it.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.project.xenotictracker.helper.PreferenceHandler;
import com.project.xenotictracker.model.GtcTracker;
import com.project.xenotictracker.model.LoginResModel;
import com.project.xenotictracker.webservice.ServiceHelper;
import com.project.xenotictracker.webservice.ServiceHelperX3;

import org.junit.Test;
import org.junit.runner.RunWith;

import retrofit2.Response;

@RunWith(AppTestRunner.class)
public class ServiceHelperTest {

    /** A login's token, once stored, goes with the next call, whose fields reach the server. */
    @Test
    public void sendsFieldsWithTheStoredToken() throws Exception {
        GtcTracker cipher = new GtcTracker();
        Response<String> login = ServiceHelper.getInstance()
                .login(cipher.encrypt("09121234567"), cipher.encrypt("demo1234"), "push").execute();
        assertEquals(200, login.code());
        // The token is stored before x3control is built and executed, so that call runs with it
        // already in place.
        PreferenceHandler.setSecure(App.getAppContext(), new Gson().fromJson(login.body(), LoginResModel.class).getToken());

        Response<String> command = ServiceHelperX3.getInstance().x3control(2, "SEARCHCAR#").execute();
        assertEquals(200, command.code());
        // commands(2) reads what the server recorded for the same id 2 that was passed to
        // x3control.
        assertTrue(Tracker.SERVER.commands(2).contains("SEARCHCAR#"));
    }
}
