/*
 * Holds one snapshot of a vehicle's state: position, altitude, heading, speed, a mode and a
 * battery percentage. Every field is a plain mutable value behind a getter and setter pair. No
 * ranges or units are enforced, so callers keep the values consistent.
 */
package com.example.hand_brain.entity;

public class UavState {

    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * 机头朝向，相对于正北（度）
     */
    private double heading;
    private double speed;
    /**
     * The mode is free text; no set of allowed names is enforced.
     */
    private String mode;
    /**
     * 电池电量（%）
     */
    private int batteryLevel;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
