/*
 * Accepts MAVLink connections from flight controllers on TCP port 40000, keeps each link alive
 * with a ground-station heartbeat and folds incoming telemetry into a BRStatus cache keyed by
 * serial. Each accepted socket gets a reader thread and a heartbeat thread. The reader parses
 * bytes into packets and dispatches them through mavLinkPacketHandle, where an AUTOPILOT_VERSION
 * reply yields the serial under which registerDevice files the socket in map. Until then the
 * socket waits in waitingConnections, and a monitor thread checks every 5 seconds, re-requests the
 * serial once 30 seconds have passed and closes the socket after three retries. Either worker
 * thread tears a connection down through cleanupConnection, which fires the listener's disconnect
 * callback only for a registered socket.
 */
package com.example.flight_control.brUavManager;

import com.example.flight_control.mavlink.MAVLinkPacket;
import com.example.flight_control.mavlink.Parser;
import com.example.flight_control.mavlink.common.msg_attitude;
import com.example.flight_control.mavlink.common.msg_autopilot_version;
import com.example.flight_control.mavlink.common.msg_battery_status;
import com.example.flight_control.mavlink.common.msg_camera_image_captured;
import com.example.flight_control.mavlink.common.msg_command_ack;
import com.example.flight_control.mavlink.common.msg_extended_sys_state;
import com.example.flight_control.mavlink.common.msg_fence_status;
import com.example.flight_control.mavlink.common.msg_global_position_int;
import com.example.flight_control.mavlink.common.msg_gps2_raw;
import com.example.flight_control.mavlink.common.msg_gps_raw_int;
import com.example.flight_control.mavlink.common.msg_gps_status;
import com.example.flight_control.mavlink.common.msg_home_position;
import com.example.flight_control.mavlink.common.msg_mission_ack;
import com.example.flight_control.mavlink.common.msg_mission_count;
import com.example.flight_control.mavlink.common.msg_mission_current;
import com.example.flight_control.mavlink.common.msg_mission_item_int;
import com.example.flight_control.mavlink.common.msg_mission_request;
import com.example.flight_control.mavlink.common.msg_scaled_imu;
import com.example.flight_control.mavlink.common.msg_scaled_pressure;
import com.example.flight_control.mavlink.common.msg_statustext;
import com.example.flight_control.mavlink.common.msg_sys_status;
import com.example.flight_control.mavlink.common.msg_vfr_hud;
import com.example.flight_control.mavlink.minimal.msg_heartbeat;
import com.example.hand_brain.statusCache.StatusCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BRMainManager {
    /**
     * Registered devices keyed by serial. cleanupConnection and checkWaitingConnections iterate it
     * inside synchronized (map), as synchronizedMap iteration requires, and registerDevice holds
     * the same lock across its check-then-put.
     */
    public static Map<String, Socket> map = Collections.synchronizedMap(new HashMap<>());

    /**
     * Flight-mode names keyed by "last_mode_" plus the socket's IP:port. processHeartbeatMessage
     * writes an entry, and the heartbeat case of mavLinkPacketHandle reads it back into BRStatus
     * right after.
     */
    private static Map<String, String> lastModeMap = new ConcurrentHashMap<>();

    // 连接管理相关字段
    private static final long CONNECTION_TIMEOUT = 30000; // 30秒连接超时
    /**
     * Number of timed-out serial re-requests checkWaitingConnections allows before it closes a
     * socket. With 3, the socket is closed on the fourth timed-out pass.
     */
    private static final int MAX_RETRY_COUNT = 3; // 最大重试次数
    /**
     * Sockets accepted but not yet registered, keyed by "Connection_IP_port_timestamp".
     * extractConnectionTime reads the connection's age from the last part of that key.
     */
    private static Map<String, Socket> waitingConnections = new ConcurrentHashMap<>();
    /**
     * Per-socket count of serial re-requests made by checkWaitingConnections after the timeout.
     * registerDevice, cleanupConnection and processRetryQueue drop the entry.
     */
    private static Map<Socket, Integer> connectionRetryQueue = new ConcurrentHashMap<>();

    // 设备状态缓存
    public static Map<String, BRStatus> deviceStateCache = new ConcurrentHashMap<>();

    /**
     * Callbacks run synchronously on whichever thread registers or cleans up a device. onConnected
     * comes from registerDevice while it holds the map lock. onDisconnected comes from
     * cleanupConnection, and only when a registered socket was removed.
     */
    public interface ConnectionStateListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * A single static listener. A later setConnectionStateListener call replaces it, and null
     * silences notifications because both notify methods check for it.
     */
    private static ConnectionStateListener connectionStateListener;

    // 设置连接状态监听器
    public static void setConnectionStateListener(ConnectionStateListener listener) {
        connectionStateListener = listener;
    }

    // 通知连接成功
    private static void notifyConnected() {
        if (connectionStateListener != null) {
            connectionStateListener.onConnected();
        }
    }

    // 通知连接断开
    private static void notifyDisconnected() {
        if (connectionStateListener != null) {
            connectionStateListener.onDisconnected();
        }
    }

    /**
     * Shared by startMavLinkServer and initBRThread; only startMavLinkServer checks it before
     * starting another server.
     */
    private static ServerThread serverThread;

    // 获取或创建设备状态对象
    private static BRStatus getDeviceState(String sn) {
        // Creates the BRStatus on first use so any telemetry case can write into it. sn must not
        // be null, since ConcurrentHashMap rejects null keys with a NullPointerException.
        return deviceStateCache.computeIfAbsent(sn, k -> new BRStatus());
    }

    /**
     * 启动MAVLink服务器
     */
    public void startMavLinkServer() {
        // Starts a new server only when none exists or the previous thread has ended, for example
        // after its bind on port 40000 failed. A monitor thread is started with each new server.
        if (serverThread == null || !serverThread.isAlive()) {
            serverThread = new ServerThread();
            serverThread.start();

            // 启动连接监控线程
            startConnectionMonitor();
        }
    }

    /**
     * Unlike startMavLinkServer, this starts a new server thread and monitor on every call without
     * checking serverThread.
     */
    public static void initBRThread() {
        serverThread = new ServerThread();
        serverThread.start();

        // 启动连接监控线程
        startConnectionMonitor();
    }

    /**
     * 内部类，MAVLink服务端通信子模块
     */
    public static class ServerThread extends Thread {
        /**
         * Kept in a field so the finally block of run can close it once the accept loop is left.
         */
        private ServerSocket server = null;
        @Override
        public void run() {
            try{
                // A bind failure here, such as the port already in use, skips the loop and lands
                // in the outer catch, which ends the thread.
                server = new ServerSocket(40000);
                // 开始监听，获取连接对象
                while (true) {
                    try {
                        // Blocks until a client connects. An IOException from a single accept is
                        // swallowed so the loop keeps serving.
                        Socket clientSocket = server.accept();
                        System.out.println("客户端连接成功！");

                        // Each client gets its own reader thread so accept can be called again at
                        // once; that thread also starts the client's heartbeat thread.
                        new Thread(() -> handleClientConnection(clientSocket)).start();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
                System.out.println("MAVLink服务启动失败: " + e.getMessage());
            } finally {
                try {
                    // server is still null when the ServerSocket constructor itself threw, hence
                    // the check.
                    if (server != null && !server.isClosed()) {
                        server.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        /**
         * Runs on the per-client thread until the stream ends or fails, then always reaches
         * cleanupConnection. The order matters: the socket enters waitingConnections before the
         * first serial request, so the monitor can time it out even if no reply ever arrives.
         */
        private void handleClientConnection(Socket clientSocket) {
            try {
                // 为新连接设置临时标识（Connection_IP_port_timestamp）
                String connectionId = "Connection_" + clientSocket.getInetAddress().getHostAddress() + "_" + clientSocket.getPort()
                        + "_" + System.currentTimeMillis();

                // 将连接添加到等待队列
                synchronized (waitingConnections) {
                    // The explicit lock matches removeFromWaitingQueue and
                    // checkWaitingConnections, which iterate and remove under the same monitor.
                    waitingConnections.put(connectionId, clientSocket);
                }

                // 立即请求序列号
                BRMessageCommands.requestAutopilotCapabilities(clientSocket);

                // 发送心跳包
                startHeartbeatThread(clientSocket);

                InputStream inputStream = clientSocket.getInputStream();
                Parser parser = new Parser();
                // Reads up to 1024 bytes at a time. read returns -1 at end of stream, which ends
                // the loop, while a closed socket makes it throw instead.
                byte[] buffer = new byte[1024];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    for (int i = 0; i < bytesRead; i++) {
                        // Java bytes are signed, so the mask turns for example -2 into 254, the
                        // 0–255 value passed to the parser.
                        int byteVal = buffer[i] & 0xFF;
                        // The same Parser instance receives every byte of this connection in
                        // order, and a non-null return is handled as a complete packet.
                        MAVLinkPacket packet = parser.mavlink_parse_char(byteVal);
                        if (packet != null) {
                            mavLinkPacketHandle(clientSocket, packet);

                            // 每次收到数据后检查序列号
                            String sn = BRMessageCommands.getSocketSN(clientSocket);
                            // Until a serial is known for this socket, each decoded packet
                            // triggers another request. Both null and "Unknown" count as not
                            // identified.
                            if (sn == null || sn.equals("Unknown")) {
                                BRMessageCommands.requestAutopilotCapabilities(clientSocket);
                            }
                        }
                    }
                }
            } catch (IOException e) {
            } finally {
                // Runs after a normal end of stream and after errors alike. The heartbeat thread
                // may run the same cleanup; a second call finds nothing in the maps and does not
                // notify again.
                cleanupConnection(clientSocket);
            }
        }

        // 心跳线程启动方法
        private void startHeartbeatThread(Socket clientSocket) {
            // Sends one heartbeat per second until the socket closes, a send fails or the thread
            // is interrupted. It then cleans up the connection itself, which closes the socket and
            // so also ends the reader thread's blocking read.
            Thread heartbeatThread = new Thread(() -> {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // Checked before each send so the loop stops soon after the reader thread
                        // or the monitor closes the socket.
                        if (clientSocket == null || clientSocket.isClosed() || !clientSocket.isConnected()) {
                            System.out.println("连接已断开，心跳线程结束");
                            break;
                        }

                        try {
                            sendMavlink2Heartbeat(clientSocket);
                            // The sleep follows the send, so the first heartbeat goes out
                            // immediately on start.
                            Thread.sleep(1000);
                        } catch (IOException e) {
                            System.out.println("发送心跳包失败: {}");
                            break;
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag before leaving, since the while
                            // condition reads the same flag.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                } catch (Exception e) {
                    System.out.println("心跳线程发生异常");
                } finally {
                    cleanupConnection(clientSocket);
                }
            });

            heartbeatThread.setName("Heartbeat-Thread-" + clientSocket.getInetAddress());
            // Daemon, so a lingering heartbeat thread does not keep the JVM alive.
            heartbeatThread.setDaemon(true);
            heartbeatThread.start();
            System.out.println("心跳线程已启动: {}");
        }

        // 发送心跳包
        private static void sendMavlink2Heartbeat(Socket clientSocket) throws IOException {
            // A closed or unconnected socket becomes an IOException, so the heartbeat loop's
            // IOException branch ends the loop.
            if (clientSocket == null || clientSocket.isClosed() || !clientSocket.isConnected()) {
                throw new IOException("连接已关闭");
            }

            try {
                msg_heartbeat msg = new msg_heartbeat();
                msg.type = 6; // MAV_TYPE_GCS
                msg.autopilot = 0; // MAV_AUTOPILOT_GENERIC
                msg.base_mode = 1; // MAV_MODE_FLAG_CUSTOM_MODE_ENABLED
                // base_mode ends up as 0x01 | 0x40 = 0x41, that is 65.
                msg.base_mode |= 0x40; // MAV_MODE_FLAG_MANUAL_INPUT_ENABLED
                msg.custom_mode = 0;
                msg.system_status = 4; // MAV_STATE_ACTIVE
                msg.mavlink_version = 3;
                // System ID 255 is the one MAVLink ground stations commonly use. The packet is
                // built by msg.pack and written through BRMessageCommands.sendMavLinkPacket.
                msg.sysid = 255;
                msg.compid = 0;

                MAVLinkPacket packet = msg.pack();
                OutputStream out = clientSocket.getOutputStream();
                if (out == null) {
                    throw new IOException("输出流已关闭");
                }

                BRMessageCommands.sendMavLinkPacket(clientSocket, packet);
            } catch (Exception e) {
                // Any failure, including runtime errors from packing or sending, is rethrown as
                // IOException so the caller has a single failure path.
                throw new IOException("发送心跳包时出错: " + e.getMessage(), e);
            }
        }

        // 连接清理方法
        private static void cleanupConnection(Socket clientSocket) {
            if (clientSocket == null) {
                return;
            }

            // 从map中移除设备
            boolean removed = false;
            // Holds the map lock for the whole scan because iterating a synchronizedMap requires
            // it. registerDevice calls this while already holding the same lock, which works
            // because Java monitors are reentrant.
            synchronized (map) {
                Iterator<Map.Entry<String, Socket>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Socket> entry = iterator.next();
                    // Compared by identity, so only the entry holding this exact socket is
                    // removed, not a different socket registered under the same serial.
                    if (entry.getValue() == clientSocket) {
                        String sn = entry.getKey();
                        System.out.println("清理断开的连接: {}");

                        // 发送设备离线通知
                        sendDeviceOfflineNotification(sn);

                        // The cached BRStatus for this serial was dropped just above, through
                        // sendDeviceOfflineNotification, before the entry goes.
                        iterator.remove();
                        removed = true;
                        try {
                            if (!clientSocket.isClosed()) {
                                clientSocket.close();
                            }
                        } catch (Exception e) {
                            System.out.println("关闭socket失败");
                        }
                        // The scan stops at the first entry holding this socket.
                        break;
                    }
                }
            }

            // 从等待队列和重试队列移除
            removeFromWaitingQueue(clientSocket);
            connectionRetryQueue.remove(clientSocket);
            try {
                // Closes again without condition so that unregistered sockets, which never matched
                // in the loop above, are closed too. Closing an already closed socket has no
                // effect.
                clientSocket.close();
            } catch (IOException e) {
            }

            System.out.println("连接资源已清理");
            // Only a device that was registered is reported, and only by the first of the reader
            // and heartbeat threads to clean it up.
            if (removed) {
                notifyDisconnected();
            }
        }

        // 设备离线通知方法
        private static void sendDeviceOfflineNotification(String sn) {
            // Only drops the cached BRStatus. Null and "Unknown" are skipped, which also keeps a
            // null key away from ConcurrentHashMap.remove.
            if (sn == null || sn.equals("Unknown")) {
                return;
            }

            // 清理设备状态缓存
            deviceStateCache.remove(sn);
        }

        /**
         * Dispatches one decoded packet by msgid. The serial is looked up once up front, and every
         * case that calls getDeviceState relies on it being non-null.
         */
        public static void mavLinkPacketHandle(Socket clientSocket, MAVLinkPacket packet) throws IOException {
            String sn = BRMessageCommands.getSocketSN(clientSocket);
            System.out.println("处理"+packet.msgid);
            switch (packet.msgid) {
                // processHeartbeatMessage must run first. It stores the decoded mode name in
                // lastModeMap, which this case then reads back under the same key, falling back to
                // "UNKNOWN" when no name was stored.
                case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT:
                    // 飞控心跳包
                    msg_heartbeat msg_heartbeat = (msg_heartbeat) packet.unpack();
                    // 处理心跳包
                    processHeartbeatMessage(clientSocket, msg_heartbeat);
                    // 更新设备状态
                    BRStatus heartbeatState = getDeviceState(sn);
                    // 0x80: MAV_MODE_FLAG_SAFETY_ARMED
                    heartbeatState.setArmed((msg_heartbeat.base_mode & 0x80) != 0);

                    // 获取当前飞行模式
                    String clientKey = clientSocket.getInetAddress().getHostAddress() + ":" + clientSocket.getPort();
                    // Built the same way as in processHeartbeatMessage so the lookup hits the
                    // entry just written. The armed flag set above follows bit 0x80, so base_mode
                    // 0x81 is armed and 0x01 is not.
                    String lastModeKey = "last_mode_" + clientKey;
                    String currentMode = lastModeMap.getOrDefault(lastModeKey, "UNKNOWN");
                    heartbeatState.setFlightMode(currentMode);

                    heartbeatState.markUpdated();
                    // Heartbeat and global position are the only cases that call
                    // checkTaskStateAndSendToBrain; the other telemetry cases at most mark the
                    // state updated.
                    heartbeatState.checkTaskStateAndSendToBrain();
                    break;

                case msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS:
                    // 系统状态处理
                    msg_sys_status sysStatus = (msg_sys_status) packet.unpack();
                    BRStatus batteryState = getDeviceState(sn);
                    // voltage_battery arrives in millivolts, so 12600 becomes 12.6 V.
                    // battery_remaining is stored unscaled.
                    batteryState.setBatteryVoltage(sysStatus.voltage_battery / 1000f); // 转换为V
                    batteryState.setBatteryRemaining(sysStatus.battery_remaining);
                    batteryState.markUpdated();
                    break;

                case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT:
                    // Latitude and longitude are degrees × 1E7 and alt is millimetres, so lat
                    // 311234567 prints as 31.1234567 and alt 52300 as 52.3.
                    msg_gps_raw_int gps_raw = (msg_gps_raw_int) packet.unpack();
                    // 详细日志
                    System.out.println("GPS原始信息: " +
                            "可见卫星数=" + gps_raw.satellites_visible + ", " +
                            "定位类型=" + gps_raw.fix_type + ", " +
                            "位置=[" + (gps_raw.lat / 1E7) + ", " +
                            (gps_raw.lon / 1E7) + ", " +
                            (gps_raw.alt / 1000.0f) + "]");
                    System.out.println("GPS信息: 卫星数量={}, 定位类型={}");

                    BRStatus sateState = getDeviceState(sn);
                    // Only the visible-satellite count reaches BRStatus here, and without
                    // markUpdated.
                    sateState.setSatellitesVisible(gps_raw.satellites_visible);
                    processGpsRawInt(clientSocket, gps_raw);
                    break;


                case msg_global_position_int.MAVLINK_MSG_ID_GLOBAL_POSITION_INT:
                    msg_global_position_int gps_pos = (msg_global_position_int) packet.unpack();
                    BRStatus gpsState = getDeviceState(sn);
                    // Same 1E7 scaling: 311234567 becomes 31.1234567 degrees.
                    gpsState.setLatitude(gps_pos.lat / 1E7);
                    gpsState.setLongitude(gps_pos.lon / 1E7);
                    // relative_alt is millimetres above home, so 100000 becomes 100 m.
                    gpsState.setAltitude(gps_pos.relative_alt / 1000f);
                    // Ground height is absolute altitude minus relative altitude. alt 150000 and
                    // relative_alt 100000 give (150000 − 100000) / 1000 = 50 m. The subtraction is
                    // done in integers before the float division.
                    gpsState.setGroundAlt((gps_pos.alt - gps_pos.relative_alt) / 1000f);
                    gpsState.markUpdated();
                    gpsState.checkTaskStateAndSendToBrain();
                    break;

                case msg_attitude.MAVLINK_MSG_ID_ATTITUDE:
                    msg_attitude attitude = (msg_attitude) packet.unpack();
                    // 更新姿态信息
                    BRStatus attitudeState = getDeviceState(sn);
                    // Attitude arrives in radians, so 0.5236 rad becomes about 30.0 degrees.
                    attitudeState.setRoll((float) Math.toDegrees(attitude.roll));
                    attitudeState.setPitch((float) Math.toDegrees(attitude.pitch));
                    attitudeState.setYaw((float) Math.toDegrees(attitude.yaw));
                    attitudeState.markUpdated();
                    break;

                case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD:
                    msg_vfr_hud vfrHud = (msg_vfr_hud) packet.unpack();
                    // 更新飞行指标
                    BRStatus vfrState = getDeviceState(sn);
                    vfrState.setGroundSpeed(vfrHud.groundspeed);
                    vfrState.setAirSpeed(vfrHud.airspeed);
                    vfrState.markUpdated();
                    break;

                case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK:

                    // Acknowledgements are decoded but change no state.
                    msg_command_ack ack = (msg_command_ack) packet.unpack();
                    break;

                case msg_statustext.MAVLINK_MSG_ID_STATUSTEXT:
                    msg_statustext statusText = (msg_statustext) packet.unpack();
                    System.out.println("状态信息级别: " + statusText.severity);
                    System.out.println("收到状态信息: " + statusText.getText());
                    break;

                case msg_extended_sys_state.MAVLINK_MSG_ID_EXTENDED_SYS_STATE:
                    msg_extended_sys_state extState = (msg_extended_sys_state) packet.unpack();
                    // The VTOL and landed enum values are turned into names by BRMessageHandler
                    // for logging only.
                    String vtolState = BRMessageHandler.getVTOLStateName(extState.vtol_state);
                    String landedState = BRMessageHandler.getLandedStateName(extState.landed_state);

                    System.out.println("扩展系统状态: " +
                            "VTOL状态=" + vtolState + ", " +
                            "着陆状态=" + landedState);
                    break;

                case msg_home_position.MAVLINK_MSG_ID_HOME_POSITION:
                    msg_home_position home = (msg_home_position) packet.unpack();
                    System.out.println("家位置: " +
                            "纬度=" + (home.latitude / 1E7) + ", " +
                            "经度=" + (home.longitude / 1E7) + ", " +
                            "高度=" + (home.altitude / 1000.0) + "m");

                    BRStatus homeState = getDeviceState(sn);
                    // Only the home altitude is kept, converted from millimetres, so 35000 becomes
                    // 35 m. Home latitude and longitude are only printed.
                    homeState.setHomeAlt(home.altitude / 1000f);
                    break;

                case msg_battery_status.MAVLINK_MSG_ID_BATTERY_STATUS:
                    msg_battery_status batteryStatus = (msg_battery_status) packet.unpack();
                    break;
                case msg_camera_image_captured.MAVLINK_MSG_ID_CAMERA_IMAGE_CAPTURED:
                    msg_camera_image_captured image = (msg_camera_image_captured) packet.unpack();
                    // Printed as received; lat and lon are not divided by 1E7 here, unlike the
                    // position cases.
                    System.out.println("图像捕获: " +
                            "经度" + image.lon + ", " +
                            "纬度" + image.lat + ", " +
                            "时间: " + image.time_boot_ms);
                    break;
                case msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK:
                    msg_mission_ack missionAck = (msg_mission_ack) packet.unpack();
                    break;
                case msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT:
                    msg_mission_count missionCount = (msg_mission_count) packet.unpack();
                    System.out.println("收到任务总数: {}，类型: {}");
                    break;
                case msg_mission_current.MAVLINK_MSG_ID_MISSION_CURRENT:
                    msg_mission_current missionCurrent = (msg_mission_current) packet.unpack();
                    System.out.println("当前任务: " + missionCurrent.toString());
                    break;
                case msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST:
                    msg_mission_request missionRequest = (msg_mission_request) packet.unpack();
                    System.out.println("任务请求: " + missionRequest.toString());
                    break;
                case msg_mission_item_int.MAVLINK_MSG_ID_MISSION_ITEM_INT:
                    msg_mission_item_int missionItem = (msg_mission_item_int) packet.unpack();
                    System.out.println("收到任务详情:");
                    System.out.println("  任务序号: " + missionItem.seq);
                    System.out.println("  指令类型: " + missionItem.command);
                    System.out.println("  坐标: 纬度(" + missionItem.x + "), 经度(" + missionItem.y + "), 高度(" + missionItem.z + ")");
                    System.out.println("  参数: [参数1: " + missionItem.param1 + ", 参数2: " + missionItem.param2 + ", 参数3: " + missionItem.param3 + ", 参数4: " + missionItem.param4 + "]");
                    break;
                case msg_fence_status.MAVLINK_MSG_ID_FENCE_STATUS:
                    msg_fence_status fenceStatus = (msg_fence_status) packet.unpack();
                    // Any non-zero breach_status counts as breached.
                    boolean fenceBreached = fenceStatus.breach_status > 0;
                    System.out.println("围栏状态: " + (fenceBreached ? "已触发围栏" : "未触发围栏") + ", " +
                            "触发计数: " + fenceStatus.breach_count + ", 类型: " + fenceStatus.breach_type);
                    break;

                case msg_scaled_imu.MAVLINK_MSG_ID_SCALED_IMU:

                    msg_scaled_imu imu = (msg_scaled_imu) packet.unpack();
                    break;
                case msg_scaled_pressure.MAVLINK_MSG_ID_SCALED_PRESSURE:
                    msg_scaled_pressure pressure = (msg_scaled_pressure) packet.unpack();
                    break;

                case msg_gps_status.MAVLINK_MSG_ID_GPS_STATUS:
                    msg_gps_status gps_status = (msg_gps_status) packet.unpack();
                    // GPS状态信息处理
                    processGpsStatus(clientSocket, gps_status);
                    break;

                case msg_gps2_raw.MAVLINK_MSG_ID_GPS2_RAW:
                    msg_gps2_raw gps2_raw = (msg_gps2_raw) packet.unpack();
                    // 第二个GPS原始数据处理
                    processGps2Raw(clientSocket, gps2_raw);
                    break;


                // AUTOPILOT_VERSION is the reply the connection waits for. The serial is taken
                // from uid2 and the firmware version from flight_sw_version via BRMessageCommands.
                // Only a non-empty serial other than "000000000000" and "ERROR_SN" is registered;
                // otherwise the socket stays in waitingConnections and is asked again.
                case msg_autopilot_version.MAVLINK_MSG_ID_AUTOPILOT_VERSION:
                    msg_autopilot_version version = (msg_autopilot_version) packet.unpack();
                    String apsn = BRMessageCommands.extractSerialNumberFromUid2(version.uid2);
                    String appfirmwareVersion = BRMessageCommands.extractFirmwareVersionCorrect(version.flight_sw_version);

                    // 注册设备
                    if (apsn != null && !apsn.isEmpty() &&
                            !apsn.equals("000000000000") && !apsn.equals("ERROR_SN")) {

                        registerDevice(clientSocket, apsn);
                        System.out.println("注册设备成功");

                    } else {
                        System.out.println("收到无效的序列号: {}, 将在稍后重新请求");
                    }
                    System.out.println("查询飞控类型");
                    break;
                default:
                    // 其他未知数据包：载荷数据的十六进制表示
                    String hexData = "";
                    byte[] payload = packet.payload.getData().array();
                    for (byte b : payload) {
                        hexData = hexData + String.format("%02X", b);
                    }

                    if (packet.msgid != 250 &&
                            packet.msgid != 31 &&
                            packet.msgid != 32 &&
                            packet.msgid != msg_global_position_int.MAVLINK_MSG_ID_GLOBAL_POSITION_INT &&
                            packet.msgid != 116 &&
                            packet.msgid != 129 &&
                        packet.msgid != 34 &&
                packet.msgid != 65) {
                        int msgid = packet.msgid;
                    }
                    break;
            }
        }

    }

    /**
     * Runs entirely under the map lock so the containsKey, get and put steps cannot interleave
     * with another registration. Returns true when the socket is already the registered one or
     * becomes it. Returns false when another open socket holds the same serial, which leaves the
     * new socket waiting until the monitor's retries run out and close it.
     */
    private static boolean registerDevice(Socket clientSocket, String apsn) {
        synchronized (map) {
            if (map.containsKey(apsn)) {
                Socket existingSocket = map.get(apsn);
                if (existingSocket == clientSocket) {
                    return true;
                }

                // A stale socket under the same serial is cleaned up first, which fires
                // onDisconnected before onConnected fires below.
                if (existingSocket.isClosed() || !existingSocket.isConnected()) {
                    System.out.println("设备SN已存在但连接已失效: {}，替换为新连接");
                    ServerThread.cleanupConnection(existingSocket);
                } else {
                    System.out.println("设备SN已存在且活跃中: {}，拒绝新连接");
                    return false;
                }
            }

            // 注册/更新设备
            map.put(apsn, clientSocket);
            // Writes the newest registered serial into StatusCache.sn, so with several devices it
            // holds the last one registered.
            StatusCache.sn=apsn;
            System.out.println("设备注册成功: {}");
            // Runs while the map lock is held, so a listener that blocks also holds up cleanup and
            // registration on other threads.
            notifyConnected();

            // 从等待队列移除
            removeFromWaitingQueue(clientSocket);
            // removeFromWaitingQueue just above takes the waitingConnections lock inside the map
            // lock, the same order checkWaitingConnections uses, so the two paths cannot deadlock.
            connectionRetryQueue.remove(clientSocket);
            return true;
        }
    }


    /**
     * Removes by socket identity and stops at the first match.
     */
    private static void removeFromWaitingQueue(Socket clientSocket) {
        synchronized (waitingConnections) {
            Iterator<Map.Entry<String, Socket>> iterator = waitingConnections.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Socket> entry = iterator.next();
                if (entry.getValue() == clientSocket) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    //心跳包 开始
    // 飞行模式名称映射
    private static String getModeName(int customMode, int baseMode, int autopilot) {
        // Flag names are collected with a trailing "|", which the return paths strip with
        // substring. base_mode 0x1D gives "自定义模式|自动模式|引导模式|稳定模式|", and the suffix in brackets
        // drops the last bar.
        StringBuilder sb = new StringBuilder();

        // 基础模式位映射
        if ((baseMode & 1) != 0) sb.append("自定义模式|");
        if ((baseMode & 2) != 0) sb.append("测试模式|");
        if ((baseMode & 4) != 0) sb.append("自动模式|");
        if ((baseMode & 8) != 0) sb.append("引导模式|");
        if ((baseMode & 16) != 0) sb.append("稳定模式|");

        // 根据飞控类型映射自定义模式（3: ArduPilot）
        if (autopilot == 3) {
            String modeName;
            // custom_mode is read as a plain number, so 10 gives "AUTO", while 9 is not listed and
            // gives "UNKNOWN_ARDUPILOT(9)".
            switch (customMode) {
                case 0: modeName = "MANUAL"; break;
                case 1: modeName = "CIRCLE"; break;
                case 2: modeName = "STABILIZE"; break;
                case 3: modeName = "TRAINING"; break;
                case 4: modeName = "ACRO"; break;
                case 5: modeName = "FBWA"; break;
                case 6: modeName = "FBWB"; break;
                case 7: modeName = "CRUISE"; break;
                case 8: modeName = "AUTOTUNE"; break;
                case 10: modeName = "AUTO"; break;
                case 11: modeName = "RTL"; break;
                case 12: modeName = "LOITER"; break;
                case 13: modeName = "TAKEOFF"; break;
                case 14: modeName = "AVOID_ADSB"; break;
                case 15: modeName = "GUIDED"; break;
                case 16: modeName = "INITIALIZING"; break;
                case 17: modeName = "QSTABILIZE"; break;
                case 18: modeName = "QHOVER"; break;
                case 19: modeName = "QLOITER"; break;
                case 20: modeName = "QLAND"; break;
                case 21: modeName = "QRTL"; break;
                case 22: modeName = "QAUTOTUNE"; break;
                case 23: modeName = "QACRO"; break;
                default: modeName = "UNKNOWN_ARDUPILOT(" + customMode + ")";
            }
            if (sb.length() > 0) {
                // For example, customMode 11 with base_mode 0x01 returns "RTL [自定义模式]".
                return modeName + " [" + sb.substring(0, sb.length() - 1) + "]";
            }
            return modeName;
        }

        // PX4 (MAV_AUTOPILOT_PX4)
        else if (autopilot == 12) {
            // PX4 模式编码解析 (32位)
            // 主模式: bits 16-23
            // 子模式: bits 24-31
            int mainMode = (customMode >> 16) & 0xFF;
            // For customMode 0x04040000, (>>16)&0xFF = 4 and (>>24)&0xFF = 4, so the result is
            // "AUTO.MISSION". The mask after each shift clears the sign bits that >> copies in
            // when bit 31 is set.
            int subMode = (customMode >> 24) & 0xFF;

            String modeName;
            switch (mainMode) {
                case 1: modeName = "MANUAL"; break;
                case 2: modeName = "ALTCTL"; break;
                case 3: modeName = "POSCTL"; break;
                // Only main mode 4 reads the sub-mode; the other main modes ignore it.
                case 4: // AUTO模式需要子模式
                    switch (subMode) {
                        case 1: modeName = "AUTO.READY"; break;
                        case 2: modeName = "AUTO.TAKEOFF"; break;
                        case 3: modeName = "AUTO.LOITER"; break;
                        case 4: modeName = "AUTO.MISSION"; break;
                        case 5: modeName = "AUTO.RTL"; break;
                        case 6: modeName = "AUTO.LAND"; break;
                        case 7: modeName = "AUTO.RTGS"; break;
                        case 8: modeName = "AUTO.FOLLOW_TARGET"; break;
                        case 9: modeName = "AUTO.PRECLAND"; break;
                        default: modeName = "AUTO.UNKNOWN";
                    }
                    break;
                case 5: modeName = "ACRO"; break;
                case 6: modeName = "OFFBOARD"; break;
                case 7: modeName = "STABILIZED"; break;
                case 8: modeName = "RATTITUDE"; break;
                // Both parts are shown, so 0x00090000 gives "UNKNOWN_PX4(9.0)".
                default: modeName = "UNKNOWN_PX4(" + mainMode + "." + subMode + ")";
            }

            if (sb.length() > 0) {
                return modeName + " [" + sb.substring(0, sb.length() - 1) + "]";
            }
            return modeName;
        }

        // 其他飞控系统
        return "UNKNOWN(" + customMode + ")";
    }

    /**
     * The long custom_mode is narrowed to int before decoding, and the bits getModeName reads all
     * lie in the low 32. A mode is recorded only when the socket has a serial, and written only
     * when it differs from the stored name, so repeated heartbeats in one mode leave the map
     * unchanged.
     */
    private static void processHeartbeatMessage(Socket clientSocket, msg_heartbeat heartbeat) {
        int customMode = (int) heartbeat.custom_mode;
        String modeName = getModeName(customMode, heartbeat.base_mode, heartbeat.autopilot);

        String sn = BRMessageCommands.getSocketSN(clientSocket);
        if (sn != null) {
            // 构建设备标识（使用IP和端口）
            String clientKey = clientSocket.getInetAddress().getHostAddress() + ":" + clientSocket.getPort();
            String lastModeKey = "last_mode_" + clientKey;

            // The empty default differs from any name getModeName returns, so the first
            // heartbeat's mode is always stored.
            String lastMode = lastModeMap.getOrDefault(lastModeKey, "");
            if (!modeName.equals(lastMode)) {
                System.out.println("Mode {}");
                lastModeMap.put(lastModeKey, modeName);
            }
        }
    }
    //心跳包 结束

    //GPS开始
    private static void processGpsRawInt(Socket clientSocket, msg_gps_raw_int gps_raw) {
        // GPS卫星数量
        short satellitesVisible = gps_raw.satellites_visible;

        // GPS定位类型 (0-无定位, 1-2D定位, 2-3D定位, 3-DGPS, 4-RTK定位)
        int fixType = gps_raw.fix_type;
        // fix_type 3, for example, is described as "DGPS定位".
        String fixTypeDesc = getGpsFixTypeName(fixType);

        // GPS位置信息 (经纬度转为度)
        double latitude = gps_raw.lat / 1e7;
        double longitude = gps_raw.lon / 1e7;
        // Millimetres to metres, so 52300 becomes 52.3.
        float altitude = gps_raw.alt / 1000.0f; // 毫米转为米

        String sn = BRMessageCommands.getSocketSN(clientSocket);
    }

    /**
     * 处理GPS2原始数据
     */
    private static void processGps2Raw(Socket clientSocket, msg_gps2_raw gps2_raw) {
        // GPS卫星数量
        short satellitesVisible = gps2_raw.satellites_visible;

        // GPS定位类型 (0-无定位, 1-2D定位, 2-3D定位, 3-DGPS, 4-RTK定位)
        int fixType = gps2_raw.fix_type;
        String fixTypeDesc = getGpsFixTypeName(fixType);

        double latitude = gps2_raw.lat / 1e7;
        double longitude = gps2_raw.lon / 1e7;
        float altitude = gps2_raw.alt / 1000.0f; // 毫米转为米

        String sn = BRMessageCommands.getSocketSN(clientSocket);

    }

    /**
     * 处理GPS状态信息
     */
    private static void processGpsStatus(Socket clientSocket, msg_gps_status gps_status) {
        // 获取可见卫星数量
        short satellitesVisible = gps_status.satellites_visible;

        String sn = BRMessageCommands.getSocketSN(clientSocket);
    }

    /**
     * 获取GPS定位类型的描述文本
     */
    private static String getGpsFixTypeName(int fixType) {
        // Values 0 to 8 each get a name; anything else, including negative numbers, falls to the
        // default text.
        switch (fixType) {
            case 0:
                return "无定位";
            case 1:
                return "2D定位";
            case 2:
                return "3D定位";
            case 3:
                return "DGPS定位";
            case 4:
                return "RTK定位-固定解";
            case 5:
                return "RTK定位-浮点解";
            case 6:
                return "静态估计";
            case 7:
                return "手动输入";
            case 8:
                return "模拟位置";
            default:
                return "未知定位类型";
        }
    }
    //GPS结束

    // 定时检查连接的线程
    private static void startConnectionMonitor() {
        // Loops forever, handling waiting sockets first, then pruning retry counts, then sleeping
        // 5 s. Any exception, including an interrupt during the sleep, is caught, so the loop
        // keeps running.
        Thread monitorThread = new Thread(() -> {
            while (true) {
                try {
                    // 检查等待队列中的连接
                    checkWaitingConnections();

                    // 检查重试队列
                    processRetryQueue();

                    Thread.sleep(5000); // 每5秒检查一次
                } catch (Exception e) {
                    System.out.println("连接监控线程发生错误");
                }
            }
        });

        monitorThread.setName("Connection-Monitor");
        // Daemon, so the monitor does not keep the JVM alive.
        monitorThread.setDaemon(true);
        monitorThread.start();
        System.out.println("连接监控线程已启动");
    }

    /**
     * Each pass removes registered or closed sockets from the waiting queue, closes those past
     * MAX_RETRY_COUNT, and re-requests the serial for those older than CONNECTION_TIMEOUT.
     */
    private static void checkWaitingConnections() {
        long currentTime = System.currentTimeMillis();

        // The map lock is taken first, in the order registerDevice takes both locks.
        synchronized (map) { synchronized (waitingConnections) {
            Iterator<Map.Entry<String, Socket>> iterator = waitingConnections.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Socket> entry = iterator.next();
                String connectionId = entry.getKey();
                Socket socket = entry.getValue();

                // 检查是否已经注册
                boolean isRegistered = false;
                // Registration is checked by socket identity across all registered entries, which
                // is why the map lock is held.
                for (Map.Entry<String, Socket> mapEntry : map.entrySet()) {
                    if (mapEntry.getValue() == socket) {
                        isRegistered = true;
                        break;
                    }
                }

                if (isRegistered || socket.isClosed()) {
                    iterator.remove();
                    System.out.println("连接 {} 已注册或已关闭，从等待队列中移除");
                    continue;
                }

                // 检查重试次数
                Integer retryCount = connectionRetryQueue.get(socket);
                // Checked before the timeout so a socket at the limit is closed rather than asked
                // again. Closing it makes its reader thread's read fail, and that thread then runs
                // cleanupConnection.
                if (retryCount != null && retryCount >= MAX_RETRY_COUNT) {
                    System.out.println("连接 {} 超过最大重试次数，强制关闭");
                    try {
                        socket.close();
                    } catch (IOException e) {
                        System.out.println("关闭超时连接失败");
                    }
                    iterator.remove();
                    connectionRetryQueue.remove(socket);
                    continue;
                }

                // 检查是否超时（从连接ID中提取时间戳）
                long connectionTime = extractConnectionTime(connectionId);
                // A socket accepted at time T is first asked again on the first pass after T +
                // 30000 ms. Since its age keeps growing, every later pass asks again and raises
                // the count 1, 2, 3, and the next pass closes it, about 15 seconds after the first
                // re-request.
                if (currentTime - connectionTime > CONNECTION_TIMEOUT) {
                    System.out.println("连接 {} 请求SN码超时，重新请求");
                    BRMessageCommands.requestAutopilotCapabilities(socket);

                    // 增加重试计数
                    connectionRetryQueue.put(socket,
                            (retryCount == null ? 1 : retryCount + 1));
                }
            }
        }}
    }

    private static long extractConnectionTime(String connectionId) {
        try {
            // Connection_IP_port_timestamp 格式
            String[] parts = connectionId.split("_");
            if (parts.length >= 4) {
                return Long.parseLong(parts[3]);
            }
        } catch (Exception e) {
            // 解析失败，返回当前时间
        }
        return System.currentTimeMillis();
    }

    /**
     * Drops retry counts for closed and registered sockets. The retry map is a ConcurrentHashMap,
     * whose iterator tolerates concurrent changes and supports remove.
     */
    private static void processRetryQueue() {
        // 处理重试队列中的连接，移除已注册的设备
        Iterator<Map.Entry<Socket, Integer>> iterator = connectionRetryQueue.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Socket, Integer> entry = iterator.next();
            Socket socket = entry.getKey();

            if (socket.isClosed()) {
                iterator.remove();
                continue;
            }

            // 检查是否已注册
            boolean isRegistered = false;
            for (Map.Entry<String, Socket> mapEntry : map.entrySet()) {
                if (mapEntry.getValue() == socket) {
                    isRegistered = true;
                    break;
                }
            }

            // A registered socket needs no more retries, so its count is discarded.
            if (isRegistered) {
                iterator.remove();
            }
        }
    }
}
