/*
 * Drives BRStatus.checkTaskStateAndSendToBrain directly with hand-built statuses, one task type at
 * a time, and watches whether a report lands in AgentBrain.historyDialogue under the current
 * StatusCache.sn. agent.url points at an AgentServerStandIn on an OS-chosen port so the reports
 * have somewhere to go. Each test moves a status from just short of its task's goal to just past
 * it. It expects no report and no completion before, and both after.
 */
package com.example.flight_control.brUavManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.hand_brain.AgentBrain;
import com.example.hand_brain.entity.Message;
import com.example.hand_brain.statusCache.StatusCache;
import com.example.stubs.AgentServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class BRStatusTest {
    private static AgentServerStandIn agent;

    @BeforeClass
    public static void startAgent() throws IOException {
        agent = new AgentServerStandIn(0);
        agent.start();
        System.setProperty("agent.url", "http://127.0.0.1:" + agent.getPort() + "/rule_agent/dialogue/chat");
    }

    @AfterClass
    public static void stopAgent() {
        agent.stop();
    }

    /**
     * Position and target are both 34.0, 112.0 with a 10 m target altitude, so only altitude or
     * mode decides completion unless a test moves the latitude.
     */
    private static BRStatus task(String task, float altitude) {
        BRStatus s = new BRStatus();
        s.setLatitude(34.0);
        s.setLongitude(112.0);
        s.setAltitude(altitude);
        s.setFlightMode("AUTO.LOITER");
        s.setTask(task);
        s.setTargetLatitude(34.0);
        s.setTargetLongitude(112.0);
        s.setTargetAltitude(10);
        s.setTaskOver(false);
        return s;
    }

    private static List<Message> history() {
        // getOrDefault yields an empty list when nothing was ever sent for this serial, so size
        // comparisons still work on the first report.
        return AgentBrain.historyDialogue.getOrDefault(StatusCache.sn, Collections.emptyList());
    }

    private static String lastReport() {
        // Second from last, since each exchange appends the sent report and then the agent's
        // answer.
        return history().get(history().size() - 2).getContent();
    }

    // Checks once; returns whether a report went to the agent.
    private static boolean check(BRStatus s) {
        int before = history().size();
        s.checkTaskStateAndSendToBrain();
        return history().size() > before;
    }

    @Test
    public void takeOffCompletesOnTheTargetAltitudeWithItsOwnReport() {
        BRStatus s = task("起飞", 9.85f);
        // At 9.85 m against the 10 m target the task is not yet complete; 10.05 m below is, and
        // the report text carries that altitude as set.
        assertFalse(check(s) || s.isTaskOver());
        s.setAltitude(10.05f);
        assertTrue(check(s) && s.isTaskOver());
        assertEquals("起飞完成:当前高度10.05米", lastReport());
    }

    @Test
    public void pointAndRouteFlightsNeedPositionAndAltitude() {
        for (String name : new String[]{"指点飞行", "航线飞行"}) {
            BRStatus s = task(name, 9.8f);
            assertFalse(check(s) || s.isTaskOver());
            s.setAltitude(10f);
            // At the right altitude, 0.0002° of latitude off target (about 22 m) is still too far;
            // 0.00005° (about 5.5 m) counts as arrived.
            s.setLatitude(34.0002);
            assertFalse(check(s) || s.isTaskOver());
            s.setLatitude(34.00005);
            assertTrue(check(s) && s.isTaskOver());
            assertTrue(lastReport().startsWith("任务完成:"));
        }
    }

    @Test
    public void landingAndReturnCompleteOnTheGround() {
        for (String name : new String[]{"降落", "返航"}) {
            // 0.2 m is still too high for these tasks to count as finished, while 0.05 m completes
            // them.
            BRStatus s = task(name, 0.2f);
            assertFalse(check(s) || s.isTaskOver());
            s.setAltitude(0.05f);
            assertTrue(check(s) && s.isTaskOver());
        }
    }

    @Test
    public void modeTaskCompletesOnTheRequestedMode() {
        BRStatus s = task("模式设置", 0f);
        // For the mode task, taskParam holds the wanted mode, and completion means the flight mode
        // equals it.
        s.setTaskParam("POSCTL");
        assertFalse(check(s) || s.isTaskOver());
        s.setFlightMode("POSCTL");
        assertTrue(check(s) && s.isTaskOver());
    }

    @Test
    public void finishedAndUnknownTasksSendNothing() {
        // A task already marked over sends nothing; a task name the check does not handle neither
        // reports nor gets marked over.
        BRStatus done = task("降落", 0f);
        done.setTaskOver(true);
        assertFalse(check(done));
        BRStatus unknown = task("摄像头旋转", 0f);
        assertFalse(check(unknown));
        assertFalse(unknown.isTaskOver());
    }
}
