/*
 * Turns one reply string laid out as thought;action;params into a drone command. analyzedSignal
 * splits the string, takes out the action name and a JSON parameter object, and switches on the
 * name. Each flight action sends a command through BRMessageCommands on the socket kept in
 * BRMainManager.map. It then records the task and its targets in the BRStatus cached in
 * BRMainManager.deviceStateCache, with both looked up by StatusCache.sn. A status query is
 * formatted into text and passed to AgentBrain.setAgentTask, and that result is returned; most
 * other paths return an empty string.
 */
package com.example.hand_brain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.example.flight_control.brUavManager.BRMainManager;
import com.example.flight_control.brUavManager.BRMessageCommands;
import com.example.flight_control.brUavManager.BRStatus;
import com.example.hand_brain.entity.WayLinePoint;
import com.example.hand_brain.statusCache.StatusCache;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgentHand {
    /**
     * Action names that need a live device, used by the check before the switch. The status query
     * and 悬停 are not in the list, so they skip that check.
     */
    private static final List<String> DRONE_ACTIONS = Arrays.asList("起飞", "摇杆指令", "指点飞行", "航线飞行", "降落", "返航");



    /**
     * Returns the fixed offline reply, the AgentBrain reply for a status query, or an empty
     * string, which also covers unknown actions and input with fewer than three parts.
     */
    public static String analyzedSignal(String signal){
        System.out.println("signal==="+signal);
        // Splits on either the ASCII or the full-width semicolon, so
        // "思考:{...};动作:{起飞};参数:{"takeoff_alt":10}" gives three parts, with the action in the
        // second and the parameters in the third.
        String[] messages = signal.split("[;；]");
        if(messages.length>2){
        String[] split1 = messages[1].split("动作");
        if(split1.length>1){
        System.out.println("执行动作1："+messages[1]);
        // Keeps the text after "动作" and drops ASCII colons and braces, so "动作:{起飞}" becomes "起飞";
        // a full-width colon is not removed, and the name then matches no case.
        String action=messages[1].split("动作")[1].replace(":", "").replace("{", "").replace("}", "");
        String[] param = messages[2].split("参数:");
        JSONObject paramJsonObject =  new JSONObject();
        // Any of the listed empty markers leaves paramJsonObject as an empty object, so every
        // containsKey check below is false.
        if (param.length > 1&&!param[1].equals("空")&&!param[1].equals("{空}")&&!param[1].equals("{}")&&!param[1].equals("{}。")) {
            System.out.println("参数："+param[1]);
            // Strips the full-width period that may end the sentence before parsing, e.g.
            // {"takeoff_alt":10}。 becomes {"takeoff_alt":10}.
            String paramStr= param[1].replace("。", "");
            paramJsonObject  = JSONObject.parseObject(paramStr, Feature.DisableSpecialKeyDetect);
        }
        System.out.println("执行动作3："+action);
        // A drone action answers offline, before any command is sent, while no state is cached
        // for this sn.
        if (DRONE_ACTIONS.contains(action) && BRMainManager.deviceStateCache.get(StatusCache.sn) == null) {
            return "思考:{无人机当前不在线，请检查设备};动作:{};参数:{}";
        }
        switch (action) {
            case "连接无人机" :
                // Starts connection setup on its own thread so this call returns at once.
                new Thread(BRMainManager::initBRThread).start();
                break;
            case "设置参数":
                break;
            case "获取无人机状态":
                BRStatus status = BRMainManager.deviceStateCache.get(StatusCache.sn);
                if (status == null) {
                    return "思考:{无人机当前不在线，请检查设备};动作:{};参数:{}";
                } else {
                    String message = "该无人机当前位置:经度："+ status.getLongitude() +",纬度："+ status.getLatitude() +",高度："+
                            status.getAltitude()+",电压："+ status.getBatteryVoltage()+",飞行模式："+status.getFlightMode()+",星数："+
                            status.getSatellitesVisible()+",机头朝向："+status.getYaw()+";";
                    System.out.println(message);
                    return AgentBrain.setAgentTask(message);
                }
            case "起飞" :
                System.out.println("执行动作4："+action);
                // Without takeoff_alt nothing is sent and the cache is left unchanged.
                if(paramJsonObject.containsKey("takeoff_alt")){
                    System.out.println("执行动作5："+paramJsonObject.getFloat("takeoff_alt"));
                    Socket existingSocket = BRMainManager.map.get(StatusCache.sn);
                    BRMessageCommands.takeOff(existingSocket,paramJsonObject.getFloat("takeoff_alt"));
                    // After the command is sent, the task name, target altitude and an unfinished
                    // flag are recorded on the cached status.
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTask("起飞");
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetAltitude(paramJsonObject.getFloat("takeoff_alt"));
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTaskOver(false);
                }
                break;
            case "摇杆指令":
                if(paramJsonObject.containsKey("target_yaw")){
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetYaw(paramJsonObject.getFloat("target_yaw"));
                }
                if(paramJsonObject.containsKey("target_altitude")){
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetAltitude(paramJsonObject.getFloat("target_altitude"));
                }
                if (paramJsonObject.containsKey("target_latitude")) {
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetLatitude(paramJsonObject.getFloat("target_latitude"));
                }
                if (paramJsonObject.containsKey("target_longitude")) {
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetLongitude(paramJsonObject.getFloat("target_longitude"));
                }
                if (paramJsonObject.containsKey("target_x")) {
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setX(paramJsonObject.getInteger("target_x"));
                }
                if (paramJsonObject.containsKey("target_y")) {
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setY(paramJsonObject.getInteger("target_y"));
                }
                if (paramJsonObject.containsKey("target_z")) {
                    // Integer division maps the given value so that -1000 gives 0, 0 gives 500 and
                    // 1000 gives 1000.
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setZ(paramJsonObject.getInteger("target_z")/2+500);
                }
                if (paramJsonObject.containsKey("target_r")) {
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setR(paramJsonObject.getInteger("target_r"));
                }
                // Only keys present above overwrite cached values; absent ones keep what was
                // cached before. Manual control is flagged before the mode switch and before the
                // joystick sender starts.
                BRMainManager.deviceStateCache.get(StatusCache.sn).setOpenManualControl(true);
                BRMessageCommands.setMode(BRMainManager.map.get(StatusCache.sn),3,2);
                // virtualJoystick runs on a new thread so analyzedSignal returns without waiting
                // for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BRMessageCommands.virtualJoystick(BRMainManager.map.get(StatusCache.sn));
                    }
                }).start();

                break;
            case "指点飞行":
                // Altitude, latitude and longitude are all required; if any is missing nothing is
                // sent.
                if(paramJsonObject.containsKey("target_altitude")&&paramJsonObject.containsKey("target_latitude")&&paramJsonObject.containsKey("target_longitude")){
                    System.out.println("指点飞行高度："+paramJsonObject.getFloat("target_altitude"));
                    System.out.println("指点飞行经度："+paramJsonObject.getFloat("target_longitude"));
                    System.out.println("指点飞行纬度："+paramJsonObject.getFloat("target_latitude"));
                    Socket existingSocket = BRMainManager.map.get(StatusCache.sn);
                    // The altitude sent adds the cached ground altitude to the requested one, e.g.
                    // a request of 30 with a ground altitude of 100 sends 130, while the cache
                    // below keeps the requested 30.
                    BRMessageCommands.flyToPoint(existingSocket,paramJsonObject.getFloat("target_latitude"),paramJsonObject.getFloat("target_longitude"), paramJsonObject.getFloat("target_altitude") +BRMainManager.deviceStateCache.get(StatusCache.sn).getGroundAlt(), paramJsonObject.getFloat("target_speed"));
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTask("指点飞行");
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetAltitude(paramJsonObject.getFloat("target_altitude"));
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetLatitude(paramJsonObject.getFloat("target_latitude"));
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetLongitude(paramJsonObject.getFloat("target_longitude"));
                    BRMainManager.deviceStateCache.get(StatusCache.sn).setTaskOver(false);
                }
                break;
            case "航线飞行":
                if(paramJsonObject.containsKey("wayline_points")){
                    // wayline_points is read back as a string and parsed into a list of
                    // WayLinePoint.
                    List<WayLinePoint> wayPoints = JSON.parseObject(paramJsonObject.getString("wayline_points"), new TypeReference<List<WayLinePoint>>(){}.getType(), Feature.DisableSpecialKeyDetect);
                    if(wayPoints.size()>0){
                        WayLinePoint wayLinePoint = wayPoints.get(0);
                        // Each point gets its list position as index and its alt copied into
                        // relativeAlt; the first point is handled before the loop in the same way
                        // as the rest. An empty list sends nothing.
                        wayLinePoint.setIndex(0);
                        wayLinePoint.setRelativeAlt(wayPoints.get(0).getAlt());
                        List<WayLinePoint>wayLinePointList = new ArrayList<>();
                        wayLinePointList.add(wayLinePoint);
                        for (int i = 1; i < wayPoints.size(); i++) {
                            WayLinePoint wayPoint = wayPoints.get(i);
                            wayPoint.setIndex(i);
                            wayPoint.setRelativeAlt(wayPoints.get(i).getAlt());
                            wayLinePointList.add(wayPoint);
                        }
                        BRMessageCommands.uploadMissionImproved(BRMainManager.map.get(StatusCache.sn),wayLinePointList);
                        BRMainManager.deviceStateCache.get(StatusCache.sn).setTask("航线飞行");
                        // The last waypoint's altitude and position become the cached target.
                        BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetAltitude((float) wayLinePointList.get(wayLinePointList.size()-1).getAlt());
                        BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetLatitude(wayLinePointList.get(wayLinePointList.size()-1).getLat());
                        BRMainManager.deviceStateCache.get(StatusCache.sn).setTargetLongitude(wayLinePointList.get(wayLinePointList.size()-1).getLng());
                        BRMainManager.deviceStateCache.get(StatusCache.sn).setTaskOver(false);
                    }
                }
                break;
            case "悬停":
                // Sends loiter with null arguments and, unlike the other flight actions, leaves
                // the cached task unchanged.
                BRMessageCommands.loiterUnlimited(BRMainManager.map.get(StatusCache.sn),null,null,null);
                break;
            case "降落":
                BRMessageCommands.landNow(BRMainManager.map.get(StatusCache.sn));
                BRMainManager.deviceStateCache.get(StatusCache.sn).setTask("降落");
                BRMainManager.deviceStateCache.get(StatusCache.sn).setTaskOver(false);
                break;
            case "返航":
                BRMessageCommands.returnToLaunch(BRMainManager.map.get(StatusCache.sn));
                BRMainManager.deviceStateCache.get(StatusCache.sn).setTask("返航");
                BRMainManager.deviceStateCache.get(StatusCache.sn).setTaskOver(false);
                break;
            default :
                return "";
        }
        }}
        // Reached by every action that breaks out of the switch and by input that fails the part
        // checks.
        return "";
    }

}
