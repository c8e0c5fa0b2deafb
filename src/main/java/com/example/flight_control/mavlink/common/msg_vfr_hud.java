/*
 * Converts the VFR_HUD message between its public fields and a MAVLink payload. pack writes the
 * four floats and then the two 16-bit values into a new MAVLinkPacket. unpack reads them back in
 * that same order, so the two methods must be edited together. The packet-taking constructor
 * copies the header values and isMavlink2 before calling unpack, and no field here depends on the
 * protocol version.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * VFR_HUD: air and ground speed (m/s), heading, throttle, altitude and climb rate.
 */
public class msg_vfr_hud extends MAVLinkMessage{

    private static final long serialVersionUID = 74;

    public static final int MAVLINK_MSG_ID_VFR_HUD = 74;
    /**
     * 20 bytes: four 4-byte floats (16) plus two 2-byte values (4).
     */
    public static final int MAVLINK_MSG_LENGTH = 20;

    public float airspeed;
    public float groundspeed;
    public float alt;
    public float climb;
    /**
     * heading is signed 16-bit. throttle is unsigned 16-bit held in int, so 0 to 65535 stay
     * positive.
     */
    public short heading;
    public int throttle;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_VFR_HUD;
        packet.payload.putFloat(airspeed);
        packet.payload.putFloat(groundspeed);
        packet.payload.putFloat(alt);
        packet.payload.putFloat(climb);
        packet.payload.putShort(heading);
        packet.payload.putUnsignedShort(throttle);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.airspeed = payload.getFloat();
        this.groundspeed = payload.getFloat();
        this.alt = payload.getFloat();
        this.climb = payload.getFloat();
        this.heading = payload.getShort();
        this.throttle = payload.getUnsignedShort();
    }

    public msg_vfr_hud(){
        msgid = MAVLINK_MSG_ID_VFR_HUD;
    }

    public msg_vfr_hud(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_VFR_HUD;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_VFR_HUD - sysid:"+sysid+" compid:"+compid+" airspeed:"+airspeed+" groundspeed:"+groundspeed+" alt:"+alt+" climb:"+climb+" heading:"+heading+" throttle:"+throttle;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_VFR_HUD";
    }
}
