/*
 * Wraps an int pkId that cannot change after construction.
 */
package com.project.xenotictracker.event;

public class SendSelectDevice {

    private int pkId;

    public SendSelectDevice(int pkId) {
        this.pkId = pkId;
    }

    public int getPkId() {
        return pkId;
    }
}
