/*
 * Runs a step-by-step planning dialogue between the drone controller and a remote chat service.
 * Each request sends the stored conversation for the current drone serial plus one new message,
 * records the exchange once a reply arrives, and passes the reply text to AgentHand.analyzedSignal
 * to be parsed and carried out. Both maps are static and keyed by StatusCache.sn as read at call
 * time, so changing that serial changes which conversation is continued. initBrain should run
 * first for a drone, because it clears that drone's history and sends the answer format and action
 * list that later replies follow. Completion callbacks feed telemetry back through the agent path
 * so the model can pick the next action.
 */
package com.example.hand_brain;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.example.flight_control.brUavManager.BRStatus;
import com.example.hand_brain.entity.Message;
import com.example.hand_brain.entity.MiniMaxMessage;
import com.example.hand_brain.entity.MiniMaxUserMessage;
import com.example.hand_brain.entity.UavState;
import com.example.hand_brain.statusCache.StatusCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentBrain {
    /**
     * Each answered request appends exactly two entries: the sent text with role user, then the
     * reply with role assistant. Only initBrain empties a drone's list.
     */
    public static Map<String, List<Message>> historyDialogue = new HashMap<>();/////对话记录，key是无人机sn码，value是问答消息列表
    /**
     * initBrain sets a placeholder here. After that, every response that carries a choices list
     * overwrites it, with an empty string when that list is empty.
     */
    public static HashMap<String, String> latestAnswer = new HashMap<>();/////最新回答，key是无人机sn码，value是大模型最近一次的回答

    /**
     * Run standalone, this only performs the setup request for whatever serial StatusCache.sn
     * holds at startup.
     */
    public static void main(String[] args) {
        initBrain();

    }

    public static String initBrain() {//初始化，让大模型明白它的工作，明白无人机以及动作库，最常用的起飞、降落、返航等无需复制参数，只给指令名称即可，并给出注意事项
        //判断是否存在对话记录，若存在，置空
        if (historyDialogue.containsKey(StatusCache.sn)) {
            historyDialogue.remove(StatusCache.sn);
        }
        latestAnswer.put(StatusCache.sn, "智能辅助系统初始化中");
        String identity = "你是一个规划指导无人机完成任务，设计无人机每一步动作的规划师。";
        String rule = "你必须严格按照以下格式给出回答，其中的;号、{}号均需保留，不能有额外内容，格式如下：目标无人机sn:{无人机的sn码};思考:{简要分析你要做什么};动作:{无人机动作名称};参数:{参数名:值，参数名:值，参数名:值，...}。";
        String knowledge = "做出规划前你需要关注以下内容：1、你一次只能给出一个动作，当我告诉你上一个动作完成后你才能给出下一个动作；2、无人机遇到障碍物可能随时悬停在空中，如你发现无人机悬停在某一空中位置或其周围20公分的范围内超过1分钟，请给出返航动作；3、无人机的实时状态将会高频率地同步给你，如你觉得不需要做任何动作，就在回答的动作中设为空；4、如果你需要知道当前无人机的位置、姿态、电量等信息才能做出规划判断，你可以在给出的回答中的动作一栏使用获取无人机状态这一动作；5、没有接到具体任务前不能起飞；6、如果飞机当前高度已经超过1.5米，代表飞机已经在天空中，不需要再给出起飞命令；7、摄像头也叫云台，两者是一个东西";
        String tools = "你可以给出如下无人机动作，仅需给出：号前面的动作名，：号后面的解释不需要给出；1、起飞：该动作将使无人机起飞到指定高度，当你需要让无人机起飞开始执行任务时给出，对应参数为起飞高度，参数名为alt，值为int型，单位为m；例如:{'alt':10}" +
                "2、指点飞行：该动作将使无人机飞到指定坐标点和指定高度，对应参数包括目标点经度，参数名lng，值为double型、目标点纬度，参数名lat，值为double型、目标点相对地面高度，参数名alt，值为double型；例如:{'lng':112.335425,'lat':34.255487,'alt':10}" +
                "3、返航：该动作将使无人机升高到一个默认高度，然后飞向起飞点经纬度位置，最后降落到起飞点地面上，无参数；" +
                "4、航线飞行：该动作将使无人机按照多个航点组成的航线飞行，对应参数为航点序列，参数名wayLine,值为String类型，是多个航点组成的序列json字符串，每个航点包含纬度lat、经度lng、相对地面高度relativeAlt、序号index(从1开始)，例如：{'wayLine':'[{'lat':34.525252,'lng':112.11547555,'relativeAlt':12.24,'index':1},{'lat':34.525352,'lng':112.11547655,'relativeAlt':12.25,'index':2},{'lat':34.525272,'lng':112.11547655,'relativeAlt':12.14,'index':3}]'}；" +
                "5、降落：该动作将使无人机在当前经纬度位置上直接高度下降，直到降落到地面上；" +
                "6、摄像头旋转：该动作将使无人机机载摄像头向某一目标方向做俯仰旋转或左右偏航旋转，对应参数包括目标位置的俯仰角patch，取值范围为[-90~25],-90代表向下，25代表斜向上25度、目标位置偏航角yaw，取值范围[-180~180]，-180代表向左180度，180度代表向右180度；例如:{'patch':-45,'yaw':0}" +
                "7、获取无人机状态：给出该动作我将会把无人机当前的位置经纬度、高度、姿态、模式、电量等信息告诉你；" +
                "8、获取摄像头状态：给出该动作我将会把摄像头当前的俯仰角和偏航角告诉你。";
        // The whole setup text goes out as one user message; once answered it stays in the
        // history, so its rules travel with every later request.
        String sentence = identity + rule + knowledge + tools;
        // Returns AgentHand's execution result for the setup reply, or an empty string when the
        // response has no choices.
        return askAiAndDoIt(sentence);
    }

    public static String setTask(String task) {        //此处获取用户输入的内容
        // Uses the user path, so the caller gets AgentHand's execution result rather than the raw
        // model reply.
        return askAiAndDoIt(task);
    }
    public static String setAgentTask(String task) {        //此处获取用户输入的内容
        // Uses the agent path, which returns the raw model reply and drops AgentHand's result.
        return agentAskAiAndDoIt(task);
    }

    public static void setUavState(UavState uavState){//获取当前无人机状态
        String state = "无人机当前状态：sn码为" + StatusCache.sn + "的无人机的当前所在位置纬度："
                + uavState.getLatitude() + "、经度：" + uavState.getLongitude()
                + "、高度：" + uavState.getAltitude() + "、机头朝向相对于正北："
                + uavState.getHeading() + "度、速度：" + uavState.getSpeed()
                + "、当前飞行模式：" + uavState.getMode() + "、电池电量：" + uavState.getBatteryLevel();
    }

    /**
     * Reports latitude, longitude, altitude, yaw, flight mode and battery voltage from BRStatus,
     * then ends by asking for the next action.
     */
    public static void setTaskOver(BRStatus uavState) { //给指令后，当无人机完成动作后，此函数将作为动作结束后的回调函数被调用
        String over = "sn码为" + StatusCache.sn + "的无人机的上一动作：已执行完成，无人机当前所在位置纬度："
                + uavState.getLatitude() + "、经度：" + uavState.getLongitude()
                + "、高度：" + uavState.getAltitude() + "、机头朝向相对于正北："
                + uavState.getYaw() + "度、当前飞行模式：" + uavState.getFlightMode()
                + "、电池电压：" + uavState.getBatteryVoltage() + "请给出下一步动作";
        agentAskAiAndDoIt("任务完成:" + over);//调用方法，再次将消息发给大模型，告诉它已经完成
    }

    public static void setTakeOffTaskOver(BRStatus uavState) { //给指令后，当无人机完成动作后，此函数将作为动作结束后的回调函数被调用
        // After takeoff only the altitude is reported, under its own prefix, so the model can tell
        // this completion apart from the general one.
        agentAskAiAndDoIt("起飞完成:" + "当前高度" + uavState.getAltitude() + "米");//调用方法，再次将消息发给大模型，告诉它已经完成
    }

    /**
     * Worked example: after initBrain a drone's history holds 2 messages. The next call then sends
     * 4 messages (system, the 2 stored, the new task), and on success the history grows to 4.
     */
    public static String askAiAndDoIt(String task) {
        String answer = "";
        MiniMaxUserMessage miniMaxUserMessage = new MiniMaxUserMessage();
        miniMaxUserMessage.setModel("MiniMax-M2.7");
        // Each request holds a system message with no content, this sn's stored history and then
        // the current task; the history is written after the reply.
        List<Message> messages = new ArrayList<>();
        Message message1 = new Message();
        // The system message carries only a role. The rules reach the model as the first stored
        // user message instead.
        message1.setRole("system");
        messages.add(message1);
        // For a serial with no history, getOrDefault yields a throwaway empty list, so the first
        // request is just the system message plus the task.
        messages.addAll(historyDialogue.getOrDefault(StatusCache.sn, new ArrayList<>()));
        Message message2 = new Message();
        message2.setRole("user");
        message2.setContent(task);
        messages.add(message2);
        miniMaxUserMessage.setMessages(messages);
        System.out.println(JSON.toJSONString(miniMaxUserMessage));
        // The request object is serialized a second time for the body. The call blocks until the
        // service responds.
        HttpResponse httpResponse = cn.hutool.http.HttpRequest.post(agentUrl()).header("Content-Type", "application/json").body(JSON.toJSONString(miniMaxUserMessage)).execute();
        //输出响应内容
        String body = httpResponse.body();
        System.out.println(body);
        MiniMaxMessage miniMaxMessage = JSON.parseObject(body, MiniMaxMessage.class);
        // A null choices list skips history, latestAnswer and execution, and the method returns an
        // empty string. An empty list still stores an empty latestAnswer and calls AgentHand with
        // an empty string.
        if (miniMaxMessage.getChoices() != null) {
            if (miniMaxMessage.getChoices().size() > 0) {
                System.out.println(miniMaxMessage.getChoices().get(0).getMessage().getContent());
                answer = miniMaxMessage.getChoices().get(0).getMessage().getContent();
                Message message3 = new Message();
                message3.setContent(task);
                message3.setRole("user");
                Message message4 = new Message();
                message4.setContent(answer);
                message4.setRole("assistant");
                // The first answered exchange for a serial creates its list. Later exchanges
                // append to that same list.
                if(historyDialogue.containsKey(StatusCache.sn)){
                    historyDialogue.get(StatusCache.sn).add(message3);
                    historyDialogue.get(StatusCache.sn).add(message4);
                }else {
                    List<Message> messages1 = new ArrayList<>();
                    messages1.add(message3);
                    messages1.add(message4);
                    historyDialogue.put(StatusCache.sn, messages1);
                }
            }
            latestAnswer.put(StatusCache.sn, answer);
            // The caller receives AgentHand's result, not the model's text. The raw text stays
            // available in latestAnswer.
            return AgentHand.analyzedSignal(answer);/////将给出的动作解析执行后的结果返回
        }
        return answer;
    }

    /**
     * Builds and stores messages the same way as askAiAndDoIt. The outgoing message differs in
     * role and type, and this method returns the model's text instead of the execution result.
     */
    public static String agentAskAiAndDoIt(String task) {
        String answer = "";
        MiniMaxUserMessage miniMaxUserMessage = new MiniMaxUserMessage();
        miniMaxUserMessage.setModel("MiniMax-M2.7");
        List<Message> messages = new ArrayList<>();
        Message message1 = new Message();
        message1.setRole("system");
        messages.add(message1);
        messages.addAll(historyDialogue.getOrDefault(StatusCache.sn, new ArrayList<>()));
        Message message2 = new Message();
        // The agent role and the type field exist only on the outgoing message. The stored copy is
        // recorded with role user.
        message2.setRole("agent");
        message2.setContent(task);
        message2.setType("精确回复");
        messages.add(message2);
        miniMaxUserMessage.setMessages(messages);
        System.out.println(JSON.toJSONString(miniMaxUserMessage));
        HttpResponse httpResponse = cn.hutool.http.HttpRequest.post(agentUrl()).header("Content-Type", "application/json").body(JSON.toJSONString(miniMaxUserMessage)).execute();
        //输出响应内容
        String body = httpResponse.body();
        System.out.println(body);
        MiniMaxMessage miniMaxMessage = JSON.parseObject(body, MiniMaxMessage.class);
        if (miniMaxMessage.getChoices() != null) {
            if(miniMaxMessage.getChoices().size()>0){
                System.out.println(miniMaxMessage.getChoices().get(0).getMessage().getContent());
                answer = miniMaxMessage.getChoices().get(0).getMessage().getContent();
                Message message3 = new Message();
                message3.setContent(task);
                message3.setRole("user");
                Message message4 = new Message();
                message4.setContent(answer);
                message4.setRole("assistant");
                if(historyDialogue.containsKey(StatusCache.sn)){
                    historyDialogue.get(StatusCache.sn).add(message3);
                    historyDialogue.get(StatusCache.sn).add(message4);
                }else {
                    List<Message> messages1 = new ArrayList<>();
                    messages1.add(message3);
                    messages1.add(message4);
                    historyDialogue.put(StatusCache.sn, messages1);
                }
            }
            latestAnswer.put(StatusCache.sn, answer);
            // The action is still executed, but its result is discarded here.
            AgentHand.analyzedSignal(answer);
        }
        return answer;
    }

    private static String agentUrl() {
        // The agent.url system property overrides the default endpoint. It is read on every
        // request, so setting it at runtime redirects later calls.
        return System.getProperty("agent.url", "http://192.168.144.27:8030/rule_agent/dialogue/chat");
    }

}
