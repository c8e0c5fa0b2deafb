/*
 * Holds one vehicle's latest telemetry snapshot together with the target and name of the task in
 * progress, and decides when that task has finished. Telemetry setters are filled from outside the
 * class. markUpdated and shouldRecord together throttle recording to at most once per second, and
 * only after new data has arrived. A caller sets task, taskParam and the target fields, then
 * clears taskOver. checkTaskStateAndSendToBrain then compares telemetry against those targets and,
 * once a task's finish condition holds, marks it over and passes this object to AgentBrain.
 */
package com.example.flight_control.brUavManager;

import com.example.hand_brain.AgentBrain;

public class BRStatus {
    private Double latitude;            // 纬度
    private Double longitude;           // 经度
    /**
     * altitude is boxed and null until set, unlike homeAlt and groundAlt, which start at 0.
     * altIsInTarget and the return and land checks unbox it, so it must be set before they run.
     */
    private Float altitude;             // 高度（相对于地面）
    private Float homeAlt = 0.0F;          // 家点高度
    private Float groundAlt = 0.0F;           // 地面高度
    private String flightMode;          // 飞行模式
    private Boolean armed;              // 解锁状态
    private int satellitesVisible = 0;      // 可见卫星数
    private Float groundSpeed;            // 速度
    private Float airSpeed;            // 空速
    private Float batteryVoltage;       // 电池电压（V）
    private int batteryRemaining;       // 电池剩余电量（%）
    private Float roll;               // 横滚角（度）
    private Float pitch;              // 俯仰角（度）
    private Float yaw;                // 偏航角（度）
    /**
     * Starting at 0 means the first shouldRecord after an update passes at once, because the
     * current epoch time minus 0 is far above the interval.
     */
    private long lastRecordTime = 0L;        // 上次记录时间（毫秒）
    /**
     * Set by markUpdated and cleared only by shouldRecord when it returns true.
     */
    private boolean dataUpdated = false;        // 数据是否已更新
    private static final long RECORD_INTERVAL = 1000; // 记录间隔1秒

    private int x;
    private int y;
    private int z;
    private int r;

    private double targetLatitude;
    private double targetLongitude;
    private float targetAltitude;
    private float targetYaw;

    private boolean openManualControl = false;

    private String task;        //上一任务
    private String taskParam;
    /**
     * Starting true makes checkTaskStateAndSendToBrain return at once. task and taskParam are
     * dereferenced with equals, so they need to be set before this flag is cleared.
     */
    private boolean taskOver = true;       // 任务是否完成

    /**
     * Returns true only when markUpdated was called since the last true result and at least
     * RECORD_INTERVAL ms have passed. For example, with lastRecordTime 4500 and an update pending,
     * a call at 5000 returns false and keeps the flag. A call at 5600 then returns true, stores
     * 5600 and clears the flag.
     */
    public boolean shouldRecord() {
        long currentTime = System.currentTimeMillis();
        if (dataUpdated && (currentTime - lastRecordTime) >= RECORD_INTERVAL) {
            lastRecordTime = currentTime;
            dataUpdated = false;
            return true;
        }
        return false;
    }

    public void markUpdated() {
        dataUpdated = true;
    }

    // Getters and Setters
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }

    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }

    public Float getAltitude() { return altitude; }
    public void setAltitude(Float altitude) { this.altitude = altitude; }

    public Float getHomeAlt() { return homeAlt; }
    public void setHomeAlt(Float homeAlt) { this.homeAlt = homeAlt; }

    public Float getGroundAlt() { return groundAlt; }
    public void setGroundAlt(Float groundAlt) { this.groundAlt = groundAlt; }

    public String getFlightMode() { return flightMode; }
    public void setFlightMode(String flightMode) { this.flightMode = flightMode; }

    public Boolean getArmed() { return armed; }
    public void setArmed(Boolean armed) { this.armed = armed; }

    public int getSatellitesVisible() { return satellitesVisible; }
    public void setSatellitesVisible(int satellitesVisible) { this.satellitesVisible = satellitesVisible; }

    public Float getGroundSpeed() { return groundSpeed; }
    public void setGroundSpeed(Float groundSpeed) { this.groundSpeed = groundSpeed; }

    public Float getAirSpeed() { return airSpeed; }
    public void setAirSpeed(Float airSpeed) { this.airSpeed = airSpeed; }

    public Float getBatteryVoltage() { return batteryVoltage; }
    public void setBatteryVoltage(Float batteryVoltage) { this.batteryVoltage = batteryVoltage; }

    public int getBatteryRemaining() { return batteryRemaining; }
    public void setBatteryRemaining(int batteryRemaining) { this.batteryRemaining = batteryRemaining; }

    public Float getRoll() { return roll; }
    public void setRoll(Float roll) { this.roll = roll; }

    public Float getPitch() { return pitch; }
    public void setPitch(Float pitch) { this.pitch = pitch; }

    public Float getYaw() { return yaw; }
    public void setYaw(Float yaw) { this.yaw = yaw; }

    public long getLastRecordTime() { return lastRecordTime; }
    public void setLastRecordTime(long lastRecordTime) { this.lastRecordTime = lastRecordTime; }

    public boolean isDataUpdated() { return dataUpdated; }
    public void setDataUpdated(boolean dataUpdated) { this.dataUpdated = dataUpdated; }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public double getTargetLatitude() {
        return targetLatitude;
    }

    public void setTargetLatitude(double targetLatitude) {
        this.targetLatitude = targetLatitude;
    }

    public double getTargetLongitude() {
        return targetLongitude;
    }

    public void setTargetLongitude(double targetLongitude) {
        this.targetLongitude = targetLongitude;
    }

    public float getTargetAltitude() {
        return targetAltitude;
    }

    public void setTargetAltitude(float targetAltitude) {
        this.targetAltitude = targetAltitude;
    }

    public float getTargetYaw() {
        return targetYaw;
    }

    public void setTargetYaw(float targetYaw) {
        this.targetYaw = targetYaw;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getTaskParam() {
        return taskParam;
    }

    public void setTaskParam(String taskParam) {
        this.taskParam = taskParam;
    }

    public boolean isTaskOver() {
        return taskOver;
    }

    public void setTaskOver(boolean taskOver) {
        this.taskOver = taskOver;
    }

    /**
     * Compares plain differences with no angle wrapping: yaw 10 with target 4 differs by 6, which
     * is under 7, so it returns true. yaw must be non-null before this is called.
     */
    public boolean yawIsInTarget(){
        return Math.abs(yaw - targetYaw) < 7;
    }

    /**
     * Each axis is checked on its own against 0.0001 degrees. For example, latitude 30.00005
     * against target 30.0 differs by 0.00005 and passes that axis.
     */
    public boolean latLonIsInTarget(){
        return Math.abs(latitude - targetLatitude) < 0.0001 && Math.abs(longitude - targetLongitude) < 0.0001;
    }

    /**
     * Tolerance is 0.1: altitude 9.95 against target 10 differs by 0.05 and counts as reached.
     */
    public boolean altIsInTarget(){
        return Math.abs(altitude - targetAltitude) < 0.1;
    }

    public boolean isOpenManualControl() {
        return openManualControl;
    }

    public void setOpenManualControl(boolean openManualControl) {
        this.openManualControl = openManualControl;
    }

    /**
     * 检查当前任务是否完成，完成则通知AgentBrain。
     */
    public void checkTaskStateAndSendToBrain(){
        if(taskOver){
            return;
        }
        // A mode change is done once the reported flightMode string equals taskParam exactly.
        if(task.equals("模式设置")){
            if(taskParam.equals(flightMode)){
                taskOver = true;
                AgentBrain.setTaskOver(this);
            }
        }

        // Reaching the takeoff altitude is reported through setTakeOffTaskOver instead of
        // setTaskOver.
        if(task.equals("起飞")){
            if(altIsInTarget()){
                taskOver = true;
                //飞到目标高度特殊执行
                AgentBrain.setTakeOffTaskOver(this);
            }
        }

        // Return and landing both finish once altitude drops below 0.1. They ignore position and
        // target fields.
        if(task.equals("返航")){
            if(altitude < 0.1){
                taskOver = true;
                AgentBrain.setTaskOver(this);
            }
        }
        if(task.equals("降落")){
            if(altitude < 0.1){
                taskOver = true;
                AgentBrain.setTaskOver(this);
            }
        }

        // Point flight and route flight use the same test: both position axes and altitude must be
        // within tolerance in the same call. Route flight is checked only against whatever single
        // target is currently stored.
        if(task.equals("指点飞行")){
            if(latLonIsInTarget() && altIsInTarget()){
                taskOver = true;
                AgentBrain.setTaskOver(this);
            }
        }

        if(task.equals("航线飞行")){
            if(latLonIsInTarget() && altIsInTarget()){
                taskOver = true;
                AgentBrain.setTaskOver(this);
            }
        }

    }
}
