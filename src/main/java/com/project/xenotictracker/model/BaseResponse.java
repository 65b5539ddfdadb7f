/*
 * Carries the message string from a server reply, which Gson fills through the @Expose field.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;

public class BaseResponse {

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
