/*
 * Holds one pkId, fixed at construction and exposed only through a getter.
 */
package com.project.xenotictracker.event;

public class SendRemoveDevice {

    private int pkId;

    public SendRemoveDevice(int pkId) {
        this.pkId = pkId;
    }

    public int getPkId() {
        return pkId;
    }
}
