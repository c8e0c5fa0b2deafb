/*
 * Converts a CAMERA_IMAGE_CAPTURED message between its fields and a MAVLink payload. pack writes
 * the fields into a new MAVLinkPacket in declared order, and unpack, which the packet constructor
 * calls, reads them back in that order. No field depends on isMavlink2, so the same 255 bytes are
 * written and read for both protocol versions; the flag is only passed on to MAVLinkPacket.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

import java.util.Arrays;

/**
 * CAMERA_IMAGE_CAPTURED: where and when an image was taken, and its file URL.
 */
public class msg_camera_image_captured extends MAVLinkMessage{

    private static final long serialVersionUID = 263;

    public static final int MAVLINK_MSG_ID_CAMERA_IMAGE_CAPTURED = 263;
    /**
     * 8+4+4×4+4×4+4+1+1+205 = 255.
     */
    public static final int MAVLINK_MSG_LENGTH = 255;

    public long time_utc;
    /**
     * Unsigned 32-bit on the wire, held in long to stay non-negative.
     */
    public long time_boot_ms;
    public int lat;
    public int lon;
    public int alt;
    public int relative_alt;
    /**
     * Four floats, 16 payload bytes.
     */
    public float[] q = new float[4];
    public int image_index;
    public short camera_id;
    public byte capture_result;
    /**
     * pack sends exactly file_url.length bytes, so replacing the array with one of another length
     * changes the payload size and misaligns unpack.
     */
    public byte[] file_url = new byte[205];

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_CAMERA_IMAGE_CAPTURED;
        packet.payload.putLong(time_utc);
        packet.payload.putUnsignedInt(time_boot_ms);
        packet.payload.putInt(lat);
        packet.payload.putInt(lon);
        packet.payload.putInt(alt);
        packet.payload.putInt(relative_alt);
        for (int i = 0; i < q.length; i++) packet.payload.putFloat(q[i]);
        packet.payload.putInt(image_index);
        packet.payload.putUnsignedByte(camera_id);
        packet.payload.putByte(capture_result);
        // Bytes are sent raw with putByte; any text encoding or terminator is up to whoever fills
        // the array.
        for (int i = 0; i < file_url.length; i++) packet.payload.putByte(file_url[i]);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so the read starts at byte 0 regardless of earlier reads.
        payload.resetIndex();
        this.time_utc = payload.getLong();
        this.time_boot_ms = payload.getUnsignedInt();
        this.lat = payload.getInt();
        this.lon = payload.getInt();
        this.alt = payload.getInt();
        this.relative_alt = payload.getInt();
        for (int i = 0; i < this.q.length; i++) this.q[i] = payload.getFloat();
        this.image_index = payload.getInt();
        this.camera_id = payload.getUnsignedByte();
        this.capture_result = payload.getByte();
        for (int i = 0; i < this.file_url.length; i++) this.file_url[i] = payload.getByte();
    }

    public msg_camera_image_captured(){
        msgid = MAVLINK_MSG_ID_CAMERA_IMAGE_CAPTURED;
    }

    public msg_camera_image_captured(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_CAMERA_IMAGE_CAPTURED;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        // file_url is printed as a list of byte numbers, not as text.
        return "MAVLINK_MSG_ID_CAMERA_IMAGE_CAPTURED - sysid:"+sysid+" compid:"+compid+" time_utc:"+time_utc+" time_boot_ms:"+time_boot_ms+" lat:"+lat+" lon:"+lon+" alt:"+alt+" relative_alt:"+relative_alt+" q:"+Arrays.toString(q)+" image_index:"+image_index+" camera_id:"+camera_id+" capture_result:"+capture_result+" file_url:"+Arrays.toString(file_url);
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_CAMERA_IMAGE_CAPTURED";
    }
}
