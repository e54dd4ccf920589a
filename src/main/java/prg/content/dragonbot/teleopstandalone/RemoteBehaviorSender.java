/*
 * Groups byte codes for robot communication, namely a major type, a teleop ID and message kinds,
 * as constants shared by any implementer.
 */
package prg.content.dragonbot.teleopstandalone;

/**
 *  Defines constants for talking to robots and possibly elsewhere
 */
public interface RemoteBehaviorSender
    {
    final static byte MAJOR_TYPE = 49;
    final static byte DRAGONBOT_TELEOP_ID = 123;

    final static byte AUDIO_DATA = 4;
    final static byte ONOFF_CTRL = 52;
    final static byte DEBUG = 51;
    final static byte EXPRESSION_TRIGGER = 12;
    final static byte FOCUS_DATA_3D = 48;
    final static byte LOGICALDOF_CMD = 53;
    final static byte MOTION_TRIGGER = 13;
    final static byte MOTOR_CMD = 10;
    final static byte DRAGONBOT_STATUS = 50;
    final static byte VISEME_DATA = 33;
    }
