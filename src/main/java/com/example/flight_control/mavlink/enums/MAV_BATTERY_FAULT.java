package com.example.flight_control.mavlink.enums;

/***
 * java version of mavlink
 * Smart battery supply status/fault flags (bitmap) for SMART_BATTERY_INFO
 */
public class MAV_BATTERY_FAULT {
    /***
     * Battery has deep discharged
     */
    public static final int MAV_BATTERY_FAULT_DEEP_DISCHARGE=1;
    /***
     * Voltage spikes
     */
    public static final int MAV_BATTERY_FAULT_SPIKES=2;
    /***
     * One or more cells have failed. Battery should also report BATTERY_FAILED state.
     */
    public static final int MAV_BATTERY_FAULT_CELL_FAIL=4;
    /***
     * Over-current fault
     */
    public static final int MAV_BATTERY_FAULT_OVER_CURRENT=8;
    /***
     * Over-temperature fault
     */
    public static final int MAV_BATTERY_FAULT_OVER_TEMPERATURE=16;
    /***
     * Under-temperature fault
     */
    public static final int MAV_BATTERY_FAULT_UNDER_TEMPERATURE=32;
    /***
     * Vehicle voltage is not compatible with this battery (batt voltage too high/low).
     */
    public static final int MAV_BATTERY_FAULT_INCOMPATIBLE_VOLTAGE=64;
    /***
     * Battery firmware is not compatible with current autopilot firmware.
     */
    public static final int MAV_BATTERY_FAULT_INCOMPATIBLE_FIRMWARE=128;
    /***
     * Battery is not compatible due to cell configuration (e.g. 5s1p when vehicle requires 6s).
     */
    public static final int BATTERY_FAULT_INCOMPATIBLE_CELLS_CONFIGURATION=256;
    /***
     * ENUM_END
     */
    public static final int MAV_BATTERY_FAULT_ENUM_END=257;
}
