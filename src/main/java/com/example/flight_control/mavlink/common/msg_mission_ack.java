/*
 * Serializes and parses a mission acknowledgement of three unsigned bytes (target system, target
 * component and type), plus a mission_type byte sent only in MAVLink 2. pack writes them in
 * declaration order after copying the header ids, and unpack reads them back in that order from
 * the start of the payload.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * MISSION_ACK: result of a mission transfer.
 */
public class msg_mission_ack extends MAVLinkMessage{

    private static final long serialVersionUID = 47;

    public static final int MAVLINK_MSG_ID_MISSION_ACK = 47;
    /**
     * Three base bytes plus the one-byte mission_type extension give 4.
     */
    public static final int MAVLINK_MSG_LENGTH = 4;

    /**
     * Each unsigned byte is kept in a short so 0 to 255 is held without sign wrap.
     */
    public short target_system;
    public short target_component;
    public short type;
    public short mission_type;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_MISSION_ACK;
        packet.payload.putUnsignedByte(target_system);
        packet.payload.putUnsignedByte(target_component);
        packet.payload.putUnsignedByte(type);
        // The extension byte follows the base fields and is skipped for MAVLink 1 packets, where
        // only three bytes are written.
        if (isMavlink2) {
            packet.payload.putUnsignedByte(mission_type);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.target_system = payload.getUnsignedByte();
        this.target_component = payload.getUnsignedByte();
        this.type = payload.getUnsignedByte();
        if (isMavlink2) {
            this.mission_type = payload.getUnsignedByte();
        }
    }

    public msg_mission_ack(){
        msgid = MAVLINK_MSG_ID_MISSION_ACK;
    }

    /**
     * isMavlink2 must be copied before unpack runs, because unpack checks the flag to decide
     * whether to read mission_type.
     */
    public msg_mission_ack(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_MISSION_ACK;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_MISSION_ACK - sysid:"+sysid+" compid:"+compid+" target_system:"+target_system+" target_component:"+target_component+" type:"+type+" mission_type:"+mission_type;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_MISSION_ACK";
    }
}
