/*
 * Holds a device id, its type string and a connection state, set only in the constructor and read
 * through getters, with no Gson annotations.
 */
package com.project.xenotictracker.model;

public class DeviceType {

    private Integer id;
    private String type;
    private Integer isConnected;

    public DeviceType(Integer id, String type, Integer isConnected) {
        this.id = id;
        this.type = type;
        this.isConnected = isConnected;
    }

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Integer getIsConnected() {
        return isConnected;
    }
}
