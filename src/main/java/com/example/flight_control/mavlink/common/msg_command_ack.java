/*
 * Converts a COMMAND_ACK message between its fields and a MAVLink payload, with pack and unpack,
 * which the packet constructor calls, using the same field order. Only command and result are
 * transferred for v1. progress, result_param2 and the two target bytes follow only when isMavlink2
 * is set.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * COMMAND_ACK: result of a COMMAND_LONG or COMMAND_INT.
 */
public class msg_command_ack extends MAVLinkMessage{

    private static final long serialVersionUID = 77;

    public static final int MAVLINK_MSG_ID_COMMAND_ACK = 77;
    /**
     * 3 base bytes (2 for command, 1 for result) plus 7 extension bytes (1+4+1+1) = 10.
     */
    public static final int MAVLINK_MSG_LENGTH = 10;

    /**
     * Unsigned 16-bit command number held in int so 0..65535 stays positive.
     */
    public int command;
    public short result;
    public short progress;
    /**
     * Signed 32-bit written with putInt, while the fields around it are unsigned bytes.
     */
    public int result_param2;
    public short target_system;
    public short target_component;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        packet.payload.putUnsignedShort(command);
        packet.payload.putUnsignedByte(result);
        // A v1 packet ends after result at byte 3.
        if (isMavlink2) {
            packet.payload.putUnsignedByte(progress);
            packet.payload.putInt(result_param2);
            packet.payload.putUnsignedByte(target_system);
            packet.payload.putUnsignedByte(target_component);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.command = payload.getUnsignedShort();
        this.result = payload.getUnsignedByte();
        // Skipped for v1, so these fields keep their previous values, zeros on a new object.
        if (isMavlink2) {
            this.progress = payload.getUnsignedByte();
            this.result_param2 = payload.getInt();
            this.target_system = payload.getUnsignedByte();
            this.target_component = payload.getUnsignedByte();
        }
    }

    public msg_command_ack(){
        msgid = MAVLINK_MSG_ID_COMMAND_ACK;
    }

    /**
     * isMavlink2 must be set before unpack, which decides the extension read from it.
     */
    public msg_command_ack(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_COMMAND_ACK - sysid:"+sysid+" compid:"+compid+" command:"+command+" result:"+result+" progress:"+progress+" result_param2:"+result_param2+" target_system:"+target_system+" target_component:"+target_component;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_COMMAND_ACK";
    }
}
