/*
 * Converts a GLOBAL_POSITION_INT message between its fields and a MAVLink payload. pack writes the
 * timestamp, four 32-bit position values, three signed 16-bit velocities and the heading in fixed
 * order. unpack, which the packet constructor calls, reads them in the same order. There is no
 * extension block, so isMavlink2 does not change the 28 bytes transferred.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * GLOBAL_POSITION_INT: fused position (degE7), altitude MSL and relative (mm), velocity (cm/s),
 * heading (cdeg).
 */
public class msg_global_position_int extends MAVLinkMessage{

    private static final long serialVersionUID = 33;

    public static final int MAVLINK_MSG_ID_GLOBAL_POSITION_INT = 33;
    /**
     * 4 for time_boot_ms + 4×4 for lat, lon, alt and relative_alt + 3×2 for velocities + 2 for hdg
     * = 28.
     */
    public static final int MAVLINK_MSG_LENGTH = 28;

    /**
     * Unsigned 32-bit on the wire, held in long so it stays positive past Integer.MAX_VALUE.
     */
    public long time_boot_ms;
    public int lat;
    public int lon;
    public int alt;
    public int relative_alt;
    /**
     * vx, vy and vz are signed 16-bit values written with putShort, so negative velocities keep
     * their sign.
     */
    public short vx;
    public short vy;
    public short vz;
    /**
     * Unsigned 16-bit, held in int so 0..65535 stays positive, unlike the signed velocity shorts.
     */
    public int hdg;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_GLOBAL_POSITION_INT;
        packet.payload.putUnsignedInt(time_boot_ms);
        packet.payload.putInt(lat);
        packet.payload.putInt(lon);
        packet.payload.putInt(alt);
        packet.payload.putInt(relative_alt);
        packet.payload.putShort(vx);
        packet.payload.putShort(vy);
        packet.payload.putShort(vz);
        packet.payload.putUnsignedShort(hdg);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so decoding starts at time_boot_ms.
        payload.resetIndex();
        this.time_boot_ms = payload.getUnsignedInt();
        this.lat = payload.getInt();
        this.lon = payload.getInt();
        this.alt = payload.getInt();
        this.relative_alt = payload.getInt();
        this.vx = payload.getShort();
        this.vy = payload.getShort();
        this.vz = payload.getShort();
        this.hdg = payload.getUnsignedShort();
    }

    public msg_global_position_int(){
        msgid = MAVLINK_MSG_ID_GLOBAL_POSITION_INT;
    }

    /**
     * Header fields are copied first; unpack then fills the payload fields.
     */
    public msg_global_position_int(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_GLOBAL_POSITION_INT;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_GLOBAL_POSITION_INT - sysid:"+sysid+" compid:"+compid+" time_boot_ms:"+time_boot_ms+" lat:"+lat+" lon:"+lon+" alt:"+alt+" relative_alt:"+relative_alt+" vx:"+vx+" vy:"+vy+" vz:"+vz+" hdg:"+hdg;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_GLOBAL_POSITION_INT";
    }
}
