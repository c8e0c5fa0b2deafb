/*
 * Converts a COMMAND_INT message between its fields and a MAVLink payload. pack writes the four
 * float parameters, integer x and y, float z, the command number and five single-byte fields.
 * unpack, which the packet constructor calls, reads them back in the same order. The message has
 * no extension block, so isMavlink2 only chooses the packet framing and never changes the fields
 * transferred.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * COMMAND_INT: a MAV_CMD with a frame and x/y as degE7 integers.
 */
public class msg_command_int extends MAVLinkMessage{

    private static final long serialVersionUID = 75;

    public static final int MAVLINK_MSG_ID_COMMAND_INT = 75;
    /**
     * 4×4 param floats + 2×4 for x and y + 4 for z + 2 for command + 5 single bytes = 35.
     */
    public static final int MAVLINK_MSG_LENGTH = 35;

    public float param1;
    public float param2;
    public float param3;
    public float param4;
    /**
     * x and y are signed 32-bit integers written with putInt, while z stays a float. Swapping
     * their put calls would change the bit encoding, not just the order.
     */
    public int x;
    public int y;
    public float z;
    /**
     * Unsigned 16-bit, held in int so 0..65535 stays positive.
     */
    public int command;
    /**
     * These five fields carry unsigned bytes held in short, so 0..255 stays non-negative.
     */
    public short target_system;
    public short target_component;
    public short frame;
    public short current;
    public short autocontinue;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_COMMAND_INT;
        // Wire order runs from the widest fields down to single bytes; unpack reads in the
        // identical order.
        packet.payload.putFloat(param1);
        packet.payload.putFloat(param2);
        packet.payload.putFloat(param3);
        packet.payload.putFloat(param4);
        packet.payload.putInt(x);
        packet.payload.putInt(y);
        packet.payload.putFloat(z);
        packet.payload.putUnsignedShort(command);
        packet.payload.putUnsignedByte(target_system);
        packet.payload.putUnsignedByte(target_component);
        packet.payload.putUnsignedByte(frame);
        packet.payload.putUnsignedByte(current);
        packet.payload.putUnsignedByte(autocontinue);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so decoding starts at byte 0.
        payload.resetIndex();
        this.param1 = payload.getFloat();
        this.param2 = payload.getFloat();
        this.param3 = payload.getFloat();
        this.param4 = payload.getFloat();
        this.x = payload.getInt();
        this.y = payload.getInt();
        this.z = payload.getFloat();
        this.command = payload.getUnsignedShort();
        this.target_system = payload.getUnsignedByte();
        this.target_component = payload.getUnsignedByte();
        this.frame = payload.getUnsignedByte();
        this.current = payload.getUnsignedByte();
        this.autocontinue = payload.getUnsignedByte();
    }

    public msg_command_int(){
        msgid = MAVLINK_MSG_ID_COMMAND_INT;
    }

    /**
     * sysid, compid and isMavlink2 come from the packet header; the remaining fields come from
     * unpack.
     */
    public msg_command_int(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_COMMAND_INT;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_COMMAND_INT - sysid:"+sysid+" compid:"+compid+" param1:"+param1+" param2:"+param2+" param3:"+param3+" param4:"+param4+" x:"+x+" y:"+y+" z:"+z+" command:"+command+" target_system:"+target_system+" target_component:"+target_component+" frame:"+frame+" current:"+current+" autocontinue:"+autocontinue;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_COMMAND_INT";
    }
}
