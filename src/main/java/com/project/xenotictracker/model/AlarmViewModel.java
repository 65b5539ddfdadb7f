package com.project.xenotictracker.model;

import java.util.List;

/**
 * A device id with its alarms, as the message list groups them.
 */
public class AlarmViewModel {

    private int deviceId;
    private List<Alarm> alarms;

    public AlarmViewModel(int deviceId, List<Alarm> alarms) {
        this.deviceId = deviceId;
        this.alarms = alarms;
    }
}
