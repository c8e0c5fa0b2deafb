/*
 * Serializes and parses a satellite status message made of one count byte followed by five arrays
 * of 20 per-satellite values, each sent as one unsigned byte. pack copies the header ids into a
 * new packet and writes the count. It then writes every PRN, then every used flag, elevation,
 * azimuth and SNR, array by array rather than satellite by satellite. unpack reads them back in
 * that same order. The packet constructor copies the header fields and then calls unpack, while
 * the no-argument constructor leaves sysid, compid and isMavlink2 for the caller to set before
 * pack.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

import java.util.Arrays;

/**
 * GPS_STATUS: satellites visible and per-satellite PRN, use, elevation, azimuth and SNR.
 */
public class msg_gps_status extends MAVLinkMessage{

    private static final long serialVersionUID = 25;

    public static final int MAVLINK_MSG_ID_GPS_STATUS = 25;
    /**
     * One count byte plus five arrays of 20 bytes gives 1 + 100 = 101; there are no extension
     * fields, so one layout serves both protocol versions.
     */
    public static final int MAVLINK_MSG_LENGTH = 101;

    /**
     * Unsigned bytes are held in short so that values 128 to 255 stay positive.
     */
    public short satellites_visible;
    /**
     * Each array must stay at 20 elements: pack and unpack loop over the array's own length, so a
     * reassigned array of another size would change how many bytes are written or read.
     */
    public short[] satellite_prn = new short[20];
    public short[] satellite_used = new short[20];
    public short[] satellite_elevation = new short[20];
    public short[] satellite_azimuth = new short[20];
    public short[] satellite_snr = new short[20];

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_GPS_STATUS;
        packet.payload.putUnsignedByte(satellites_visible);
        for (int i = 0; i < satellite_prn.length; i++) packet.payload.putUnsignedByte(satellite_prn[i]);
        for (int i = 0; i < satellite_used.length; i++) packet.payload.putUnsignedByte(satellite_used[i]);
        for (int i = 0; i < satellite_elevation.length; i++) packet.payload.putUnsignedByte(satellite_elevation[i]);
        for (int i = 0; i < satellite_azimuth.length; i++) packet.payload.putUnsignedByte(satellite_azimuth[i]);
        for (int i = 0; i < satellite_snr.length; i++) packet.payload.putUnsignedByte(satellite_snr[i]);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reads restart at the payload's beginning, so calling unpack twice on one payload yields
        // the same values.
        payload.resetIndex();
        this.satellites_visible = payload.getUnsignedByte();
        // The read order mirrors pack exactly; swapping any two loops would shift every later
        // value into the wrong array.
        for (int i = 0; i < this.satellite_prn.length; i++) this.satellite_prn[i] = payload.getUnsignedByte();
        for (int i = 0; i < this.satellite_used.length; i++) this.satellite_used[i] = payload.getUnsignedByte();
        for (int i = 0; i < this.satellite_elevation.length; i++) this.satellite_elevation[i] = payload.getUnsignedByte();
        for (int i = 0; i < this.satellite_azimuth.length; i++) this.satellite_azimuth[i] = payload.getUnsignedByte();
        for (int i = 0; i < this.satellite_snr.length; i++) this.satellite_snr[i] = payload.getUnsignedByte();
    }

    public msg_gps_status(){
        msgid = MAVLINK_MSG_ID_GPS_STATUS;
    }

    public msg_gps_status(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_GPS_STATUS;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_GPS_STATUS - sysid:"+sysid+" compid:"+compid+" satellites_visible:"+satellites_visible+" satellite_prn:"+Arrays.toString(satellite_prn)+" satellite_used:"+Arrays.toString(satellite_used)+" satellite_elevation:"+Arrays.toString(satellite_elevation)+" satellite_azimuth:"+Arrays.toString(satellite_azimuth)+" satellite_snr:"+Arrays.toString(satellite_snr);
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_GPS_STATUS";
    }
}
