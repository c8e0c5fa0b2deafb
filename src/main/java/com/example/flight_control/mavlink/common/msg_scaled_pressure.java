/*
 * Serializes and parses a pressure reading: an unsigned 32-bit timestamp, two float pressures, a
 * signed 16-bit temperature and, for MAVLink 2 only, a second signed 16-bit temperature. pack and
 * unpack follow that order. The version flag, copied by the packet constructor before unpack,
 * decides whether the last field is included.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * SCALED_PRESSURE: absolute and differential pressure (hPa) and temperature (cdegC).
 */
public class msg_scaled_pressure extends MAVLinkMessage{

    private static final long serialVersionUID = 29;

    public static final int MAVLINK_MSG_ID_SCALED_PRESSURE = 29;
    /**
     * 4 + 4 + 4 + 2 = 14 base bytes plus the 2-byte extension makes 16.
     */
    public static final int MAVLINK_MSG_LENGTH = 16;

    /**
     * Unsigned 32-bit on the wire, held in long so the whole range up to 4294967295 stays
     * non-negative.
     */
    public long time_boot_ms;
    public float press_abs;
    public float press_diff;
    public short temperature;
    public short temperature_press_diff;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_SCALED_PRESSURE;
        packet.payload.putUnsignedInt(time_boot_ms);
        packet.payload.putFloat(press_abs);
        packet.payload.putFloat(press_diff);
        // temperature is a base field and always written; only temperature_press_diff depends on
        // the version.
        packet.payload.putShort(temperature);
        if (isMavlink2) {
            packet.payload.putShort(temperature_press_diff);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.time_boot_ms = payload.getUnsignedInt();
        this.press_abs = payload.getFloat();
        this.press_diff = payload.getFloat();
        this.temperature = payload.getShort();
        if (isMavlink2) {
            // For MAVLink 1 this field is not read and keeps its earlier value.
            this.temperature_press_diff = payload.getShort();
        }
    }

    public msg_scaled_pressure(){
        msgid = MAVLINK_MSG_ID_SCALED_PRESSURE;
    }

    public msg_scaled_pressure(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_SCALED_PRESSURE;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_SCALED_PRESSURE - sysid:"+sysid+" compid:"+compid+" time_boot_ms:"+time_boot_ms+" press_abs:"+press_abs+" press_diff:"+press_diff+" temperature:"+temperature+" temperature_press_diff:"+temperature_press_diff;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_SCALED_PRESSURE";
    }
}
