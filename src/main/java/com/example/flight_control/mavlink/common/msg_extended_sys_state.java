/*
 * Converts an EXTENDED_SYS_STATE message of two unsigned bytes to and from a MAVLink payload. pack
 * writes vtol_state then landed_state, and unpack, which the packet constructor calls, reads them
 * in that order.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * EXTENDED_SYS_STATE: VTOL state and landed state.
 */
public class msg_extended_sys_state extends MAVLinkMessage{

    private static final long serialVersionUID = 245;

    public static final int MAVLINK_MSG_ID_EXTENDED_SYS_STATE = 245;
    /**
     * Two single-byte fields, so 2 bytes for both protocol versions.
     */
    public static final int MAVLINK_MSG_LENGTH = 2;

    /**
     * Unsigned bytes held in short so 0..255 never reads as negative.
     */
    public short vtol_state;
    public short landed_state;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_EXTENDED_SYS_STATE;
        packet.payload.putUnsignedByte(vtol_state);
        packet.payload.putUnsignedByte(landed_state);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so the first byte read is vtol_state.
        payload.resetIndex();
        this.vtol_state = payload.getUnsignedByte();
        this.landed_state = payload.getUnsignedByte();
    }

    public msg_extended_sys_state(){
        msgid = MAVLINK_MSG_ID_EXTENDED_SYS_STATE;
    }

    /**
     * Header fields come from the packet; the two state bytes come from unpack.
     */
    public msg_extended_sys_state(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_EXTENDED_SYS_STATE;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_EXTENDED_SYS_STATE - sysid:"+sysid+" compid:"+compid+" vtol_state:"+vtol_state+" landed_state:"+landed_state;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_EXTENDED_SYS_STATE";
    }
}
