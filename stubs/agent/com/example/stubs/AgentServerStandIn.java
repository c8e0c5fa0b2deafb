/*
 * Stand-in for the rule_agent chat server (an LLM service that can't be had here): a plain
 * rule-based HTTP server answering POST /rule_agent/dialogue/chat in the chat JSON that
 * AgentBrain reads. Run: java -Dagent.port=8030 com.example.stubs.AgentServerStandIn
 */
package com.example.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentServerStandIn {
    private static final String NUM = "(-?\\d+(?:\\.\\d+)?)";
    private static final Pattern FIGURE = Pattern.compile("([\\u4e00-\\u9fa5]+)[:：]?\\s*" + NUM);
    private static final Pattern STICK = Pattern.compile("(?i)(x|y|z|r|转向|偏航|高度|纬度|经度)\\s*[:：=]?\\s*" + NUM);
    private final HttpServer server;

    public AgentServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rule_agent/dialogue/chat", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("agent stand-in request: " + request);
        int code = 200;
        JSONObject out = new JSONObject();
        JSONArray messages = "POST".equals(ex.getRequestMethod()) ? JSON.parseObject(request).getJSONArray("messages") : null;
        String text = messages == null || messages.isEmpty() ? null : messages.getJSONObject(messages.size() - 1).getString("content");
        if (text == null || text.trim().isEmpty()) {
            code = 400;
            out.put("error", new JSONObject().fluentPut("message", "the last message has no content"));
        } else {
            JSONObject message = new JSONObject().fluentPut("role", "assistant").fluentPut("content", answer(text.trim()));
            out.put("choices", new JSONArray().fluentAdd(new JSONObject().fluentPut("message", message)));
        }
        byte[] body = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        System.out.println("agent stand-in answer: " + out.toJSONString());
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static String answer(String text) {
        if (text.contains("你是一个规划指导无人机")) {
            return reply("已明白规划规则、回答格式和动作库，一次只给一个动作，等待任务", "", "{}");
        }
        if (text.startsWith("起飞完成") || text.startsWith("任务完成") || text.contains("该无人机当前位置")) {
            List<String> figures = new ArrayList<>();
            Matcher m = FIGURE.matcher(text);
            while (m.find()) {
                figures.add(m.group(1) + m.group(2));
            }
            return reply("收到无人机回报：" + String.join("，", figures) + "，暂不需要新动作", "", "{}");
        }
        List<Double> n = numbers(text);
        if (text.contains("航线") && n.size() >= 3) {
            JSONArray points = new JSONArray();
            for (int i = 0; i + 2 < n.size(); i += 3) {
                points.add(new JSONObject(true).fluentPut("lat", n.get(i)).fluentPut("lng", n.get(i + 1)).fluentPut("alt", n.get(i + 2)));
            }
            return reply("按" + points.size() + "个航点执行航线飞行", "航线飞行", new JSONObject().fluentPut("wayline_points", points).toJSONString());
        }
        if (text.contains("飞到") && n.size() >= 2) {
            JSONObject p = new JSONObject(true).fluentPut("target_latitude", n.get(0)).fluentPut("target_longitude", n.get(1));
            if (n.size() > 2) {
                p.put("target_altitude", n.get(2));
            }
            return reply("飞到纬度" + n.get(0) + "、经度" + n.get(1) + "的目标点", "指点飞行", p.toJSONString());
        }
        if (text.contains("起飞") && !n.isEmpty()) {
            return reply("起飞到" + n.get(0) + "米高度", "起飞", new JSONObject().fluentPut("takeoff_alt", n.get(0)).toJSONString());
        }
        if (text.contains("降落")) {
            return reply("在当前位置降落", "降落", "{}");
        }
        if (text.contains("返航")) {
            return reply("返回起飞点并降落", "返航", "{}");
        }
        if (text.contains("悬停")) {
            return reply("在当前位置悬停", "悬停", "{}");
        }
        if (text.contains("转向") || text.contains("摇杆")) {
            JSONObject p = new JSONObject(true);
            Matcher m = STICK.matcher(text);
            while (m.find()) {
                String key = m.group(1).toLowerCase();
                double v = Double.parseDouble(m.group(2));
                switch (key) {
                    case "转向": case "偏航": p.put("target_yaw", v); break;
                    case "高度": p.put("target_altitude", v); break;
                    case "纬度": p.put("target_latitude", v); break;
                    case "经度": p.put("target_longitude", v); break;
                    default: p.put("target_" + key, (int) v);
                }
            }
            return reply("按指令给出的杆量和目标用摇杆控制无人机", "摇杆指令", p.isEmpty() ? "{}" : p.toJSONString());
        }
        if (text.contains("状态")) {
            return reply("先获取无人机当前状态再做规划", "获取无人机状态", "{}");
        }
        if (text.contains("连接")) {
            return reply("连接无人机", "连接无人机", "{}");
        }
        return reply("没有理解这条指令，请换一种说法", "", "{}");
    }

    private static List<Double> numbers(String text) {
        List<Double> n = new ArrayList<>();
        Matcher m = Pattern.compile(NUM).matcher(text);
        while (m.find()) {
            n.add(Double.parseDouble(m.group(1)));
        }
        return n;
    }

    private static String reply(String thought, String action, String params) {
        return "思考:{" + thought + "};动作:{" + action + "};参数:" + params;
    }

    public static void main(String[] args) throws IOException {
        AgentServerStandIn standIn = new AgentServerStandIn(Integer.getInteger("agent.port", 8030));
        standIn.start();
        System.out.println("agent stand-in listening on 127.0.0.1:" + standIn.getPort());
    }
}
