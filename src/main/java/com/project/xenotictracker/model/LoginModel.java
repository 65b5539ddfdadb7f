/*
 * Login request body with public phone and password fields that Gson writes through @Expose.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;

public class LoginModel {

    @Expose
    public String phone;
    @Expose
    public String password;

    public LoginModel(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    /**
     * Leaves password null, so Gson's default settings write only the phone.
     */
    public LoginModel(String phone) {
        this.phone = phone;
    }
}
