/*
 * Turns MAVLink numeric codes into Chinese labels for display or logs: command ids, command
 * results, VTOL states, landed states, mission types, mission results and status-text severities.
 * Each method is a stateless static switch, and the class shares no state between them. A code
 * outside the listed cases falls through to a default label that embeds the raw number, so every
 * call returns a non-null string. Only the VTOL and landed-state lookups are public.
 */
package com.example.flight_control.brUavManager;

import com.example.flight_control.mavlink.enums.MAV_CMD;

public class BRMessageHandler {

    /**
     * 获取mavlink命令的中文名称
     */
    private static String getCommandName(int command) {
        // Cases are matched against the MAV_CMD constants, so renumbering those constants changes
        // which label a command id gets. Any id not listed returns "未知命令(" plus the id plus ")",
        // which keeps the raw value visible in logs.
        switch (command) {
            case MAV_CMD.MAV_CMD_NAV_WAYPOINT:
                return "航点导航";
            case MAV_CMD.MAV_CMD_NAV_LOITER_UNLIM:
                return "无限悬停";
            case MAV_CMD.MAV_CMD_NAV_RETURN_TO_LAUNCH:
                return "返航";
            case MAV_CMD.MAV_CMD_NAV_LAND:
                return "着陆";
            case MAV_CMD.MAV_CMD_NAV_TAKEOFF:
                return "起飞";
            case MAV_CMD.MAV_CMD_DO_SET_MODE:
                return "设置模式";
            case MAV_CMD.MAV_CMD_DO_FENCE_ENABLE:
                return "围栏启用/禁用";
            case MAV_CMD.MAV_CMD_PREFLIGHT_REBOOT_SHUTDOWN:
                return "重启";
            case MAV_CMD.MAV_CMD_COMPONENT_ARM_DISARM:
                return "解锁/上锁";
            default:
                return "未知命令(" + command + ")";
        }
    }

    /**
     * 获取命令结果的中文描述
     */
    private static String getCommandResultMessage(int result) {
        // Codes 0 to 5 map in order to accepted, temporarily rejected, denied, unsupported, failed
        // and in progress. Code 6 is not listed and yields "未知结果(6)".
        switch (result) {
            case 0:
                return "已接受";
            case 1:
                return "暂时拒绝";
            case 2:
                return "拒绝";
            case 3:
                return "不支持";
            case 4:
                return "失败";
            case 5:
                return "执行中";
            default:
                return "未知结果(" + result + ")";
        }
    }

    /**
     * 获取VTOL状态名称
     */
    public static String getVTOLStateName(int vtolState) {
        // Codes 1 and 2 are transition phases. Codes 3 and 4 are the settled multirotor and
        // fixed-wing states.
        switch (vtolState) {
            // Code 0 returns a bare "未知", while an unlisted code such as 7 returns "未知状态(7)".
            // Callers can therefore tell a reported-unknown state from an unexpected value.
            case 0:
                return "未知";
            case 1:
                return "转换到固定翼";
            case 2:
                return "转换到多旋翼";
            case 3:
                return "多旋翼";
            case 4:
                return "固定翼";
            default:
                return "未知状态(" + vtolState + ")";
        }
    }

    /**
     * 获取着陆状态名称
     */
    public static String getLandedStateName(int landedState) {
        // Same layout as the VTOL lookup: 0 is the reported-unknown state, 1 to 4 are on ground,
        // in air, taking off and landing, and any other value, for example 5, gives "未知状态(5)".
        switch (landedState) {
            case 0:
                return "未知";
            case 1:
                return "地面上";
            case 2:
                return "空中";
            case 3:
                return "起飞中";
            case 4:
                return "着陆中";
            default:
                return "未知状态(" + landedState + ")";
        }
    }

    /**
     * 获取任务类型的中文名称
     */
    private static String getMissionTypeName(int missionType) {
        // 255 is the only code outside the contiguous 0 to 2 range and labels all types together.
        // Code 3 is not listed, so it falls to "未知类型(3)".
        switch (missionType) {
            case 0:
                return "任务";
            case 1:
                return "围栏";
            case 2:
                return "集结点";
            case 255:
                return "所有";
            default:
                return "未知类型(" + missionType + ")";
        }
    }

    /**
     * 获取任务结果类型的中文名称
     */
    private static String getMissionResultName(int missionResult) {
        // Codes 0 to 14 are contiguous, and code 12 is labelled as parameter 7 after the X and Y
        // coordinate cases. A value of 15 or a negative value such as -1 gives "未知结果(-1)".
        switch (missionResult) {
            case 0:
                return "已接受";
            case 1:
                return "错误";
            case 2:
                return "不支持的坐标系";
            case 3:
                return "不支持的命令";
            case 4:
                return "存储空间不足";
            case 5:
                return "无效的任务";
            case 6:
                return "无效的参数1";
            case 7:
                return "无效的参数2";
            case 8:
                return "无效的参数3";
            case 9:
                return "无效的参数4";
            case 10:
                return "无效的坐标X";
            case 11:
                return "无效的坐标Y";
            case 12:
                return "无效的参数7";
            case 13:
                return "无效的序列";
            case 14:
                return "拒绝";
            default:
                return "未知结果(" + missionResult + ")";
        }
    }

    /**
     * 获取状态文本严重性级别的中文名称
     */
    private static String getStatusTextSeverityName(int severity) {
        // Levels 0 to 7 run from most urgent (紧急) down to debug (调试). A value of 8 gives
        // "未知严重性(8)".
        switch (severity) {
            case 0:
                return "紧急";
            case 1:
                return "警报";
            case 2:
                return "严重";
            case 3:
                return "错误";
            case 4:
                return "警告";
            case 5:
                return "通知";
            case 6:
                return "信息";
            case 7:
                return "调试";
            default:
                return "未知严重性(" + severity + ")";
        }
    }
}
