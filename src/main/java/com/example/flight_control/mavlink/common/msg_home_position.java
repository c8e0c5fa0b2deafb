/*
 * Serializes and parses a home position message: three int coordinates, three float local
 * coordinates, a four-float array q, three float approach components and, only for MAVLink 2
 * packets, a 64-bit time. pack and unpack walk the fields in the same fixed order. The isMavlink2
 * flag decides whether the trailing time is written or read. The packet constructor copies the
 * header fields from the packet before calling unpack, so that flag is already set when parsing
 * starts.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

import java.util.Arrays;

/**
 * HOME_POSITION: home location (degE7, mm), local position and approach vector.
 */
public class msg_home_position extends MAVLinkMessage{

    private static final long serialVersionUID = 242;

    public static final int MAVLINK_MSG_ID_HOME_POSITION = 242;
    /**
     * Base fields take 3×4 + 3×4 + 4×4 + 3×4 = 52 bytes; the 8-byte time extension brings the
     * total to 60.
     */
    public static final int MAVLINK_MSG_LENGTH = 60;

    public int latitude;
    public int longitude;
    public int altitude;
    public float x;
    public float y;
    public float z;
    /**
     * Written and read as q.length floats, so it must keep four elements to match the 16 bytes
     * counted in the length.
     */
    public float[] q = new float[4];
    public float approach_x;
    public float approach_y;
    public float approach_z;
    public long time_usec;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_HOME_POSITION;
        packet.payload.putInt(latitude);
        packet.payload.putInt(longitude);
        packet.payload.putInt(altitude);
        packet.payload.putFloat(x);
        packet.payload.putFloat(y);
        packet.payload.putFloat(z);
        for (int i = 0; i < q.length; i++) packet.payload.putFloat(q[i]);
        packet.payload.putFloat(approach_x);
        packet.payload.putFloat(approach_y);
        packet.payload.putFloat(approach_z);
        // The extension comes after every base field and is sent only for MAVLink 2; a MAVLink 1
        // packet ends after approach_z.
        if (isMavlink2) {
            packet.payload.putLong(time_usec);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.latitude = payload.getInt();
        this.longitude = payload.getInt();
        this.altitude = payload.getInt();
        this.x = payload.getFloat();
        this.y = payload.getFloat();
        this.z = payload.getFloat();
        for (int i = 0; i < this.q.length; i++) this.q[i] = payload.getFloat();
        this.approach_x = payload.getFloat();
        this.approach_y = payload.getFloat();
        this.approach_z = payload.getFloat();
        // For a MAVLink 1 payload time_usec is not read and keeps its previous value, which is 0
        // on an object built by the packet constructor; toString still prints it.
        if (isMavlink2) {
            this.time_usec = payload.getLong();
        }
    }

    public msg_home_position(){
        msgid = MAVLINK_MSG_ID_HOME_POSITION;
    }

    public msg_home_position(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_HOME_POSITION;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_HOME_POSITION - sysid:"+sysid+" compid:"+compid+" latitude:"+latitude+" longitude:"+longitude+" altitude:"+altitude+" x:"+x+" y:"+y+" z:"+z+" q:"+Arrays.toString(q)+" approach_x:"+approach_x+" approach_y:"+approach_y+" approach_z:"+approach_z+" time_usec:"+time_usec;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_HOME_POSITION";
    }
}
