/*
 * Tests AgentHand.analyzedSignal's parsing and dispatch, and the dialogue AgentBrain keeps, with
 * no drone registered in this JVM. Every drone action is therefore expected to return the fixed
 * OFFLINE answer. An AgentServerStandIn on an OS-chosen port serves agent.url for most tests. One
 * test swaps in its own HttpServer to record request bodies, then restores the old URL. Signals
 * have three semicolon-separated parts labelled 思考, 动作 and 参数, and the tests cover full-width
 * separators, empty parameters, missing parts and an unknown action.
 */
package com.example.hand_brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import com.example.hand_brain.statusCache.StatusCache;
import com.example.stubs.AgentServerStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** No drone is registered in this JVM. */
public class AgentHandTest {
    private static final String OFFLINE = "思考:{无人机当前不在线，请检查设备};动作:{};参数:{}";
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

    @Test
    public void statusCommandWithoutDroneAnswersOffline() {
        assertEquals(OFFLINE, AgentBrain.setTask("查询无人机状态"));
    }

    @Test
    public void droneActionsWithoutADroneAnswerOffline() {
        // Each entry is an action name's end plus its parameters; the loop prefixes it with the 思考
        // part and an opening 动作:{ to make a full signal.
        String[] actions = {"起飞};参数:{\"takeoff_alt\":5}", "摇杆指令};参数:{\"target_x\":10}",
                "指点飞行};参数:{\"target_latitude\":34.2,\"target_longitude\":112.3,\"target_altitude\":10}",
                "航线飞行};参数:{\"wayline_points\":[{\"lat\":34.2,\"lng\":112.3,\"alt\":10}]}", "降落};参数:{}", "返航};参数:{}"};
        for (String action : actions) {
            assertEquals(action, OFFLINE, AgentHand.analyzedSignal("思考:{飞};动作:{" + action));
        }
    }

    @Test
    public void everyRequestCarriesTheRulesAndTheHistoryBeforeItsTask() throws IOException {
        List<String> sent = new CopyOnWriteArrayList<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records every request body and answers each one with a single choice whose content is a
        // well-formed signal with no action.
        recorder.createContext("/", ex -> {
            sent.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"choices\":[{\"message\":{\"content\":\"思考:{明白};动作:{};参数:{}\"}}]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        recorder.start();
        // Saved so the finally block can point agent.url back at the shared AgentServerStandIn for
        // the other tests.
        String url = System.getProperty("agent.url");
        System.setProperty("agent.url", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
        try {
            // initBrain, setTask and setAgentTask send the first three requests in that order;
            // only the second and third are inspected.
            AgentBrain.initBrain();
            AgentBrain.setTask("唱首歌");
            AgentBrain.setAgentTask("任务完成");
        } finally {
            System.setProperty("agent.url", url);
            recorder.stop(0);
        }
        // The second request carries 4 messages and the third 6. Index 1 is the rules text, 2 the
        // answer to initBrain, 3 the setTask text and 5 the setAgentTask text, so history precedes
        // each new task.
        assertEquals(4, JSON.parseObject(sent.get(1)).getJSONArray("messages").size());
        JSONArray last = JSON.parseObject(sent.get(2)).getJSONArray("messages");
        assertEquals(6, last.size());
        assertTrue(last.getJSONObject(1).getString("content").startsWith("你是一个规划指导无人机"));
        assertEquals("思考:{明白};动作:{};参数:{}", last.getJSONObject(2).getString("content"));
        assertEquals("唱首歌", last.getJSONObject(3).getString("content"));
        assertEquals("任务完成", last.getJSONObject(5).getString("content"));
    }

    @Test
    public void answersWithChoicesAreKeptPerSnAndOneWithoutIsNot() {
        // The first call brings the history for this serial to a known state before its size is
        // read.
        AgentBrain.setTask("唱首歌");
        int size = AgentBrain.historyDialogue.get(StatusCache.sn).size();
        // A repeated task returns empty yet still adds two entries and stores its answer as
        // latest; an empty task adds nothing and leaves latest unchanged.
        assertEquals("", AgentBrain.setTask("唱首歌"));
        assertEquals(size + 2, AgentBrain.historyDialogue.get(StatusCache.sn).size());
        String latest = AgentBrain.latestAnswer.get(StatusCache.sn);
        assertEquals("思考:{没有理解这条指令，请换一种说法};动作:{};参数:{}", latest);
        assertEquals("", AgentBrain.setTask(""));
        assertEquals(size + 2, AgentBrain.historyDialogue.get(StatusCache.sn).size());
        assertEquals(latest, AgentBrain.latestAnswer.get(StatusCache.sn));
    }

    @Test
    public void emptyParametersAreNotParsed() {
        // Each of these parameter forms counts as no parameters, so the status action still
        // reaches the OFFLINE answer.
        for (String p : new String[]{"参数:空", "参数:{空}", "参数:{}", "参数:{}。", "参数"}) {
            assertEquals(OFFLINE, AgentHand.analyzedSignal("思考:{查状态};动作:{获取无人机状态};" + p));
        }
        // Full-width semicolons (；) separate the parts as well as ASCII ones do.
        assertEquals(OFFLINE, AgentHand.analyzedSignal("思考:{查状态}；动作:{获取无人机状态}；参数:{}"));
    }

    @Test
    public void signalsWithFewerThanThreePartsDoNothing() {
        // A two-part signal, one whose middle part lacks the 动作 label, and plain text all return
        // empty rather than the OFFLINE answer.
        assertEquals("", AgentHand.analyzedSignal("思考:{查状态};动作:{获取无人机状态}"));
        assertEquals("", AgentHand.analyzedSignal("思考:{查状态};获取无人机状态;参数:{}"));
        assertEquals("", AgentHand.analyzedSignal("获取无人机状态"));
    }

    @Test
    public void unknownActionDoesNothing() {
        // An action analyzedSignal does not recognise returns empty rather than the OFFLINE
        // answer.
        assertEquals("", AgentHand.analyzedSignal("思考:{跳舞};动作:{跳舞};参数:{\"dance\":1}"));
    }
}
