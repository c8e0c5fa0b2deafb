package com.example.flight_control.mavlink.enums;

/***
 * java version of mavlink
 * Battery mode
 */
public class MAV_BATTERY_MODE {
    /***
     * Default (unknown) battery mode
     */
    public static final int MAV_BATTERY_MODE_UNKNOWN=0;
    /***
     * Battery is auto discharging
     */
    public static final int MAV_BATTERY_MODE_AUTO_DISCHARGING=1;
    /***
     * Battery is in hot-swap mode
     */
    public static final int MAV_BATTERY_MODE_HOT_SWAP=2;
    /***
     * ENUM_END
     */
    public static final int MAV_BATTERY_MODE_ENUM_END=3;
}
