/*
 * Converts a BATTERY_STATUS message between its fields and a MAVLink payload. pack writes the
 * fields into a new MAVLinkPacket, and unpack, which the packet constructor calls, reads them back
 * in the same order. The first ten fields are always transferred. time_remaining, charge_state,
 * voltages_ext, mode and fault_bitmask are transferred only when isMavlink2 is set, so a v1 round
 * trip leaves them untouched.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

import java.util.Arrays;

/**
 * BATTERY_STATUS: per-battery cell voltages, current, consumption and remaining charge.
 */
public class msg_battery_status extends MAVLinkMessage{

    private static final long serialVersionUID = 147;

    public static final int MAVLINK_MSG_ID_BATTERY_STATUS = 147;
    /**
     * 36 base bytes (4+4+2+10×2+2+1+1+1+1) plus 18 extension bytes (4+1+4×2+1+4) gives 54.
     */
    public static final int MAVLINK_MSG_LENGTH = 54;

    public int current_consumed;
    public int energy_consumed;
    /**
     * temperature and current_battery are signed 16-bit values written with putShort. The short
     * fields id, battery_function, type, charge_state and mode only hold the 0..255 range of
     * unsigned bytes.
     */
    public short temperature;
    /**
     * Ten unsigned 16-bit cells, so the array length fixes 20 payload bytes; resizing it shifts
     * every later field.
     */
    public int[] voltages = new int[10];
    public short current_battery;
    public short id;
    public short battery_function;
    public short type;
    /**
     * Signed byte written with putByte, unlike the unsigned byte fields before it, so negative
     * values survive the round trip.
     */
    public byte battery_remaining;
    /**
     * First extension field; from here on, fields move only when isMavlink2 is true.
     */
    public int time_remaining;
    public short charge_state;
    public int[] voltages_ext = new int[4];
    public short mode;
    /**
     * Unsigned 32-bit on the wire, held in long so high bits do not make it negative.
     */
    public long fault_bitmask;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_BATTERY_STATUS;
        packet.payload.putInt(current_consumed);
        packet.payload.putInt(energy_consumed);
        packet.payload.putShort(temperature);
        for (int i = 0; i < voltages.length; i++) packet.payload.putUnsignedShort(voltages[i]);
        packet.payload.putShort(current_battery);
        packet.payload.putUnsignedByte(id);
        packet.payload.putUnsignedByte(battery_function);
        packet.payload.putUnsignedByte(type);
        packet.payload.putByte(battery_remaining);
        // Extension block: for v1 the payload ends after battery_remaining at byte 36.
        if (isMavlink2) {
            packet.payload.putInt(time_remaining);
            packet.payload.putUnsignedByte(charge_state);
            for (int i = 0; i < voltages_ext.length; i++) packet.payload.putUnsignedShort(voltages_ext[i]);
            packet.payload.putUnsignedByte(mode);
            packet.payload.putUnsignedInt(fault_bitmask);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.current_consumed = payload.getInt();
        this.energy_consumed = payload.getInt();
        this.temperature = payload.getShort();
        for (int i = 0; i < this.voltages.length; i++) this.voltages[i] = payload.getUnsignedShort();
        this.current_battery = payload.getShort();
        this.id = payload.getUnsignedByte();
        this.battery_function = payload.getUnsignedByte();
        this.type = payload.getUnsignedByte();
        this.battery_remaining = payload.getByte();
        // Must mirror the write order in pack; skipping this block for v1 leaves the earlier
        // values of these fields in place.
        if (isMavlink2) {
            this.time_remaining = payload.getInt();
            this.charge_state = payload.getUnsignedByte();
            for (int i = 0; i < this.voltages_ext.length; i++) this.voltages_ext[i] = payload.getUnsignedShort();
            this.mode = payload.getUnsignedByte();
            this.fault_bitmask = payload.getUnsignedInt();
        }
    }

    public msg_battery_status(){
        msgid = MAVLINK_MSG_ID_BATTERY_STATUS;
    }

    /**
     * isMavlink2 is copied before unpack because unpack branches on it.
     */
    public msg_battery_status(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_BATTERY_STATUS;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_BATTERY_STATUS - sysid:"+sysid+" compid:"+compid+" current_consumed:"+current_consumed+" energy_consumed:"+energy_consumed+" temperature:"+temperature+" voltages:"+Arrays.toString(voltages)+" current_battery:"+current_battery+" id:"+id+" battery_function:"+battery_function+" type:"+type+" battery_remaining:"+battery_remaining+" time_remaining:"+time_remaining+" charge_state:"+charge_state+" voltages_ext:"+Arrays.toString(voltages_ext)+" mode:"+mode+" fault_bitmask:"+fault_bitmask;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_BATTERY_STATUS";
    }
}
