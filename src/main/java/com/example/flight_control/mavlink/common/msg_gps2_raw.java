/*
 * Converts a GPS2_RAW message between its fields and a MAVLink payload. pack writes twelve base
 * fields and, when isMavlink2 is set, six extension fields. unpack, which the packet constructor
 * calls, reads them back in the same order. The field order here differs from GPS_RAW_INT, because
 * dgps_age sits among the base fields and yaw opens the extension block; the two classes cannot
 * share a layout.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * GPS2_RAW: raw fix of the second GPS receiver.
 */
public class msg_gps2_raw extends MAVLinkMessage{

    private static final long serialVersionUID = 124;

    public static final int MAVLINK_MSG_ID_GPS2_RAW = 124;
    /**
     * 35 base bytes (8 + 3×4 + 4 for dgps_age + 4×2 + 3×1) plus 22 extension bytes (2+4+4×4) = 57.
     */
    public static final int MAVLINK_MSG_LENGTH = 57;

    public long time_usec;
    public int lat;
    public int lon;
    public int alt;
    /**
     * Unsigned 32-bit on the wire, held in long.
     */
    public long dgps_age;
    /**
     * eph, epv, vel and cog are unsigned 16-bit values held in int, range 0..65535.
     */
    public int eph;
    public int epv;
    public int vel;
    public int cog;
    /**
     * Unsigned bytes held in short.
     */
    public short fix_type;
    public short satellites_visible;
    public short dgps_numch;
    /**
     * First extension field; the order from here to hdg_acc is the extension wire order.
     */
    public int yaw;
    public int alt_ellipsoid;
    /**
     * The four accuracy values are unsigned 32-bit, held in long.
     */
    public long h_acc;
    public long v_acc;
    public long vel_acc;
    public long hdg_acc;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_GPS2_RAW;
        packet.payload.putLong(time_usec);
        packet.payload.putInt(lat);
        packet.payload.putInt(lon);
        packet.payload.putInt(alt);
        packet.payload.putUnsignedInt(dgps_age);
        packet.payload.putUnsignedShort(eph);
        packet.payload.putUnsignedShort(epv);
        packet.payload.putUnsignedShort(vel);
        packet.payload.putUnsignedShort(cog);
        packet.payload.putUnsignedByte(fix_type);
        packet.payload.putUnsignedByte(satellites_visible);
        packet.payload.putUnsignedByte(dgps_numch);
        // A v1 payload ends after dgps_numch at byte 35.
        if (isMavlink2) {
            packet.payload.putUnsignedShort(yaw);
            packet.payload.putInt(alt_ellipsoid);
            packet.payload.putUnsignedInt(h_acc);
            packet.payload.putUnsignedInt(v_acc);
            packet.payload.putUnsignedInt(vel_acc);
            packet.payload.putUnsignedInt(hdg_acc);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so reading starts at time_usec.
        payload.resetIndex();
        this.time_usec = payload.getLong();
        this.lat = payload.getInt();
        this.lon = payload.getInt();
        this.alt = payload.getInt();
        this.dgps_age = payload.getUnsignedInt();
        this.eph = payload.getUnsignedShort();
        this.epv = payload.getUnsignedShort();
        this.vel = payload.getUnsignedShort();
        this.cog = payload.getUnsignedShort();
        this.fix_type = payload.getUnsignedByte();
        this.satellites_visible = payload.getUnsignedByte();
        this.dgps_numch = payload.getUnsignedByte();
        // Skipped for v1, so the extension fields keep their earlier values, zeros on a new
        // object.
        if (isMavlink2) {
            this.yaw = payload.getUnsignedShort();
            this.alt_ellipsoid = payload.getInt();
            this.h_acc = payload.getUnsignedInt();
            this.v_acc = payload.getUnsignedInt();
            this.vel_acc = payload.getUnsignedInt();
            this.hdg_acc = payload.getUnsignedInt();
        }
    }

    public msg_gps2_raw(){
        msgid = MAVLINK_MSG_ID_GPS2_RAW;
    }

    /**
     * isMavlink2 must be copied before unpack, which uses it to choose the extension read.
     */
    public msg_gps2_raw(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_GPS2_RAW;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        // Extension fields are printed even when a v1 packet did not carry them.
        return "MAVLINK_MSG_ID_GPS2_RAW - sysid:"+sysid+" compid:"+compid+" time_usec:"+time_usec+" lat:"+lat+" lon:"+lon+" alt:"+alt+" dgps_age:"+dgps_age+" eph:"+eph+" epv:"+epv+" vel:"+vel+" cog:"+cog+" fix_type:"+fix_type+" satellites_visible:"+satellites_visible+" dgps_numch:"+dgps_numch+" yaw:"+yaw+" alt_ellipsoid:"+alt_ellipsoid+" h_acc:"+h_acc+" v_acc:"+v_acc+" vel_acc:"+vel_acc+" hdg_acc:"+hdg_acc;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_GPS2_RAW";
    }
}
