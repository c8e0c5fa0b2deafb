package com.example.hand_brain;

import static org.junit.Assert.assertEquals;

import com.example.hand_brain.statusCache.StatusCache;
import com.example.stubs.AgentServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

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
    public void answersWithChoicesAreKeptPerSnAndOneWithoutIsNot() {
        AgentBrain.setTask("唱首歌");
        int size = AgentBrain.historyDialogue.get(StatusCache.sn).size();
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
        for (String p : new String[]{"参数:空", "参数:{空}", "参数:{}", "参数:{}。", "参数"}) {
            assertEquals(OFFLINE, AgentHand.analyzedSignal("思考:{查状态};动作:{获取无人机状态};" + p));
        }
        assertEquals(OFFLINE, AgentHand.analyzedSignal("思考:{查状态}；动作:{获取无人机状态}；参数:{}"));
    }

    @Test
    public void signalsWithFewerThanThreePartsDoNothing() {
        assertEquals("", AgentHand.analyzedSignal("思考:{查状态};动作:{获取无人机状态}"));
        assertEquals("", AgentHand.analyzedSignal("思考:{查状态};获取无人机状态;参数:{}"));
        assertEquals("", AgentHand.analyzedSignal("获取无人机状态"));
    }

    @Test
    public void unknownActionDoesNothing() {
        assertEquals("", AgentHand.analyzedSignal("思考:{跳舞};动作:{跳舞};参数:{\"dance\":1}"));
    }
}
