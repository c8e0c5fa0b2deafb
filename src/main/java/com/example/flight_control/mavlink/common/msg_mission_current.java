/*
 * Serializes and parses a mission progress message whose only base field is the 16-bit sequence
 * number seq. total, mission_state and mission_mode are extension fields that pack writes and
 * unpack reads only when isMavlink2 is set. The two methods keep one field order, and the packet
 * constructor sets the flag from the packet before it parses.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * MISSION_CURRENT: sequence number of the active mission item.
 */
public class msg_mission_current extends MAVLinkMessage{

    private static final long serialVersionUID = 42;

    public static final int MAVLINK_MSG_ID_MISSION_CURRENT = 42;
    /**
     * 2 bytes for seq plus 2 + 1 + 1 for the extensions gives 6.
     */
    public static final int MAVLINK_MSG_LENGTH = 6;

    /**
     * seq and total are unsigned 16-bit values held in int; mission_state and mission_mode are
     * unsigned bytes held in short.
     */
    public int seq;
    public int total;
    public short mission_state;
    public short mission_mode;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_MISSION_CURRENT;
        packet.payload.putUnsignedShort(seq);
        // For MAVLink 1 only seq is written, so the other three fields are not carried at all.
        if (isMavlink2) {
            packet.payload.putUnsignedShort(total);
            packet.payload.putUnsignedByte(mission_state);
            packet.payload.putUnsignedByte(mission_mode);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.seq = payload.getUnsignedShort();
        // Skipped for MAVLink 1, which leaves total, mission_state and mission_mode as they were:
        // 0 on a freshly constructed object.
        if (isMavlink2) {
            this.total = payload.getUnsignedShort();
            this.mission_state = payload.getUnsignedByte();
            this.mission_mode = payload.getUnsignedByte();
        }
    }

    public msg_mission_current(){
        msgid = MAVLINK_MSG_ID_MISSION_CURRENT;
    }

    public msg_mission_current(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_MISSION_CURRENT;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_MISSION_CURRENT - sysid:"+sysid+" compid:"+compid+" seq:"+seq+" total:"+total+" mission_state:"+mission_state+" mission_mode:"+mission_mode;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_MISSION_CURRENT";
    }
}
