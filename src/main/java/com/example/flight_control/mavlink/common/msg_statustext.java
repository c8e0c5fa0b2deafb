/*
 * Serializes and parses a text status message: one unsigned severity byte, a fixed 50-byte text
 * field, and, for MAVLink 2, a 16-bit id and a chunk_seq byte. pack and unpack move the text byte
 * for byte at the same position. getText turns the raw bytes into a String for display, and
 * toString uses it instead of the raw array.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

import java.nio.charset.StandardCharsets;

/**
 * STATUSTEXT: a severity and up to 50 bytes of text, NUL-terminated when shorter.
 */
public class msg_statustext extends MAVLinkMessage{

    private static final long serialVersionUID = 253;

    public static final int MAVLINK_MSG_ID_STATUSTEXT = 253;
    /**
     * 1 + 50 + 2 + 1 = 54.
     */
    public static final int MAVLINK_MSG_LENGTH = 54;

    public short severity;
    /**
     * Always 50 bytes on the wire, since pack writes text.length bytes; shorter text ends at a
     * zero byte, where getText stops.
     */
    public byte[] text = new byte[50];
    public int id;
    public short chunk_seq;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_STATUSTEXT;
        packet.payload.putUnsignedByte(severity);
        for (int i = 0; i < text.length; i++) packet.payload.putByte(text[i]);
        if (isMavlink2) {
            packet.payload.putUnsignedShort(id);
            packet.payload.putUnsignedByte(chunk_seq);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.severity = payload.getUnsignedByte();
        for (int i = 0; i < this.text.length; i++) this.text[i] = payload.getByte();
        if (isMavlink2) {
            // Only MAVLink 2 carries id and chunk_seq; otherwise they keep their earlier values.
            this.id = payload.getUnsignedShort();
            this.chunk_seq = payload.getUnsignedByte();
        }
    }

    public msg_statustext(){
        msgid = MAVLINK_MSG_ID_STATUSTEXT;
    }

    public msg_statustext(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_STATUSTEXT;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    /**
     * The text up to its first NUL byte (all 50 bytes when it fills the field).
     */
    public String getText(){
        // n counts the bytes before the first zero: if the third byte is the first zero, n stops
        // at 2 and two bytes are decoded, and with no zero at all n reaches 50.
        int n = 0;
        while (n < text.length && text[n] != 0) n++;
        // This String constructor replaces malformed UTF-8 sequences instead of throwing, so odd
        // bytes never make getText or toString fail.
        return new String(text, 0, n, StandardCharsets.UTF_8);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_STATUSTEXT - sysid:"+sysid+" compid:"+compid+" severity:"+severity+" text:"+getText()+" id:"+id+" chunk_seq:"+chunk_seq;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_STATUSTEXT";
    }
}
