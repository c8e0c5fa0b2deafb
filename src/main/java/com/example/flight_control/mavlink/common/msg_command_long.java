/*
 * Converts a COMMAND_LONG message between its fields and a MAVLink payload. pack writes seven
 * floats, the command number and three single-byte fields into a new MAVLinkPacket. unpack, which
 * the packet constructor calls, reads them back in the same order. Nothing depends on isMavlink2,
 * so both protocol versions carry the same 33 bytes.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * COMMAND_LONG: a MAV_CMD with seven float parameters.
 */
public class msg_command_long extends MAVLinkMessage{

    private static final long serialVersionUID = 76;

    public static final int MAVLINK_MSG_ID_COMMAND_LONG = 76;
    /**
     * 7×4 float bytes + 2 for command + 3 single bytes = 33.
     */
    public static final int MAVLINK_MSG_LENGTH = 33;

    /**
     * All seven parameters are floats, unlike COMMAND_INT where the fifth and sixth are integers;
     * values are sent with putFloat unchanged.
     */
    public float param1;
    public float param2;
    public float param3;
    public float param4;
    public float param5;
    public float param6;
    public float param7;
    /**
     * Unsigned 16-bit command number held in int.
     */
    public int command;
    /**
     * Unsigned bytes held in short so 0..255 stays non-negative.
     */
    public short target_system;
    public short target_component;
    public short confirmation;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
        // The floats come first, then the 16-bit command, then bytes; unpack must follow the same
        // sequence.
        packet.payload.putFloat(param1);
        packet.payload.putFloat(param2);
        packet.payload.putFloat(param3);
        packet.payload.putFloat(param4);
        packet.payload.putFloat(param5);
        packet.payload.putFloat(param6);
        packet.payload.putFloat(param7);
        packet.payload.putUnsignedShort(command);
        packet.payload.putUnsignedByte(target_system);
        packet.payload.putUnsignedByte(target_component);
        packet.payload.putUnsignedByte(confirmation);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds the payload so repeated unpack calls decode from the start.
        payload.resetIndex();
        this.param1 = payload.getFloat();
        this.param2 = payload.getFloat();
        this.param3 = payload.getFloat();
        this.param4 = payload.getFloat();
        this.param5 = payload.getFloat();
        this.param6 = payload.getFloat();
        this.param7 = payload.getFloat();
        this.command = payload.getUnsignedShort();
        this.target_system = payload.getUnsignedByte();
        this.target_component = payload.getUnsignedByte();
        this.confirmation = payload.getUnsignedByte();
    }

    public msg_command_long(){
        msgid = MAVLINK_MSG_ID_COMMAND_LONG;
    }

    /**
     * Copies the header fields, then decodes the payload into the remaining fields.
     */
    public msg_command_long(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        // Floats are printed with Java's default float formatting.
        return "MAVLINK_MSG_ID_COMMAND_LONG - sysid:"+sysid+" compid:"+compid+" param1:"+param1+" param2:"+param2+" param3:"+param3+" param4:"+param4+" param5:"+param5+" param6:"+param6+" param7:"+param7+" command:"+command+" target_system:"+target_system+" target_component:"+target_component+" confirmation:"+confirmation;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_COMMAND_LONG";
    }
}
