/*
 * Holds one public boolean, add, set by the constructor and writable afterwards.
 */
package com.project.xenotictracker.event;

public class AddNewDevice {

    public boolean add;

    public AddNewDevice(boolean add) {
        this.add = add;
    }
}
