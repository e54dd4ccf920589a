package prg.content.dragonbot.teleopstandalone;

/**
 * What can be asked of the robot: expressions, motions, visemes, and its on/off controls.
 */
public class Constants
{
    public enum EXPRESSION { NEUTRAL, HAPPY, SAD, SURPRISED, ANGRY }

    public enum MOTION { NOD, SHAKE, WIGGLE, STRETCH, SLEEP }

    /**
     * Visemes, named VISEME_ and a name of DragonBotCommon.visemeMapping.
     */
    public enum VISEME { VISEME_REST, VISEME_AA, VISEME_EE, VISEME_OH, VISEME_OO, VISEME_MM, VISEME_FF, VISEME_LL }

    /**
     * An on/off control: index() is its slot in the robot's list of controls (the order of the
     * status packet), state() is 1 for ON, 0 for OFF and -1 for QUERY, which only names the control.
     */
    public interface ONOFF_CTRL
    {
        public int index();

        default int state()
        {
            // Only enums may implement this, since the cast fails for any other class. The state
            // comes from the constant's name alone.
            String name = ((Enum<?>) this).name();
            return name.equals("ON") ? 1 : name.equals("OFF") ? 0 : -1;
        }

        default String type()
        {
            // For a constant without a body this is the enum's name, such as "LOOKAT_CTRL", which
            // the teleop shows as the label.
            return getClass().getSimpleName();
        }
    }

    /**
     * Every control lists ON, OFF, QUERY in this order, and the teleop relies on it (values()[0]
     * is ON, [2] is QUERY). The indexes 0 to 7 must stay distinct.
     */
    public enum LOOKAT_CTRL implements ONOFF_CTRL { ON, OFF, QUERY; public int index() { return 0; } }

    public enum RAND_LOOKAT_CTRL implements ONOFF_CTRL { ON, OFF, QUERY; public int index() { return 1; } }

    public enum VISEME_CTRL implements ONOFF_CTRL { ON, OFF, QUERY; public int index() { return 2; } }

    public enum IK_CTRL implements ONOFF_CTRL { ON, OFF, QUERY; public int index() { return 3; } }

    public enum POSE_CTRL implements ONOFF_CTRL { ON, OFF, QUERY; public int index() { return 4; } }

    public enum CAMERA_CTRL implements ONOFF_CTRL { ON, OFF, QUERY; public int index() { return 5; } }

    public enum FACEDETECT_CTRL implements ONOFF_CTRL { ON, OFF, QUERY; public int index() { return 6; } }

    public enum AUDIO_CTRL implements ONOFF_CTRL { ON, OFF, QUERY; public int index() { return 7; } }
}
