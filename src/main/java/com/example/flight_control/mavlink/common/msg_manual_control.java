/*
 * Serializes and parses a manual control message of four signed 16-bit axes, a 16-bit button mask
 * and a target byte. For MAVLink 2 only, it adds a second button mask, an extension flag byte and
 * two more signed axes, s and t. pack and unpack handle the fields in one shared order. isMavlink2
 * must be set before either method runs, since it selects whether the four extension fields are
 * included.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * MANUAL_CONTROL: joystick axes x, y, z, r (-1000..1000, z 0..1000) and a button bitmask.
 */
public class msg_manual_control extends MAVLinkMessage{

    private static final long serialVersionUID = 69;

    public static final int MAVLINK_MSG_ID_MANUAL_CONTROL = 69;
    /**
     * Base fields are 4×2 + 2 + 1 = 11 bytes and the extensions add 2 + 1 + 2 + 2 = 7, giving 18.
     */
    public static final int MAVLINK_MSG_LENGTH = 18;

    public short x;
    public short y;
    public short z;
    public short r;
    /**
     * Held in int because it travels as an unsigned 16-bit value, so masks up to 65535 fit without
     * turning negative.
     */
    public int buttons;
    public short target;
    public int buttons2;
    public short enabled_extensions;
    public short s;
    public short t;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_MANUAL_CONTROL;
        packet.payload.putShort(x);
        packet.payload.putShort(y);
        packet.payload.putShort(z);
        packet.payload.putShort(r);
        packet.payload.putUnsignedShort(buttons);
        packet.payload.putUnsignedByte(target);
        if (isMavlink2) {
            packet.payload.putUnsignedShort(buttons2);
            packet.payload.putUnsignedByte(enabled_extensions);
            packet.payload.putShort(s);
            packet.payload.putShort(t);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.x = payload.getShort();
        this.y = payload.getShort();
        this.z = payload.getShort();
        this.r = payload.getShort();
        this.buttons = payload.getUnsignedShort();
        this.target = payload.getUnsignedByte();
        // Without MAVLink 2 the four extension fields are left untouched, so a reused object keeps
        // values from an earlier message.
        if (isMavlink2) {
            this.buttons2 = payload.getUnsignedShort();
            this.enabled_extensions = payload.getUnsignedByte();
            this.s = payload.getShort();
            this.t = payload.getShort();
        }
    }

    public msg_manual_control(){
        msgid = MAVLINK_MSG_ID_MANUAL_CONTROL;
    }

    public msg_manual_control(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_MANUAL_CONTROL;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_MANUAL_CONTROL - sysid:"+sysid+" compid:"+compid+" x:"+x+" y:"+y+" z:"+z+" r:"+r+" buttons:"+buttons+" target:"+target+" buttons2:"+buttons2+" enabled_extensions:"+enabled_extensions+" s:"+s+" t:"+t;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_MANUAL_CONTROL";
    }
}
