package com.solvevik.zalroza.ritto.bean;

/** The door station's state as reported to the call screen. */
public class DeviceState {
    public boolean lightOpen;

    public DeviceState(boolean lightOpen) {
        this.lightOpen = lightOpen;
    }
}
