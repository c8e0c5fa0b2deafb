/*
 * Builds and reads a message that carries a new system id, a new component id and a reboot flag as
 * three unsigned integer fields. pack stamps the sender ids and the fixed message id, then writes
 * the fields; unpack reads them back in the same order, so the two methods must stay aligned.
 */
package com.example.flight_control.mavlink.common;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;

// 12 bytes
// SET THE SYSTEM ID AND COMPONENET ID OF THE DRONE
public class msg_set_sys_cmp_id extends MAVLinkMessage {
    public int new_system_id;
    public int new_component_id;
    public int do_reboot;

    /**
     * Three 4-byte fields give 3 × 4 = 12 bytes, and the packet is sized to this.
     */
    public static final int MAVLINK_MSG_LENGTH = 12;
    public static final int MAV_CMD_DO_SET_SYS_CMP_ID = 610;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH, isMavlink2);
        packet.sysid = sysid;
        packet.compid = compid;
        packet.msgid = MAV_CMD_DO_SET_SYS_CMP_ID;

        // Write order sets the wire layout that unpack expects.
        packet.payload.putUnsignedInt(new_system_id);
        packet.payload.putUnsignedInt(new_component_id);
        packet.payload.putUnsignedInt(do_reboot);

        if (isMavlink2) {
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds first so reading always starts at the first field, even if the payload was read
        // before.
        payload.resetIndex();
        this.new_system_id = (int) payload.getUnsignedInt();
        this.new_component_id = (int) payload.getUnsignedInt();
        this.do_reboot = (int) payload.getUnsignedInt();
    }

    @Override
    public String toString() {
        return "MAVLink_msg_set_sys_cmp_id{" +
                "new_system_id=" + new_system_id +
                ", new_component_id=" + new_component_id +
                ", do_reboot=" + do_reboot +
                "}";
    }

    @Override
    public String name() {
        return "MAVLINK_MSG_ID_SET_SYS_CMP_ID";
    }
}
