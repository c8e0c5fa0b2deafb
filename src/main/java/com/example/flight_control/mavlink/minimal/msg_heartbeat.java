/*
 * Converts the HEARTBEAT message between its public fields and a MAVLink payload. pack puts the
 * 32-bit custom_mode and then five unsigned bytes into a new MAVLinkPacket. unpack resets the
 * payload index and reads them back in the same order. The packet-taking constructor copies the
 * header values and isMavlink2 before unpacking, and neither direction branches on the protocol
 * version.
 */
package com.example.flight_control.mavlink.minimal;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * HEARTBEAT: vehicle type, autopilot, mode flags and state, sent about once a second by every
 * system.
 */
public class msg_heartbeat extends MAVLinkMessage{

    /**
     * Set equal to the message id, as in the other message classes.
     */
    private static final long serialVersionUID = 0;

    public static final int MAVLINK_MSG_ID_HEARTBEAT = 0;
    /**
     * 9 bytes: one 4-byte unsigned int plus five single bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 9;

    /**
     * An unsigned 32-bit value is held in long so the full range up to 4294967295 stays positive.
     */
    public long custom_mode;
    /**
     * Unsigned bytes are held in short, so a wire byte of 0xFF reads back as 255 rather than -1.
     */
    public short type;
    public short autopilot;
    public short base_mode;
    public short system_status;
    public short mavlink_version;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        packet.payload.putUnsignedInt(custom_mode);
        packet.payload.putUnsignedByte(type);
        packet.payload.putUnsignedByte(autopilot);
        packet.payload.putUnsignedByte(base_mode);
        packet.payload.putUnsignedByte(system_status);
        packet.payload.putUnsignedByte(mavlink_version);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.custom_mode = payload.getUnsignedInt();
        this.type = payload.getUnsignedByte();
        this.autopilot = payload.getUnsignedByte();
        this.base_mode = payload.getUnsignedByte();
        this.system_status = payload.getUnsignedByte();
        this.mavlink_version = payload.getUnsignedByte();
    }

    public msg_heartbeat(){
        msgid = MAVLINK_MSG_ID_HEARTBEAT;
    }

    public msg_heartbeat(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_HEARTBEAT - sysid:"+sysid+" compid:"+compid+" custom_mode:"+custom_mode+" type:"+type+" autopilot:"+autopilot+" base_mode:"+base_mode+" system_status:"+system_status+" mavlink_version:"+mavlink_version;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_HEARTBEAT";
    }
}
