package com.example.flight_control.mavlink;

import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.Messages.MAVLinkPayload;
import com.example.flight_control.mavlink.common.*;
import com.example.flight_control.mavlink.minimal.msg_heartbeat;

import java.util.HashMap;
import java.util.Map;

/**
 * One MAVLink frame: header fields and payload. encodePacket() gives the bytes sent on the wire
 * (v1 or unsigned v2), unpack() the message for msgid.
 */
public class MAVLinkPacket {

    public static final int MAVLINK_STX_MAVLINK1 = 0xFE;
    public static final int MAVLINK_STX_MAVLINK2 = 0xFD;

    /**
     * msgid, CRC_EXTRA, payload length with extensions: the messages that have a class, then the
     * ids BRMainManager only logs (31, 32, 34, 65, 116, 129, 250).
     */
    private static final int[] MESSAGES = {
            0, 50, 9, 1, 124, 43, 24, 24, 52, 25, 23, 101, 26, 170, 24, 29, 115, 16, 30, 39, 28,
            33, 104, 28, 40, 230, 5, 42, 28, 6, 44, 221, 5, 47, 153, 4, 69, 243, 18, 73, 38, 38,
            74, 20, 20, 75, 158, 35, 76, 152, 33, 77, 143, 10, 124, 87, 57, 147, 154, 54,
            148, 178, 78, 162, 189, 9, 242, 104, 60, 245, 130, 2, 253, 83, 54, 263, 133, 255,
            385, 147, 133, 610, 68, 12, 12920, 20, 5, 53006, 227, 98,
            31, 246, 48, 32, 185, 28, 34, 237, 22, 65, 118, 42, 116, 76, 24, 129, 46, 24, 250, 49, 30
    };
    private static final Map<Integer, int[]> INFO = new HashMap<>();

    static {
        for (int i = 0; i < MESSAGES.length; i += 3) {
            INFO.put(MESSAGES[i], new int[]{MESSAGES[i + 1], MESSAGES[i + 2]});
        }
    }

    private static int sequence;

    public int len;
    public int seq;
    public int sysid;
    public int compid;
    public int msgid;
    public boolean isMavlink2;
    public MAVLinkPayload payload;

    public MAVLinkPacket(int payloadLength, boolean isMavlink2) {
        this.len = payloadLength;
        this.isMavlink2 = isMavlink2;
        payload = new MAVLinkPayload(payloadLength);
    }

    /**
     * CRC_EXTRA of msgid, -1 for an id without one.
     */
    public static int crcExtra(int msgid) {
        int[] info = INFO.get(msgid);
        return info == null ? -1 : info[0];
    }

    /**
     * Payload length of msgid with all extensions, 0 for an unknown id.
     */
    public static int payloadLength(int msgid) {
        int[] info = INFO.get(msgid);
        return info == null ? 0 : info[1];
    }

    /**
     * X.25 CRC over frame[1..end) (the header after the start byte, and the payload), then
     * crcExtra.
     */
    public static int checksum(byte[] frame, int end, int crcExtra) {
        int crc = 0xFFFF;
        for (int i = 1; i <= end; i++) {
            int t = ((i < end ? frame[i] : crcExtra) ^ crc) & 0xFF;
            t ^= (t << 4) & 0xFF;
            crc = ((crc >> 8) ^ (t << 8) ^ (t << 3) ^ (t >> 4)) & 0xFFFF;
        }
        return crc;
    }

    /**
     * The frame for the bytes written to the payload. A v2 payload drops its trailing zeros
     * (keeping the first byte), with incompat/compat flags 0 and no signature.
     */
    public byte[] encodePacket() {
        byte[] data = payload.getData().array();
        int n = payload.size();
        if (isMavlink2) {
            while (n > 1 && data[n - 1] == 0) n--;
        }
        len = n;
        seq = sequence++ & 0xFF;
        int h = isMavlink2 ? 10 : 6;
        byte[] frame = new byte[h + n + 2];
        frame[0] = (byte) (isMavlink2 ? MAVLINK_STX_MAVLINK2 : MAVLINK_STX_MAVLINK1);
        frame[1] = (byte) n;
        int i = isMavlink2 ? 4 : 2;
        frame[i++] = (byte) seq;
        frame[i++] = (byte) sysid;
        frame[i++] = (byte) compid;
        frame[i++] = (byte) msgid;
        if (isMavlink2) {
            frame[i++] = (byte) (msgid >> 8);
            frame[i] = (byte) (msgid >> 16);
        }
        System.arraycopy(data, 0, frame, h, n);
        int crc = checksum(frame, h + n, crcExtra(msgid));
        frame[h + n] = (byte) crc;
        frame[h + n + 1] = (byte) (crc >> 8);
        return frame;
    }

    /**
     * The message for msgid decoded from the payload, null for an id without a class.
     */
    public MAVLinkMessage unpack() {
        MAVLinkMessage m;
        switch (msgid) {
            case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT: m = new msg_heartbeat(); break;
            case msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS: m = new msg_sys_status(); break;
            case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT: m = new msg_gps_raw_int(); break;
            case msg_gps_status.MAVLINK_MSG_ID_GPS_STATUS: m = new msg_gps_status(); break;
            case msg_scaled_imu.MAVLINK_MSG_ID_SCALED_IMU: m = new msg_scaled_imu(); break;
            case msg_scaled_pressure.MAVLINK_MSG_ID_SCALED_PRESSURE: m = new msg_scaled_pressure(); break;
            case msg_attitude.MAVLINK_MSG_ID_ATTITUDE: m = new msg_attitude(); break;
            case msg_global_position_int.MAVLINK_MSG_ID_GLOBAL_POSITION_INT: m = new msg_global_position_int(); break;
            case msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST: m = new msg_mission_request(); break;
            case msg_mission_current.MAVLINK_MSG_ID_MISSION_CURRENT: m = new msg_mission_current(); break;
            case msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT: m = new msg_mission_count(); break;
            case msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK: m = new msg_mission_ack(); break;
            case msg_manual_control.MAVLINK_MSG_ID_MANUAL_CONTROL: m = new msg_manual_control(); break;
            case msg_mission_item_int.MAVLINK_MSG_ID_MISSION_ITEM_INT: m = new msg_mission_item_int(); break;
            case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD: m = new msg_vfr_hud(); break;
            case msg_command_int.MAVLINK_MSG_ID_COMMAND_INT: m = new msg_command_int(); break;
            case msg_command_long.MAVLINK_MSG_ID_COMMAND_LONG: m = new msg_command_long(); break;
            case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK: m = new msg_command_ack(); break;
            case msg_gps2_raw.MAVLINK_MSG_ID_GPS2_RAW: m = new msg_gps2_raw(); break;
            case msg_battery_status.MAVLINK_MSG_ID_BATTERY_STATUS: m = new msg_battery_status(); break;
            case msg_autopilot_version.MAVLINK_MSG_ID_AUTOPILOT_VERSION: m = new msg_autopilot_version(); break;
            case msg_fence_status.MAVLINK_MSG_ID_FENCE_STATUS: m = new msg_fence_status(); break;
            case msg_home_position.MAVLINK_MSG_ID_HOME_POSITION: m = new msg_home_position(); break;
            case msg_extended_sys_state.MAVLINK_MSG_ID_EXTENDED_SYS_STATE: m = new msg_extended_sys_state(); break;
            case msg_statustext.MAVLINK_MSG_ID_STATUSTEXT: m = new msg_statustext(); break;
            case msg_camera_image_captured.MAVLINK_MSG_ID_CAMERA_IMAGE_CAPTURED: m = new msg_camera_image_captured(); break;
            case msg_tunnel.MAVLINK_MSG_ID_TUNNEL: m = new msg_tunnel(); break;
            case msg_set_sys_cmp_id.MAV_CMD_DO_SET_SYS_CMP_ID: m = new msg_set_sys_cmp_id(); break;
            case msg_hygrometer_sensor.MAVLINK_MSG_ID_HYGROMETER_SENSOR: m = new msg_hygrometer_sensor(); break;
            case msg_vk_comp_version.MAVLINK_MSG_ID_VK_COMP_VERSION: m = new msg_vk_comp_version(); break;
            default: return null;
        }
        m.msgid = msgid;
        m.sysid = sysid;
        m.compid = compid;
        m.isMavlink2 = isMavlink2;
        m.unpack(payload);
        return m;
    }
}
