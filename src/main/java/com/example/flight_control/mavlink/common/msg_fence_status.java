/*
 * Converts a FENCE_STATUS message between its fields and a MAVLink payload. pack writes
 * breach_time, breach_count, breach_status and breach_type in that order, and unpack, which the
 * packet constructor calls, reads them back the same way. breach_mitigation is the only extension
 * field and moves only when isMavlink2 is set.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * FENCE_STATUS: geofence breach state, count, type and time.
 */
public class msg_fence_status extends MAVLinkMessage{

    private static final long serialVersionUID = 162;

    public static final int MAVLINK_MSG_ID_FENCE_STATUS = 162;
    /**
     * 8 base bytes (4+2+1+1) plus 1 extension byte for breach_mitigation = 9.
     */
    public static final int MAVLINK_MSG_LENGTH = 9;

    /**
     * Unsigned 32-bit on the wire, held in long to stay non-negative.
     */
    public long breach_time;
    /**
     * Unsigned 16-bit count held in int, range 0..65535.
     */
    public int breach_count;
    public short breach_status;
    public short breach_type;
    public short breach_mitigation;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_FENCE_STATUS;
        packet.payload.putUnsignedInt(breach_time);
        packet.payload.putUnsignedShort(breach_count);
        packet.payload.putUnsignedByte(breach_status);
        packet.payload.putUnsignedByte(breach_type);
        // A v1 payload stops after breach_type at byte 8.
        if (isMavlink2) {
            packet.payload.putUnsignedByte(breach_mitigation);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.breach_time = payload.getUnsignedInt();
        this.breach_count = payload.getUnsignedShort();
        this.breach_status = payload.getUnsignedByte();
        this.breach_type = payload.getUnsignedByte();
        // Skipped for v1, leaving breach_mitigation at its previous value, zero on a new object.
        if (isMavlink2) {
            this.breach_mitigation = payload.getUnsignedByte();
        }
    }

    public msg_fence_status(){
        msgid = MAVLINK_MSG_ID_FENCE_STATUS;
    }

    /**
     * isMavlink2 is set before unpack because the extension read depends on it.
     */
    public msg_fence_status(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_FENCE_STATUS;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        // breach_mitigation is printed even when it was not received.
        return "MAVLINK_MSG_ID_FENCE_STATUS - sysid:"+sysid+" compid:"+compid+" breach_time:"+breach_time+" breach_count:"+breach_count+" breach_status:"+breach_status+" breach_type:"+breach_type+" breach_mitigation:"+breach_mitigation;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_FENCE_STATUS";
    }
}
