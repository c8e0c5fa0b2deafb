package com.example.flight_control.brUavManager;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Messages.MAVLinkMessage;
import com.example.flight_control.mavlink.common.msg_command_int;
import com.example.flight_control.mavlink.common.msg_command_long;
import com.example.flight_control.mavlink.common.msg_manual_control;
import com.example.flight_control.mavlink.common.msg_mission_count;
import com.example.flight_control.mavlink.common.msg_mission_item_int;
import com.example.flight_control.mavlink.enums.MAV_CMD;
import com.example.hand_brain.entity.WayLinePoint;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Commands sent as the ground station (sysid 255, compid 0) to the flight controller (1, 1).
 */
public class BRMessageCommands {
    private static final short TARGET_SYSTEM = 1;
    private static final short TARGET_COMPONENT = 1;
    private static final short MAV_FRAME_GLOBAL_INT = 5;
    private static final short MAV_FRAME_GLOBAL_RELATIVE_ALT_INT = 6;

    public static void sendMavLinkPacket(Socket socket, MAVLinkPacket packet) throws IOException {
        if (socket == null || socket.isClosed()) {
            System.out.println("连接不可用，未发送: " + packet.msgid);
            return;
        }
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(packet.encodePacket());
            out.flush();
        }
    }

    private static void send(Socket socket, MAVLinkMessage msg) {
        msg.sysid = 255;
        msg.compid = 0;
        try {
            sendMavLinkPacket(socket, msg.pack());
        } catch (IOException e) {
            System.out.println("发送失败: " + msg.name() + " " + e.getMessage());
        }
    }

    private static void commandLong(Socket socket, int command, float p1, float p2, float p3, float p4, float p5, float p6, float p7) {
        msg_command_long msg = new msg_command_long();
        msg.target_system = TARGET_SYSTEM;
        msg.target_component = TARGET_COMPONENT;
        msg.command = command;
        msg.param1 = p1;
        msg.param2 = p2;
        msg.param3 = p3;
        msg.param4 = p4;
        msg.param5 = p5;
        msg.param6 = p6;
        msg.param7 = p7;
        send(socket, msg);
    }

    public static void requestAutopilotCapabilities(Socket socket) {
        commandLong(socket, MAV_CMD.MAV_CMD_REQUEST_AUTOPILOT_CAPABILITIES, 1, 0, 0, 0, 0, 0, 0);
    }

    public static String getSocketSN(Socket socket) {
        synchronized (BRMainManager.map) {
            for (Map.Entry<String, Socket> entry : BRMainManager.map.entrySet()) {
                if (entry.getValue() == socket) {
                    return entry.getKey();
                }
            }
        }
        return "Unknown";
    }

    public static String extractSerialNumberFromUid2(short[] uid2) {
        try {
            byte[] bytes = new byte[uid2.length];
            int n = 0;
            while (n < uid2.length && uid2[n] != 0) {
                bytes[n] = (byte) uid2[n];
                n++;
            }
            return new String(bytes, 0, n, StandardCharsets.US_ASCII).trim();
        } catch (Exception e) {
            return "ERROR_SN";
        }
    }

    public static String extractFirmwareVersionCorrect(long version) {
        return ((version >> 24) & 0xFF) + "." + ((version >> 16) & 0xFF) + "." + ((version >> 8) & 0xFF);
    }

    public static void takeOff(Socket socket, float alt) {
        commandLong(socket, MAV_CMD.MAV_CMD_COMPONENT_ARM_DISARM, 1, 0, 0, 0, 0, 0, 0);
        commandLong(socket, MAV_CMD.MAV_CMD_NAV_TAKEOFF, 0, 0, 0, Float.NaN, Float.NaN, Float.NaN, alt);
    }

    public static void setMode(Socket socket, int mainMode, int subMode) {
        commandLong(socket, MAV_CMD.MAV_CMD_DO_SET_MODE, 1, mainMode, subMode, 0, 0, 0, 0);
    }

    public static void virtualJoystick(Socket socket) {
        BRStatus status = BRMainManager.deviceStateCache.get(getSocketSN(socket));
        try {
            while (status != null && status.isOpenManualControl() && socket != null && !socket.isClosed()) {
                if (status.yawIsInTarget() && status.altIsInTarget()) {
                    manualControl(socket, 0, 0, 500, 0);
                    status.setOpenManualControl(false);
                    return;
                }
                manualControl(socket, status.getX(), status.getY(), status.getZ(), status.getR());
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void manualControl(Socket socket, int x, int y, int z, int r) {
        msg_manual_control msg = new msg_manual_control();
        msg.target = TARGET_SYSTEM;
        msg.x = (short) x;
        msg.y = (short) y;
        msg.z = (short) z;
        msg.r = (short) r;
        send(socket, msg);
    }

    public static void flyToPoint(Socket socket, double lat, double lng, double alt, Float speed) {
        msg_command_int msg = new msg_command_int();
        msg.target_system = TARGET_SYSTEM;
        msg.target_component = TARGET_COMPONENT;
        msg.frame = MAV_FRAME_GLOBAL_INT;
        msg.command = MAV_CMD.MAV_CMD_DO_REPOSITION;
        msg.param1 = speed == null ? -1 : speed;
        msg.param2 = 1; // MAV_DO_REPOSITION_FLAGS_CHANGE_MODE
        msg.param4 = Float.NaN;
        msg.x = (int) Math.round(lat * 1e7);
        msg.y = (int) Math.round(lng * 1e7);
        msg.z = (float) alt;
        send(socket, msg);
    }

    public static void uploadMissionImproved(Socket socket, List<WayLinePoint> points) {
        msg_mission_count count = new msg_mission_count();
        count.target_system = TARGET_SYSTEM;
        count.target_component = TARGET_COMPONENT;
        count.count = points.size();
        send(socket, count);
        for (int i = 0; i < points.size(); i++) {
            WayLinePoint point = points.get(i);
            msg_mission_item_int item = new msg_mission_item_int();
            item.target_system = TARGET_SYSTEM;
            item.target_component = TARGET_COMPONENT;
            item.seq = i;
            item.frame = MAV_FRAME_GLOBAL_RELATIVE_ALT_INT;
            item.command = MAV_CMD.MAV_CMD_NAV_WAYPOINT;
            item.autocontinue = 1;
            item.param4 = Float.NaN;
            item.x = (int) Math.round(point.getLat() * 1e7);
            item.y = (int) Math.round(point.getLng() * 1e7);
            item.z = (float) point.getRelativeAlt();
            send(socket, item);
        }
        commandLong(socket, MAV_CMD.MAV_CMD_MISSION_START, 0, points.size() - 1, 0, 0, 0, 0, 0);
    }

    public static void loiterUnlimited(Socket socket, Double lat, Double lng, Double alt) {
        commandLong(socket, MAV_CMD.MAV_CMD_NAV_LOITER_UNLIM, 0, 0, 0, Float.NaN,
                lat == null ? Float.NaN : lat.floatValue(), lng == null ? Float.NaN : lng.floatValue(), alt == null ? Float.NaN : alt.floatValue());
    }

    public static void landNow(Socket socket) {
        commandLong(socket, MAV_CMD.MAV_CMD_NAV_LAND, 0, 0, 0, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
    }

    public static void returnToLaunch(Socket socket) {
        commandLong(socket, MAV_CMD.MAV_CMD_NAV_RETURN_TO_LAUNCH, 0, 0, 0, 0, 0, 0, 0);
    }
}
