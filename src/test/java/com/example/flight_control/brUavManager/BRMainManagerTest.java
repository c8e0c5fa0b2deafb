/*
 * Exercises BRMainManager end to end. Class setup starts an AgentServerStandIn on a port the OS
 * picks and points the agent.url system property at it. It registers a listener that counts
 * connects and disconnects, then starts the MavLink server once. Before each test a DroneStandIn
 * connects to port 40000 under a fixed serial, and the test waits until the device is in
 * BRMainManager.map with its core telemetry cached. After each test the drone is stopped, and the
 * test waits for the map entry to go. Tests cover registration, telemetry values, a take-off
 * command, label lookups and disconnect handling.
 */
package com.example.flight_control.brUavManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.hand_brain.AgentBrain;
import com.example.hand_brain.AgentHand;
import com.example.hand_brain.entity.Message;
import com.example.hand_brain.statusCache.StatusCache;
import com.example.stubs.AgentServerStandIn;
import com.example.stubs.DroneStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Runs BRMainManager's server on port 40000 with a drone stand-in connected to it. */
public class BRMainManagerTest {
    private static final String SERIAL = "SIMDRONE0001";
    /**
     * Static counters set by the listener registered once in startServers; they accumulate across
     * tests, so tests compare against a threshold or an earlier reading, never an exact count.
     */
    private static final AtomicInteger connected = new AtomicInteger(), disconnected = new AtomicInteger();
    private static AgentServerStandIn agent;
    private DroneStandIn drone;

    @BeforeClass
    public static void startServers() throws IOException {
        agent = new AgentServerStandIn(0);
        agent.start();
        // Port 0 lets the OS choose, so the URL can only be built from getPort after start.
        System.setProperty("agent.url", "http://127.0.0.1:" + agent.getPort() + "/rule_agent/dialogue/chat");
        BRMainManager.setConnectionStateListener(new BRMainManager.ConnectionStateListener() {
            public void onConnected() { connected.incrementAndGet(); }
            public void onDisconnected() { disconnected.incrementAndGet(); }
        });
        new BRMainManager().startMavLinkServer();
    }

    @AfterClass
    public static void stopAgent() {
        agent.stop();
    }

    @Before
    public void connectDrone() throws InterruptedException {
        drone = new DroneStandIn("127.0.0.1", 40000, SERIAL, 20);
        drone.start();
        // Waiting for every one of these fields, not only the map entry, keeps tests from reading
        // a partly filled BRStatus.
        await(() -> BRMainManager.map.containsKey(SERIAL) && status() != null && status().getAltitude() != null
                && status().getFlightMode() != null && status().getYaw() != null && status().getBatteryVoltage() != null);
    }

    @After
    public void stopDrone() throws InterruptedException {
        drone.stop();
        // Waiting for removal keeps the next test's connectDrone from passing on the previous
        // registration under the same serial.
        await(() -> !BRMainManager.map.containsKey(SERIAL));
    }

    private static BRStatus status() {
        return BRMainManager.deviceStateCache.get(SERIAL);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 15 s, failing with "timed out" once the deadline passes with
        // the condition still false.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static boolean reported(String text) {
        List<Message> history = AgentBrain.historyDialogue.get(SERIAL);
        // Copies the history before streaming so the search runs over a snapshot; a null history,
        // meaning nothing was sent yet for this serial, counts as not reported.
        return history != null && new ArrayList<>(history).stream().anyMatch(m -> m.getContent().startsWith(text));
    }

    @Test
    public void droneRegistersUnderItsSerialWithTelemetry() {
        assertEquals(SERIAL, StatusCache.sn);
        // getSocketSN looks the registered socket up again to recover the serial it is stored
        // under.
        assertEquals(SERIAL, BRMessageCommands.getSocketSN(BRMainManager.map.get(SERIAL)));
        assertTrue(connected.get() > 0);
        BRStatus s = status();
        assertEquals(drone.getLatitude(), s.getLatitude(), 1e-7);
        assertEquals(drone.getLongitude(), s.getLongitude(), 1e-7);
        // These figures are what the drone reports before any command: on the ground at 150 m
        // ground altitude, disarmed, in POSCTL.
        assertEquals(0f, s.getAltitude(), 1e-3f);
        assertEquals(150f, s.getGroundAlt(), 1e-3f);
        assertEquals(16.2f, s.getBatteryVoltage(), 1e-3f);
        assertEquals(18, s.getSatellitesVisible());
        assertEquals(0f, s.getYaw(), 1e-3f);
        assertEquals("POSCTL", s.getFlightMode());
        assertFalse(s.getArmed());
    }

    @Test
    public void takeOffClimbsToTheAltitudeAndReportsToTheAgent() throws InterruptedException {
        // takeoff_alt of 5 is the altitude the drone is then checked against.
        AgentHand.analyzedSignal("思考:{起飞到5米};动作:{起飞};参数:{\"takeoff_alt\":5}");
        await(() -> status().isTaskOver() && reported("起飞完成:当前高度"));
        // Exact double equality holds only once the drone settles at exactly 5.0; await keeps
        // retrying until then or times out.
        await(() -> drone.getRelativeAltitude() == 5.0);
        assertTrue(drone.isArmed());
    }

    @Test
    public void extendedStateLabelsFollowTheMavlinkCodes() {
        assertEquals("多旋翼", BRMessageHandler.getVTOLStateName(3));
        assertEquals("固定翼", BRMessageHandler.getVTOLStateName(4));
        assertEquals("起飞中", BRMessageHandler.getLandedStateName(3));
        assertEquals("着陆中", BRMessageHandler.getLandedStateName(4));
    }

    @Test
    public void stoppingTheDroneRemovesItAndTellsTheListener() throws InterruptedException {
        // Reading the counter first makes the check relative, since each earlier test's stopDrone
        // also counted a disconnect.
        int before = disconnected.get();
        drone.stop();
        await(() -> !BRMainManager.map.containsKey(SERIAL) && disconnected.get() > before);
        // The drone's entry leaves deviceStateCache along with its map entry.
        assertNull(status());
    }
}
