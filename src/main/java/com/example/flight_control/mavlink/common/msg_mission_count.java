/*
 * Serializes and parses a mission count message: a 16-bit unsigned count, target system and target
 * component bytes, and, for MAVLink 2 only, a mission_type byte. Both pack and unpack follow that
 * order. The packet constructor copies sysid, compid and isMavlink2 from the packet before
 * unpacking, so the extension decision matches the received packet.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * MISSION_COUNT: number of items of a mission upload or download.
 */
public class msg_mission_count extends MAVLinkMessage{

    private static final long serialVersionUID = 44;

    public static final int MAVLINK_MSG_ID_MISSION_COUNT = 44;
    /**
     * 2 + 1 + 1 = 4 base bytes plus the one-byte extension gives 5.
     */
    public static final int MAVLINK_MSG_LENGTH = 5;

    /**
     * Held in int because it is sent as an unsigned 16-bit value, 0 to 65535; larger values do not
     * fit the two bytes pack writes.
     */
    public int count;
    public short target_system;
    public short target_component;
    public short mission_type;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_MISSION_COUNT;
        packet.payload.putUnsignedShort(count);
        packet.payload.putUnsignedByte(target_system);
        packet.payload.putUnsignedByte(target_component);
        if (isMavlink2) {
            packet.payload.putUnsignedByte(mission_type);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.count = payload.getUnsignedShort();
        this.target_system = payload.getUnsignedByte();
        this.target_component = payload.getUnsignedByte();
        // For a MAVLink 1 payload mission_type is not read and keeps its earlier value.
        if (isMavlink2) {
            this.mission_type = payload.getUnsignedByte();
        }
    }

    /**
     * Only the message id is set here; sysid, compid and isMavlink2 must be assigned before pack.
     */
    public msg_mission_count(){
        msgid = MAVLINK_MSG_ID_MISSION_COUNT;
    }

    public msg_mission_count(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_MISSION_COUNT;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_MISSION_COUNT - sysid:"+sysid+" compid:"+compid+" count:"+count+" target_system:"+target_system+" target_component:"+target_component+" mission_type:"+mission_type;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_MISSION_COUNT";
    }
}
