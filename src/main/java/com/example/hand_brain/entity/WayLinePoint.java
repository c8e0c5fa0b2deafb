/*
 * Holds one waypoint of a route mission as plain fields with getters and setters. AgentHand fills
 * these objects by parsing JSON with fastjson. It then sets index and relativeAlt itself, and
 * reads lat, lng and alt from the last point to store the mission target.
 */
package com.example.hand_brain.entity;

public class WayLinePoint {

    /**
     * Latitude and longitude; the last point's pair becomes the cached target position.
     */
    private double lat;
    private double lng;
    /**
     * Set by AgentHand to the point's position in the uploaded list, starting at 0.
     */
    private int index;
    /**
     * AgentHand copies alt into this field, so both hold the same value before upload.
     */
    private double relativeAlt;
    /**
     * 地面高度
     */
    private double groundAlt =0;
    /**
     * 航点触发半径
     */
    private int triggerRadius;
    /**
     * 航点到达后动作
     */
    private int action;
    /**
     * action对应的参数
     */
    private int actionValue;

    /**
     * 飞行器挂载载荷控制指令
     */
    private String payloadCmd;

    /**
     * payloadCmd对应的参数
     */
    private int payloadValue;

    /**
     * 飞行方向
     */
    private double direction;

    /**
     * 航点高度
     */
    private double alt;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getRelativeAlt() {
        return relativeAlt;
    }

    public void setRelativeAlt(double relativeAlt) {
        this.relativeAlt = relativeAlt;
    }

    public double getGroundAlt() {
        return groundAlt;
    }

    public void setGroundAlt(double groundAlt) {
        this.groundAlt = groundAlt;
    }

    public int getTriggerRadius() {
        return triggerRadius;
    }

    public void setTriggerRadius(int triggerRadius) {
        this.triggerRadius = triggerRadius;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getActionValue() {
        return actionValue;
    }

    public void setActionValue(int actionValue) {
        this.actionValue = actionValue;
    }

    public String getPayloadCmd() {
        return payloadCmd;
    }

    public void setPayloadCmd(String payloadCmd) {
        this.payloadCmd = payloadCmd;
    }

    public int getPayloadValue() {
        return payloadValue;
    }

    public void setPayloadValue(int payloadValue) {
        this.payloadValue = payloadValue;
    }

    public double getDirection() {
        return direction;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }
}
