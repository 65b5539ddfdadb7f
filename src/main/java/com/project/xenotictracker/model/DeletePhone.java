/*
 * Three Boolean flags, one per numbered phone slot, that Gson can write for @Expose fields; a flag
 * never set stays null, and Gson omits null fields by default.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;

public class DeletePhone {
    @Expose
    private Boolean number1;
    @Expose
    private Boolean number2;
    @Expose
    private Boolean number3;

    /**
     * The primitive argument is autoboxed, so once a setter runs that flag can no longer be null.
     */
    public void setNumber1(boolean number1) {
        this.number1 = number1;
    }

    public void setNumber2(boolean number2) {
        this.number2 = number2;
    }

    public void setNumber3(boolean number3) {
        this.number3 = number3;
    }
}
