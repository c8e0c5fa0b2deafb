/*
 * Converts the SYS_STATUS message between its public fields and a MAVLink payload. pack fills a
 * new MAVLinkPacket field by field in a fixed wire order, and unpack reads the fields back in that
 * same order, so the two sequences must change together. The packet-taking constructor copies
 * sysid, compid and isMavlink2 from the packet before it calls unpack. isMavlink2 decides, in both
 * directions, whether the three trailing extension masks are carried. Each unsigned wire type is
 * held in the next wider Java type.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

/**
 * SYS_STATUS: onboard sensor bitmasks, load, battery voltage/current/remaining and link error
 * counts.
 */
public class msg_sys_status extends MAVLinkMessage{

    /**
     * Set equal to the message id, as in the other message classes here.
     */
    private static final long serialVersionUID = 1;

    public static final int MAVLINK_MSG_ID_SYS_STATUS = 1;
    /**
     * 43 bytes is the 31-byte base part followed by three 4-byte extension masks; the base part is
     * three 4-byte masks, nine 2-byte fields and one byte.
     */
    public static final int MAVLINK_MSG_LENGTH = 43;

    /**
     * Unsigned 32-bit masks are held in long so the high bit stays positive: 0xFFFFFFFF reads back
     * as 4294967295, not -1.
     */
    public long onboard_control_sensors_present;
    public long onboard_control_sensors_enabled;
    public long onboard_control_sensors_health;
    public int load;
    public int voltage_battery;
    /**
     * This is the only signed 16-bit field and is written with putShort. The unsigned 16-bit
     * fields around it live in int so values up to 65535 fit.
     */
    public short current_battery;
    public int drop_rate_comm;
    public int errors_comm;
    public int errors_count1;
    public int errors_count2;
    public int errors_count3;
    public int errors_count4;
    /**
     * A signed byte, written with putByte and read with getByte.
     */
    public byte battery_remaining;
    public long onboard_control_sensors_present_extended;
    public long onboard_control_sensors_enabled_extended;
    public long onboard_control_sensors_health_extended;

    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH,isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAVLINK_MSG_ID_SYS_STATUS;
        packet.payload.putUnsignedInt(onboard_control_sensors_present);
        packet.payload.putUnsignedInt(onboard_control_sensors_enabled);
        packet.payload.putUnsignedInt(onboard_control_sensors_health);
        packet.payload.putUnsignedShort(load);
        packet.payload.putUnsignedShort(voltage_battery);
        packet.payload.putShort(current_battery);
        packet.payload.putUnsignedShort(drop_rate_comm);
        packet.payload.putUnsignedShort(errors_comm);
        packet.payload.putUnsignedShort(errors_count1);
        packet.payload.putUnsignedShort(errors_count2);
        packet.payload.putUnsignedShort(errors_count3);
        packet.payload.putUnsignedShort(errors_count4);
        packet.payload.putByte(battery_remaining);
        // Under MAVLink 1 the extension masks are skipped, so only the 31 base bytes are written.
        if (isMavlink2) {
            packet.payload.putUnsignedInt(onboard_control_sensors_present_extended);
            packet.payload.putUnsignedInt(onboard_control_sensors_enabled_extended);
            packet.payload.putUnsignedInt(onboard_control_sensors_health_extended);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.onboard_control_sensors_present = payload.getUnsignedInt();
        this.onboard_control_sensors_enabled = payload.getUnsignedInt();
        this.onboard_control_sensors_health = payload.getUnsignedInt();
        this.load = payload.getUnsignedShort();
        this.voltage_battery = payload.getUnsignedShort();
        this.current_battery = payload.getShort();
        this.drop_rate_comm = payload.getUnsignedShort();
        this.errors_comm = payload.getUnsignedShort();
        this.errors_count1 = payload.getUnsignedShort();
        this.errors_count2 = payload.getUnsignedShort();
        this.errors_count3 = payload.getUnsignedShort();
        this.errors_count4 = payload.getUnsignedShort();
        this.battery_remaining = payload.getByte();
        // Under MAVLink 1 the extension fields are left untouched. A message built from a packet
        // keeps them at 0, and a reused message keeps its old values.
        if (isMavlink2) {
            this.onboard_control_sensors_present_extended = payload.getUnsignedInt();
            this.onboard_control_sensors_enabled_extended = payload.getUnsignedInt();
            this.onboard_control_sensors_health_extended = payload.getUnsignedInt();
        }
    }

    public msg_sys_status(){
        msgid = MAVLINK_MSG_ID_SYS_STATUS;
    }

    public msg_sys_status(MAVLinkPacket mavLinkPacket){
        this.msgid = MAVLINK_MSG_ID_SYS_STATUS;
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        // This must be set before unpack runs, because unpack branches on it to decide whether to
        // read the extensions.
        this.isMavlink2 = mavLinkPacket.isMavlink2;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString(){
        // The extension masks are printed even when the packet did not carry them.
        return "MAVLINK_MSG_ID_SYS_STATUS - sysid:"+sysid+" compid:"+compid+" onboard_control_sensors_present:"+onboard_control_sensors_present+" onboard_control_sensors_enabled:"+onboard_control_sensors_enabled+" onboard_control_sensors_health:"+onboard_control_sensors_health+" load:"+load+" voltage_battery:"+voltage_battery+" current_battery:"+current_battery+" drop_rate_comm:"+drop_rate_comm+" errors_comm:"+errors_comm+" errors_count1:"+errors_count1+" errors_count2:"+errors_count2+" errors_count3:"+errors_count3+" errors_count4:"+errors_count4+" battery_remaining:"+battery_remaining+" onboard_control_sensors_present_extended:"+onboard_control_sensors_present_extended+" onboard_control_sensors_enabled_extended:"+onboard_control_sensors_enabled_extended+" onboard_control_sensors_health_extended:"+onboard_control_sensors_health_extended;
    }

    @Override
    public String name(){
        return "MAVLINK_MSG_ID_SYS_STATUS";
    }
}
