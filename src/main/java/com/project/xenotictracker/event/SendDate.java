/*
 * Wraps one date string in a public field set by the constructor.
 */
package com.project.xenotictracker.event;

public class SendDate {
    public String date;

    public SendDate(String date) {
        this.date = date;
    }
}
