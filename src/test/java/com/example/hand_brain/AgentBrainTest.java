/*
 * Tests AgentBrain and AgentHand against a running BRMainManager server. One DroneStandIn is
 * connected under a fixed serial, and the agent endpoint is an AgentServerStandIn on an OS-chosen
 * port. Setup runs once for the class and waits until the drone is StatusCache.sn with an altitude
 * cached. All tests therefore share one live drone and one dialogue history, and they measure
 * history growth from a count taken at their start.
 */
package com.example.hand_brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.flight_control.brUavManager.BRMainManager;
import com.example.flight_control.brUavManager.BRStatus;
import com.example.hand_brain.statusCache.StatusCache;
import com.example.stubs.AgentServerStandIn;
import com.example.stubs.DroneStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.function.BooleanSupplier;

/** A drone stand-in connected to BRMainManager's server, and the agent stand-in. */
public class AgentBrainTest {
    private static final String SN = "SIMDRONE0001";
    private static AgentServerStandIn agent;
    private static DroneStandIn drone;

    @BeforeClass
    public static void connect() throws Exception {
        agent = new AgentServerStandIn(0);
        agent.start();
        System.setProperty("agent.url", "http://127.0.0.1:" + agent.getPort() + "/rule_agent/dialogue/chat");
        new BRMainManager().startMavLinkServer();
        drone = new DroneStandIn("127.0.0.1", 40000, SN, 5);
        drone.start();
        waitFor(() -> SN.equals(StatusCache.sn) && BRMainManager.deviceStateCache.containsKey(SN)
                && BRMainManager.deviceStateCache.get(SN).getAltitude() != null);
    }

    @AfterClass
    public static void stop() {
        drone.stop();
        agent.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 polls 50 ms apart (about 15 s), then one last check that fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void takeoffCommandFliesTheDroneAndItsCompletionIsReported() throws Exception {
        // History may already hold entries for this serial from other tests, so growth is counted
        // from here; one setTask adds two entries, the task and the answer.
        int before = AgentBrain.historyDialogue.containsKey(SN) ? AgentBrain.historyDialogue.get(SN).size() : 0;
        assertEquals("", AgentBrain.setTask("起飞10米"));
        assertEquals(before + 2, AgentBrain.historyDialogue.get(SN).size());
        assertTrue(AgentBrain.latestAnswer.get(SN).contains("动作:{起飞}"));
        // Completion is read from the latest answer, whose altitude may read 9.9 or 10.0.
        waitFor(() -> drone.isArmed() && drone.getRelativeAltitude() == 10);
        waitFor(() -> AgentBrain.latestAnswer.get(SN).matches(".*当前高度(9\\.9|10\\.0).*"));
    }

    @Test
    public void statusCommandIsAnsweredWithTheDronesFigures() {
        String answer = AgentBrain.setTask("查询无人机状态");
        assertTrue(answer, answer.startsWith("思考:{收到无人机回报：经度"));
        assertTrue(answer, answer.contains("电压16.2") && answer.contains("星数18"));
        assertEquals(answer, AgentBrain.latestAnswer.get(SN));
    }

    @Test
    public void flyToPointWithoutCoordinatesDoesNothing() {
        // Without target latitude and longitude, the point-flight action returns empty even with a
        // drone online.
        assertEquals("", AgentHand.analyzedSignal("思考:{升高};动作:{指点飞行};参数:{\"target_altitude\":5}"));
    }

    @Test
    public void taskReportIsAnsweredWithItsFigures() {
        BRStatus status = BRMainManager.deviceStateCache.get(SN);
        AgentBrain.setTaskOver(status);
        // The expected text is built from the same status object passed to setTaskOver, so the
        // figures match whatever the drone last reported.
        assertTrue(AgentBrain.latestAnswer.get(SN).contains("纬度" + status.getLatitude() + "，经度" + status.getLongitude()));
        assertTrue(AgentBrain.latestAnswer.get(SN).contains("电池电压16.2"));
    }
}
