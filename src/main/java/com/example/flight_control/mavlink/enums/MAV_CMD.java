package com.example.flight_control.mavlink.enums;

/***
 * java version of mavlink
 * Commands to be executed by the MAV.
 */
public class MAV_CMD {
    /***
     * NOP - This command is only used to mark the upper limit of the NAV/ACTION commands in the enumeration
     */
    public static final int MAV_CMD_NAV_LAST=95;
    /***
     * Delay mission state machine.
     */
    public static final int MAV_CMD_NAV_DELAY=93;
    /***
     * Ascend/descend to target altitude at specified rate. Delay mission state machine until desired altitude reached.
     */
    public static final int MAV_CMD_NAV_ALTITUDE_WAIT=83;
    /***
     * NOP - This command is only used to mark the upper limit of the CONDITION commands in the enumeration
     */
    public static final int MAV_CMD_CONDITION_LAST=159;
    /***
     * Set system mode.
     */
    public static final int MAV_CMD_DO_SET_MODE=176;
    /***
     * NOP - This command is only used to mark the upper limit of the DO commands in the enumeration
     */
    public static final int MAV_CMD_DO_LAST=240;
    /***
     * Request the home position from the vehicle.
     */
    public static final int MAV_CMD_GET_HOME_POSITION=410;
    /***
     * Starts receiver pairing.
     */
    public static final int MAV_CMD_START_RX_PAIR=500;
    /***
     * Request reporting of a given message.
     */
    public static final int MAV_CMD_REQUEST_MESSAGE=512;
    /**
     * Each value is a compile-time constant. Java copies the literal into every class that reads
     * it, so changing a value here only takes effect in callers after they are recompiled.
     */
    public static final int MAV_CMD_DO_AUX_FUNCTION=218;
    /***
     * Start mission flight termination.
     */
    public static final int MAV_CMD_DO_FLIGHTTERMINATION=185;
    /***
     * UAVCAN node into configuration mode (e.g. ESC bootloader).
     */
    public static final int MAV_CMD_PREFLIGHT_UAVCAN=243;
    public static final int MAV_CMD_CONTROL_HIGH_LATENCY=2600;
    /**
     * The declaration order here does not follow the values. 16 is the smallest id in the class,
     * and the constants are not contiguous: for example, 26..29 and 35..79 are unused. Code must
     * not index an array by these ids or assume a gap-free range.
     */
    public static final int MAV_CMD_NAV_WAYPOINT=16;
    /**
     * Named DO_, but 32 is below MAV_CMD_NAV_LAST (95). A check such as "id > CONDITION_LAST and
     * id < DO_LAST" would not treat it as a DO command. The same applies to DO_FOLLOW_REPOSITION
     * (33) and DO_ORBIT (34).
     */
    public static final int MAV_CMD_DO_FOLLOW=32;
    /***
     * Arms / Disarms a component
     */
    public static final int MAV_CMD_COMPONENT_ARM_DISARM=400;
    public static final int MAV_CMD_DO_GUIDED_MASTER=221;
    /**
     * 42700 is above Short.MAX_VALUE (32767). Narrowed to a Java short it reads as 42700 - 65536 =
     * -22836, so ids from 32768 upward must be kept in an int or masked with 0xFFFF when read
     * back.
     */
    public static final int MAV_CMD_DEBUG_TRAP=42700;
    /***
     * NOP
     */
    public static final int MAV_CMD_SPATIAL_USER_2=31006;
    public static final int MAV_CMD_NAV_TAKEOFF_LOCAL=24;
    public static final int MAV_CMD_OBLIQUE_SURVEY=260;
    public static final int MAV_CMD_NAV_ROI=80;
    public static final int MAV_CMD_NAV_VTOL_LAND=85;
    /***
     * NOP
     */
    public static final int MAV_CMD_WAYPOINT_USER_2=31001;
    /***
     * Scripting command
     */
    public static final int MAV_CMD_SCRIPTING=42701;
    /**
     * 3000 and ARM_AUTHORIZATION_REQUEST (3001) form a pair, as do IMAGE_START_CAPTURE (2000) and
     * IMAGE_STOP_CAPTURE (2001). Adding an id in 3000..3001 or 2000..2005 collides with an
     * existing one.
     */
    public static final int MAV_CMD_DO_VTOL_TRANSITION=3000;
    /***
     * Start image capture sequence. Sends CAMERA_IMAGE_CAPTURED after each capture.
     */
    public static final int MAV_CMD_IMAGE_START_CAPTURE=2000;
    /***
     * NOP
     */
    public static final int MAV_CMD_USER_1=31010;
    public static final int MAV_CMD_NAV_CONTINUE_AND_CHANGE_ALT=30;
    /***
     * This command sets the submode to standard guided when vehicle
     * is in guided mode. The vehicle holds position and altitude
     * and the user can input the desired velocities along all three
     * axes.
     */
    public static final int MAV_CMD_SET_GUIDED_SUBMODE_STANDARD=4000;
    /***
     * Repeat relay instance at specified period.
     */
    public static final int MAV_CMD_DO_REPEAT_RELAY=182;
    /**
     * Named CONDITION_, but 4501 is far above MAV_CMD_CONDITION_LAST (159). Comparisons against
     * the *_LAST markers hold only for ids below 241, not for the name prefixes.
     */
    public static final int MAV_CMD_CONDITION_GATE=4501;
    public static final int MAV_CMD_DO_ORBIT=34;
    /***
     * Mission command to configure a camera or antenna mount
     */
    public static final int MAV_CMD_DO_MOUNT_CONFIGURE=204;
    /***
     * Mission command to control a camera or antenna mount, using
     * a quaternion as reference.
     */
    public static final int MAV_CMD_DO_MOUNT_CONTROL_QUAT=220;
    /***
     * NOP
     */
    public static final int MAV_CMD_USER_5=31014;
    public static final int MAV_CMD_DO_LAND_START=189;
    /***
     * Trigger calibration. This command will be only accepted if in
     * pre-flight mode. Except for Temperature Calibration, only one
     * sensor should be set in a single message and all others should
     * be zero.
     */
    public static final int MAV_CMD_PREFLIGHT_CALIBRATION=241;
    /***
     * NOP
     */
    public static final int MAV_CMD_WAYPOINT_USER_5=31004;
    public static final int MAV_CMD_NAV_SCRIPT_TIME=42702;
    /***
     * NOP
     */
    public static final int MAV_CMD_SPATIAL_USER_5=31009;
    public static final int MAV_CMD_FLASH_BOOTLOADER=42650;
    public static final int MAV_CMD_DO_SEND_SCRIPT_MESSAGE=217;
    /***
     * NOP
     */
    public static final int MAV_CMD_SPATIAL_USER_4=31008;
    public static final int MAV_CMD_DO_JUMP=177;
    public static final int MAV_CMD_DO_MOTOR_TEST=209;
    /***
     * Stop image capture sequence
     */
    public static final int MAV_CMD_IMAGE_STOP_CAPTURE=2001;
    public static final int MAV_CMD_DO_SEND_BANNER=42428;
    public static final int MAV_CMD_DO_SET_RELAY=181;
    public static final int MAV_CMD_PAYLOAD_CONTROL_DEPLOY=30002;
    /***
     * Gripper functionality.
     */
    public static final int MAV_CMD_DO_GRIPPER=211;
    /**
     * JUMP_TAG (600) and DO_JUMP_TAG (601) are adjacent ids, in the same way as DO_SET_MODE (176)
     * and DO_JUMP (177).
     */
    public static final int MAV_CMD_JUMP_TAG=600;
    /**
     * The fence and rally ids form one block: 5000 is the return point, 5001 and 5002 are polygon
     * vertices (inclusion, exclusion), 5003 and 5004 are circles (inclusion, exclusion), and 5100
     * is the rally point. Code that tests the range 5000..5004 depends on these staying
     * contiguous.
     */
    public static final int MAV_CMD_NAV_FENCE_POLYGON_VERTEX_INCLUSION=5001;
    public static final int MAV_CMD_CONDITION_DELAY=112;
    public static final int MAV_CMD_PREFLIGHT_REBOOT_SHUTDOWN=246;
    /***
     * Request the information of the compressed stream.
     */
    public static final int MAV_CMD_REQUEST_VIDEO_STREAM_INFORMATION=2504;
    /***
     * NOP
     */
    public static final int MAV_CMD_WAYPOINT_USER_4=31003;
    /***
     * Reports progress and success or failure of gimbal axis calibration procedure.
     */
    public static final int MAV_CMD_GIMBAL_AXIS_CALIBRATION_STATUS=42502;
    public static final int MAV_CMD_CONFIGURE_ACTUATOR=311;
    /***
     * Deploy payload on a Lat / Lon / Alt position. This includes the navigation to reach the required release position and velocity.
     */
    public static final int MAV_CMD_PAYLOAD_PREPARE_DEPLOY=30001;
    public static final int MAV_CMD_DO_CHANGE_ALTITUDE=186;
    public static final int MAV_CMD_DO_SET_PARAMETER=180;
    public static final int MAV_CMD_DO_AUTOTUNE_ENABLE=212;
    /***
     * Control attached liquid sprayer.
     */
    public static final int MAV_CMD_DO_SPRAYER=216;
    public static final int MAV_CMD_PREFLIGHT_SET_SENSOR_OFFSETS=242;
    /***
     * NOP
     */
    public static final int MAV_CMD_SPATIAL_USER_3=31007;
    public static final int MAV_CMD_DO_GO_AROUND=191;
    public static final int MAV_CMD_DO_MOUNT_CONTROL=205;
    /***
     * Create a panorama at the current position
     */
    public static final int MAV_CMD_PANORAMA_CREATE=2800;
    public static final int MAV_CMD_ARM_AUTHORIZATION_REQUEST=3001;
    public static final int MAV_CMD_NAV_GUIDED_ENABLE=92;
    public static final int MAV_CMD_NAV_RALLY_POINT=5100;
    /***
     * NOP
     */
    public static final int MAV_CMD_WAYPOINT_USER_3=31002;
    public static final int MAV_CMD_POWER_OFF_INITIATED=42000;
    public static final int MAV_CMD_NAV_LOITER_UNLIM=17;
    public static final int MAV_CMD_DO_CANCEL_MAG_CAL=42426;
    public static final int MAV_CMD_DO_REPOSITION=192;
    public static final int MAV_CMD_PREFLIGHT_STORAGE=245;
    public static final int MAV_CMD_DO_ENGINE_CONTROL=223;
    public static final int MAV_CMD_DO_PAUSE_CONTINUE=193;
    /***
     * Sets the region of interest to a location. This can then be used by the vehicle's control system to control the
     * vehicle attitude and the attitude of various sensors such as cameras.
     */
    public static final int MAV_CMD_DO_SET_ROI_LOCATION=195;
    public static final int MAV_CMD_MISSION_START=300;
    public static final int MAV_CMD_DO_CHANGE_SPEED=178;
    /**
     * NAV_SCRIPT_TIME (42702) and NAV_ATTITUDE_TIME (42703) are NAV by name, yet both are above
     * MAV_CMD_NAV_LAST (95).
     */
    public static final int MAV_CMD_NAV_ATTITUDE_TIME=42703;
    public static final int MAV_CMD_GUIDED_CHANGE_SPEED=43000;
    public static final int MAV_CMD_NAV_LOITER_TO_ALT=31;
    /**
     * The user ids form three blocks of five: WAYPOINT_USER_1..5 = 31000..31004, SPATIAL_USER_1..5
     * = 31005..31009 and USER_1..5 = 31010..31014. Within each block, USER_n = base + n - 1; for
     * example, SPATIAL_USER_3 = 31005 + 2 = 31007.
     */
    public static final int MAV_CMD_SPATIAL_USER_1=31005;
    public static final int MAV_CMD_DO_GIMBAL_MANAGER_PITCHYAW=1000;
    public static final int MAV_CMD_NAV_TAKEOFF=22;
    public static final int MAV_CMD_SET_FACTORY_TEST_MODE=42427;
    public static final int MAV_CMD_SET_EKF_SOURCE_SET=42007;
    public static final int MAV_CMD_NAV_PATHPLANNING=81;
    public static final int MAV_CMD_FIXED_MAG_CAL_YAW=42006;
    public static final int MAV_CMD_DO_SET_CAM_TRIGG_DIST=206;
    public static final int MAV_CMD_DO_GIMBAL_MANAGER_CONFIGURE=1001;
    public static final int MAV_CMD_SET_CAMERA_ZOOM=531;
    public static final int MAV_CMD_GET_MESSAGE_INTERVAL=510;
    public static final int MAV_CMD_GIMBAL_REQUEST_AXIS_CALIBRATION=42503;
    public static final int MAV_CMD_FIXED_MAG_CAL=42004;
    public static final int MAV_CMD_GIMBAL_RESET=42501;
    public static final int MAV_CMD_FIXED_MAG_CAL_FIELD=42005;
    /**
     * This is the highest id in the class. MAV_CMD_ENUM_END is 43003, exactly one above it, so
     * adding an id above 43002 means raising ENUM_END as well, or checks against ENUM_END will
     * reject the new id.
     */
    public static final int MAV_CMD_GUIDED_CHANGE_HEADING=43002;
    public static final int MAV_CMD_SET_MESSAGE_INTERVAL=511;
    public static final int MAV_CMD_STORAGE_FORMAT=526;
    public static final int MAV_CMD_GUIDED_CHANGE_ALTITUDE=43001;
    public static final int MAV_CMD_DO_CONTROL_VIDEO=200;
    public static final int MAV_CMD_ACCELCAL_VEHICLE_POS=42429;
    public static final int MAV_CMD_VIDEO_STOP_STREAMING=2503;
    /***
     * NOP
     */
    public static final int MAV_CMD_WAYPOINT_USER_1=31000;
    public static final int MAV_CMD_NAV_LOITER_TURNS=18;
    public static final int MAV_CMD_RESET_CAMERA_SETTINGS=529;
    public static final int MAV_CMD_DO_FENCE_ENABLE=207;
    public static final int MAV_CMD_NAV_SPLINE_WAYPOINT=82;
    public static final int MAV_CMD_CONDITION_YAW=115;
    public static final int MAV_CMD_DO_SET_SERVO=183;
    public static final int MAV_CMD_REQUEST_STORAGE_INFORMATION=525;
    public static final int MAV_CMD_REQUEST_PROTOCOL_VERSION=519;
    public static final int MAV_CMD_DO_WINCH=42600;
    public static final int MAV_CMD_DO_FOLLOW_REPOSITION=33;
    public static final int MAV_CMD_VIDEO_START_CAPTURE=2500;
    public static final int MAV_CMD_VIDEO_STOP_CAPTURE=2501;
    public static final int MAV_CMD_CONDITION_CHANGE_ALT=113;
    public static final int MAV_CMD_DO_REPEAT_SERVO=184;
    public static final int MAV_CMD_GIMBAL_FULL_RESET=42505;
    public static final int MAV_CMD_SOLO_BTN_PAUSE_CLICK=42003;
    public static final int MAV_CMD_SET_CAMERA_FOCUS=532;
    public static final int MAV_CMD_SOLO_BTN_FLY_HOLD=42002;
    public static final int MAV_CMD_CONDITION_DISTANCE=114;
    /**
     * Named NAV_, but 213 falls between CONDITION_LAST (159) and DO_LAST (240). A range test would
     * class it with the DO commands.
     */
    public static final int MAV_CMD_NAV_SET_YAW_SPEED=213;
    /***
     * Request camera capture status. Camera responds with CAMERA_CAPTURE_STATUS message. 
     */
    public static final int MAV_CMD_REQUEST_CAMERA_CAPTURE_STATUS=527;
    public static final int MAV_CMD_SOLO_BTN_FLY_CLICK=42001;
    /***
     * Control the servo output of onboard actuators.
     */
    public static final int MAV_CMD_ACTUATOR_TEST=310;
    public static final int MAV_CMD_NAV_VTOL_TAKEOFF=84;
    /**
     * 32000 still fits in a signed short (32767 is the maximum). It is the highest id below the
     * 42000 group, where narrowing starts to give negative values.
     */
    public static final int MAV_CMD_CAN_FORWARD=32000;
    public static final int MAV_CMD_DO_GUIDED_LIMITS=222;
    public static final int MAV_CMD_NAV_LOITER_TIME=19;
    public static final int MAV_CMD_NAV_FENCE_CIRCLE_INCLUSION=5003;
    public static final int MAV_CMD_SET_GUIDED_SUBMODE_CIRCLE=4001;
    public static final int MAV_CMD_RUN_PREARM_CHECKS=401;
    public static final int MAV_CMD_USER_4=31013;
    public static final int MAV_CMD_LOGGING_STOP=2511;
    public static final int MAV_CMD_VIDEO_START_STREAMING=2502;
    public static final int MAV_CMD_NAV_PAYLOAD_PLACE=94;
    public static final int MAV_CMD_DO_PARACHUTE=208;
    public static final int MAV_CMD_SET_STORAGE_USAGE=533;
    public static final int MAV_CMD_DO_ACCEPT_MAG_CAL=42425;
    public static final int MAV_CMD_REQUEST_FLIGHT_INFORMATION=528;
    public static final int MAV_CMD_OVERRIDE_GOTO=252;
    public static final int MAV_CMD_NAV_FENCE_RETURN_POINT=5000;
    public static final int MAV_CMD_NAV_FENCE_CIRCLE_EXCLUSION=5004;
    public static final int MAV_CMD_NAV_FENCE_POLYGON_VERTEX_EXCLUSION=5002;
    public static final int MAV_CMD_DO_TRIGGER_CONTROL=2003;
    public static final int MAV_CMD_DO_INVERTED_FLIGHT=210;
    public static final int MAV_CMD_NAV_LAND_LOCAL=23;
    public static final int MAV_CMD_LOGGING_START=2510;
    public static final int MAV_CMD_SET_CAMERA_MODE=530;
    public static final int MAV_CMD_CAMERA_TRACK_POINT=2004;
    public static final int MAV_CMD_REQUEST_CAMERA_IMAGE_CAPTURE=2002;
    public static final int MAV_CMD_DO_DIGICAM_CONTROL=203;
    /***
     * Setup failure injection for a specified unit
     */
    public static final int MAV_CMD_INJECT_FAILURE=420;
    public static final int MAV_CMD_REQUEST_CAMERA_SETTINGS=522;
    public static final int MAV_CMD_DO_SET_HOME=179;
    public static final int MAV_CMD_DO_ADSB_OUT_IDENT=10001;
    public static final int MAV_CMD_DO_SET_ROI=201;
    public static final int MAV_CMD_CAMERA_TRACK_RECTANGLE=2005;
    public static final int MAV_CMD_NAV_FOLLOW=25;
    public static final int MAV_CMD_DO_SET_RESUME_REPEAT_DIST=215;
    public static final int MAV_CMD_NAV_RETURN_TO_LAUNCH=20;
    public static final int MAV_CMD_DO_SET_ROI_SYSID=198;
    public static final int MAV_CMD_NAV_LAND=21;
    public static final int MAV_CMD_DO_SET_MISSION_CURRENT=224;
    public static final int MAV_CMD_REQUEST_CAMERA_INFORMATION=521;
    public static final int MAV_CMD_DO_JUMP_TAG=601;
    public static final int MAV_CMD_DO_SET_ACTUATOR=187;
    public static final int MAV_CMD_DO_DIGICAM_CONFIGURE=202;
    public static final int MAV_CMD_REQUEST_AUTOPILOT_CAPABILITIES=520;
    public static final int MAV_CMD_AIRFRAME_CONFIGURATION=2520;
    public static final int MAV_CMD_BATTERY_RESET=42651;
    public static final int MAV_CMD_CAMERA_STOP_TRACKING=2010;
    public static final int MAV_CMD_DO_RALLY_LAND=190;
    public static final int MAV_CMD_DO_SET_CAM_TRIGG_INTERVAL=214;
    public static final int MAV_CMD_DO_SET_REVERSE=194;
    public static final int MAV_CMD_DO_SET_ROI_NONE=197;
    public static final int MAV_CMD_DO_SET_ROI_WPNEXT_OFFSET=196;
    public static final int MAV_CMD_DO_START_MAG_CAL=42424;
    public static final int MAV_CMD_ILLUMINATOR_ON_OFF=405;
    public static final int MAV_CMD_REQUEST_VIDEO_STREAM_STATUS=2505;
    public static final int MAV_CMD_UAVCAN_GET_NODE_INFO=5200;
    /***
     * NOP
     */
    public static final int MAV_CMD_USER_2=31011;
    /***
     * NOP
     */
    public static final int MAV_CMD_USER_3=31012;
    /***
     * ENUM_END
     */
    public static final int MAV_CMD_ENUM_END=43003;
}
