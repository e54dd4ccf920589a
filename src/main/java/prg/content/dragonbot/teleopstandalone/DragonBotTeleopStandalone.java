/*
 * Runs a teleoperation panel for the robot. On each Launcher tick, update first pulls fresh data
 * from DragonBotComm and passes any new camera frame to the viewer. It then reads every control in
 * window W and sends a command only when a send impulse fires or a monitored value is changed.
 * Finally it writes what the robot reports back into the same window. The comm link and the camera
 * viewer are made in launch, so update must not run before it.
 */
package prg.content.dragonbot.teleopstandalone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.Inflator;
import prg.innards.util.FrameBuffer;

/**
 * The robot's teleoperation program: a window of controls for every command DragonBotComm sends,
 * with what the robot reports, and a window with the robot's camera.
 * Start it with the launcher: Launcher prg.content.dragonbot.teleopstandalone.DragonBotTeleopStandalone
 */
public class DragonBotTeleopStandalone implements iLaunchable, iUpdateable
{
    static final String W = "DragonBot teleop";
    /**
     * Each row is the values() of one ON/OFF/QUERY enum, so c[0] is ON, c[1] is OFF and c[2] is
     * QUERY, and the rows follow the controls' index order.
     */
    static final Constants.ONOFF_CTRL[][] CONTROLS = { Constants.LOOKAT_CTRL.values(), Constants.RAND_LOOKAT_CTRL.values(), Constants.VISEME_CTRL.values(),
            Constants.IK_CTRL.values(), Constants.POSE_CTRL.values(), Constants.CAMERA_CTRL.values(), Constants.FACEDETECT_CTRL.values(), Constants.AUDIO_CTRL.values() };

    protected DragonBotComm comm;
    protected ImageSequenceViewerStandalone camera;
    protected int pings;
    protected ArrayList<String> replies = new ArrayList<String>();

    public void launch()
    {
        comm = new DragonBotComm();
        camera = new ImageSequenceViewerStandalone("DragonBot camera");
        camera.getViewer().setFrameSize(480, 360);
        Launcher.getLauncher().registerUpdateable(this);
    }

    /**
     * Makes one float control per name, labelled prefix plus name, with the given range and a
     * start value of 0. It returns their current values in the order of names.
     */
    static float[] floats(String prefix, String[] names, float min, float max)
    {
        float[] f = new float[names.length];
        for (int i = 0; i < names.length; i++)
            f[i] = Inflator.getFloat(prefix + names[i], min, max, 0, W);
        return f;
    }

    static String show(float[] f)
    {
        // A reading that the robot has not reported (null) shows as "-".
        return f == null ? "-" : Arrays.toString(f);
    }

    public void update()
    {
        // Polls the link before anything reads received data or sends, so the frame, status and
        // replies below are this tick's.
        comm.update();
        FrameBuffer frame = comm.getCameraDataReceived();
        if (frame != null)
            camera.nextImage(frame);
        camera.update();

        Object expression = Inflator.getMultiChoice("expression", Constants.EXPRESSION.values(), W);
        if (Inflator.getBooleanImpulse("send expression", W))
            comm.sendExpression((Constants.EXPRESSION) expression);
        Object motion = Inflator.getMultiChoice("motion", Constants.MOTION.values(), W);
        if (Inflator.getBooleanImpulse("send motion", W))
            comm.sendMotion((Constants.MOTION) motion);
        Object viseme = Inflator.getMultiChoice("viseme", Constants.VISEME.values(), W);
        if (Inflator.getBooleanImpulse("send viseme", W))
            comm.sendViseme((Constants.VISEME) viseme);
        // The default lookat point is 100 units along z, straight ahead of the origin.
        Vec3 lookat = Inflator.getVec3("lookat", new Vec3(0f, 0f, 100f), W);
        if (Inflator.getBooleanImpulse("send lookat", W))
            comm.sendLookat(new float[] { lookat.x(), lookat.y(), lookat.z() });
        float[] ik = floats("ik ", new String[] { "x", "y", "z", "theta", "neck" }, -8, 8);
        if (Inflator.getBooleanImpulse("send ik", W))
            comm.sendIK(ik);
        float[] pose = floats("pose ", new String[] { "x", "y", "z", "theta" }, -1, 1);
        if (Inflator.getBooleanImpulse("send pose", W))
            comm.sendPose(pose);
        for (Constants.ONOFF_CTRL[] c : CONTROLS)
        {
            // The robot's reported state for this control is queried through its QUERY constant.
            boolean on = comm.isActivated(c[2]);
            // A value back from the checkbox that differs from the reported state means the user
            // toggled it. A robot that is on gets OFF (c[1]) and one that is off gets ON (c[0]),
            // so the box follows the robot and not the click.
            if (Inflator.monitorBoolean(c[2].type(), on, W) != on)
                comm.sendOnOffControl(on ? c[1] : c[0]);
        }
        if (Inflator.getBooleanImpulse("ping", W))
            comm.sendNetworkDebug(++pings);
        // Replies pile up for the whole session, but only the latest one is displayed.
        replies.addAll(comm.getNetworkDebugMsgs());
        Float[] limits = comm.getIKfilters();
        float velocity = Inflator.monitorFloat("ik filter velocity", 0, 1, limits[0], W), acceleration = Inflator.monitorFloat("ik filter acceleration", 0, 1, limits[1], W);
        // Sends new filter limits only when a slider moved away from what the link reports, so an
        // idle panel sends nothing.
        if (velocity != limits[0] || acceleration != limits[1])
            comm.setIKfilters(velocity, acceleration);
        comm.setVerboseLevel(Inflator.getBoolean("verbose", true, W));
        String wav = Inflator.getString("wav file", "", W);
        if (Inflator.getBooleanImpulse("send audio", W))
            sendWav(wav);

        Inflator.displayText("robot motion", comm.getMotionCurrent(), W);
        Inflator.displayText("robot expression", comm.getExpressionCurrent(), W);
        Inflator.displayText("robot viseme", comm.getVisemeTargetCurrent(), W);
        Inflator.displayText("robot lookat", show(comm.getLookatTargetCurrent()), W);
        Inflator.displayText("robot ik", show(comm.getIKCurrent()), W);
        Inflator.displayText("robot pose", show(comm.getPoseTargetCurrent()), W);
        Inflator.displayText("robot fps", comm.getBehaviorFPS() + " behavior, " + comm.getFaceDisplayFPS() + " face display", W);
        Inflator.displayText("ping replies", replies.isEmpty() ? "-" : replies.get(replies.size() - 1), W);
        AudioData audio = comm.getAudioDataRecieved();
        Inflator.displayText("audio received", audio.getPacketCount() + " packets, last " + audio.getLength() + " bytes", W);
    }

    /**
     * Sends the sound of a WAV file, as read (8000 samples a second, say, of 8-bit mono).
     */
    protected void sendWav(String fileName)
    {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(fileName)))
        {
            byte[] sound = in.readAllBytes();
            // The buffer is sized exactly to the file's bytes and stamped with the file's own
            // sample rate, so no resampling is done here.
            AudioData audio = new AudioData((int) in.getFormat().getSampleRate(), sound.length);
            System.arraycopy(sound, 0, audio.getData(), 0, sound.length);
            audio.setLength(sound.length);
            comm.sendAudio(audio);
        }
        catch (Exception e)
        {
            // Any read or format failure is printed and the tick goes on; nothing is sent.
            System.out.println("ERROR: could not read " + fileName + ": " + e);
        }
    }
}
