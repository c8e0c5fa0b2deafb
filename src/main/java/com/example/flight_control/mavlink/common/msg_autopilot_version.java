/*
 * Converts an AUTOPILOT_VERSION message between its public fields and a MAVLink payload. pack
 * copies the fields into a new MAVLinkPacket in a fixed byte order. unpack, which the packet
 * constructor calls, reads them back in that same order. The inherited isMavlink2 flag decides
 * whether the trailing uid2 bytes are written or read. pack and unpack must list the same fields
 * with the same widths in the same order, or every later field is read from the wrong offset.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

import java.util.Arrays;

/**
 * AUTOPILOT_VERSION: capabilities, software versions and board ids; uid2 is a v2 extension.
 */
public class msg_autopilot_version extends MAVLinkMessage{

    /**
     * Set equal to the message id, 148.
     */
    private static final long serialVersionUID = 148;

    public static final int MAVLINK_MSG_ID_AUTOPILOT_VERSION = 148;
    /**
     * Payload size including the extension is 78. That is 8+8 for the two 64-bit fields, 4×4 for
     * the version words, 2+2 for the ids and 3×8 custom-version bytes, giving 60, plus 18 uid2
     * bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 78;

    public long capabilities;
    public long uid;
    /**
     * The version words are unsigned 32-bit on the wire, so they are held in long to keep values
     * above Integer.MAX_VALUE positive.
     */
    public long flight_sw_version;
    public long middleware_sw_version;
    public long os_sw_version;
    public long board_version;
    /**
     * Unsigned 16-bit values are held in int so that 0..65535 never turns negative.
     */
    public int vendor_id;
    public int product_id;
    /**
     * Array lengths define the wire layout because pack and unpack loop over length. Resizing any
     * array shifts every following byte and changes the 78-byte total.
     */
    public short[] flight_custom_version = new short[8];
    public short[] middleware_custom_version = new short[8];
    public short[] os_custom_version = new short[8];
    /**
     * Extension field, transferred only when isMavlink2 is true. After a v1 unpack it keeps its
     * earlier contents, which are zeros on a new object.
     */
    public short[] uid2 = new short[18];

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_AUTOPILOT_VERSION;
        // This sequence is the wire order: the 64-bit fields first, then 32-bit, 16-bit and byte
        // fields. unpack must read in exactly this order.
        packet.payload.putLong(capabilities);
        packet.payload.putLong(uid);
        packet.payload.putUnsignedInt(flight_sw_version);
        packet.payload.putUnsignedInt(middleware_sw_version);
        packet.payload.putUnsignedInt(os_sw_version);
        packet.payload.putUnsignedInt(board_version);
        packet.payload.putUnsignedShort(vendor_id);
        packet.payload.putUnsignedShort(product_id);
        for (int i = 0; i < flight_custom_version.length; i++) packet.payload.putUnsignedByte(flight_custom_version[i]);
        for (int i = 0; i < middleware_custom_version.length; i++) packet.payload.putUnsignedByte(middleware_custom_version[i]);
        for (int i = 0; i < os_custom_version.length; i++) packet.payload.putUnsignedByte(os_custom_version[i]);
        if (isMavlink2) {
            for (int i = 0; i < uid2.length; i++) packet.payload.putUnsignedByte(uid2[i]);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds the payload so reading starts at byte 0 even if this payload was read before.
        payload.resetIndex();
        this.capabilities = payload.getLong();
        this.uid = payload.getLong();
        this.flight_sw_version = payload.getUnsignedInt();
        this.middleware_sw_version = payload.getUnsignedInt();
        this.os_sw_version = payload.getUnsignedInt();
        this.board_version = payload.getUnsignedInt();
        this.vendor_id = payload.getUnsignedShort();
        this.product_id = payload.getUnsignedShort();
        for (int i = 0; i < this.flight_custom_version.length; i++) this.flight_custom_version[i] = payload.getUnsignedByte();
        for (int i = 0; i < this.middleware_custom_version.length; i++) this.middleware_custom_version[i] = payload.getUnsignedByte();
        for (int i = 0; i < this.os_custom_version.length; i++) this.os_custom_version[i] = payload.getUnsignedByte();
        // For a v1 packet this loop is skipped, so only the first 60 bytes are consumed.
        if (isMavlink2) {
            for (int i = 0; i < this.uid2.length; i++) this.uid2[i] = payload.getUnsignedByte();
        }
    }

    public msg_autopilot_version(){
        msgid = MAVLINK_MSG_ID_AUTOPILOT_VERSION;
    }

    /**
     * isMavlink2 is copied before unpack runs, because unpack checks it to decide whether to read
     * uid2.
     */
    public msg_autopilot_version(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_AUTOPILOT_VERSION;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        // uid2 is printed even for v1 messages, where it holds zeros or older data rather than
        // received bytes.
        return "MAVLINK_MSG_ID_AUTOPILOT_VERSION - sysid:"+sysid+" compid:"+compid+" capabilities:"+capabilities+" uid:"+uid+" flight_sw_version:"+flight_sw_version+" middleware_sw_version:"+middleware_sw_version+" os_sw_version:"+os_sw_version+" board_version:"+board_version+" vendor_id:"+vendor_id+" product_id:"+product_id+" flight_custom_version:"+Arrays.toString(flight_custom_version)+" middleware_custom_version:"+Arrays.toString(middleware_custom_version)+" os_custom_version:"+Arrays.toString(os_custom_version)+" uid2:"+Arrays.toString(uid2);
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_AUTOPILOT_VERSION";
    }
}
