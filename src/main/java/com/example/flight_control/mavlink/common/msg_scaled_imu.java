/*
 * Serializes and parses an IMU reading: an unsigned 32-bit timestamp, nine signed 16-bit sensor
 * values for accelerometer, gyro and magnetometer axes, and, for MAVLink 2, a signed 16-bit
 * temperature. pack writes the timestamp first and then each axis group in x, y, z order. unpack
 * reads the same sequence after rewinding the payload. The packet constructor sets isMavlink2 from
 * the packet before unpacking, which decides whether temperature is read.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * SCALED_IMU: accelerometer (mG), gyro (mrad/s) and magnetometer (mgauss) readings.
 */
public class msg_scaled_imu extends MAVLinkMessage{

    private static final long serialVersionUID = 26;

    public static final int MAVLINK_MSG_ID_SCALED_IMU = 26;
    /**
     * 4 bytes of time plus 9×2 = 18 bytes of axes gives 22; the temperature extension adds 2 for
     * 24.
     */
    public static final int MAVLINK_MSG_LENGTH = 24;

    /**
     * An unsigned 32-bit value kept in long so readings above 2147483647 stay positive.
     */
    public long time_boot_ms;
    /**
     * Signed 16-bit values, range -32768 to 32767, written with putShort.
     */
    public short xacc;
    public short yacc;
    public short zacc;
    public short xgyro;
    public short ygyro;
    public short zgyro;
    public short xmag;
    public short ymag;
    public short zmag;
    public short temperature;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_SCALED_IMU;
        packet.payload.putUnsignedInt(time_boot_ms);
        packet.payload.putShort(xacc);
        packet.payload.putShort(yacc);
        packet.payload.putShort(zacc);
        packet.payload.putShort(xgyro);
        packet.payload.putShort(ygyro);
        packet.payload.putShort(zgyro);
        packet.payload.putShort(xmag);
        packet.payload.putShort(ymag);
        packet.payload.putShort(zmag);
        // MAVLink 1 packets stop after zmag.
        if (isMavlink2) {
            packet.payload.putShort(temperature);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.time_boot_ms = payload.getUnsignedInt();
        this.xacc = payload.getShort();
        this.yacc = payload.getShort();
        this.zacc = payload.getShort();
        this.xgyro = payload.getShort();
        this.ygyro = payload.getShort();
        this.zgyro = payload.getShort();
        this.xmag = payload.getShort();
        this.ymag = payload.getShort();
        this.zmag = payload.getShort();
        // temperature is left unchanged when the payload is MAVLink 1, yet toString prints it
        // either way.
        if (isMavlink2) {
            this.temperature = payload.getShort();
        }
    }

    public msg_scaled_imu(){
        msgid = MAVLINK_MSG_ID_SCALED_IMU;
    }

    public msg_scaled_imu(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_SCALED_IMU;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_SCALED_IMU - sysid:"+sysid+" compid:"+compid+" time_boot_ms:"+time_boot_ms+" xacc:"+xacc+" yacc:"+yacc+" zacc:"+zacc+" xgyro:"+xgyro+" ygyro:"+ygyro+" zgyro:"+zgyro+" xmag:"+xmag+" ymag:"+ymag+" zmag:"+zmag+" temperature:"+temperature;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_SCALED_IMU";
    }
}
