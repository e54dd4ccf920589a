package prg.content.dragonbot.teleopstandalone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Test;

import dragonbot.robot.DragonBotStandIn;
import prg.JavaProcess;
import prg.innards.appcore.Launcher;
import prg.innards.ui.Inflator;
import prg.innards.util.FrameBuffer;

public class TeleopTest
{
    DragonBotTeleopStandalone app = new DragonBotTeleopStandalone();

    /**
     * Checks the condition before each update. It updates the app and sleeps 20 ms between checks,
     * and fails after 10 seconds.
     */
    void tickUntil(String what, BooleanSupplier done) throws Exception
    {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            app.update();
        }
    }

    /**
     * Depth first, every descendant of c, not c itself.
     */
    static List<Component> all(Container c)
    {
        List<Component> found = new ArrayList<Component>();
        for (Component child : c.getComponents())
        {
            found.add(child);
            if (child instanceof Container)
                found.addAll(all((Container) child));
        }
        return found;
    }

    static void click(String text)
    {
        // Clicks every button in window W with this text. No match clicks nothing.
        for (Component c : all((Container) Inflator.getWindow(DragonBotTeleopStandalone.W)))
            if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text))
                ((AbstractButton) c).doClick();
    }

    /** What the sends print meanwhile. */
    static String printed(Runnable r)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The stream flushes as it is written. The finally restores System.out even if r throws.
        System.setOut(new PrintStream(b, true));
        try
        {
            r.run();
        }
        finally
        {
            System.setOut(out);
        }
        return b.toString();
    }

    @Test
    public void teleoperatesTheStandInRobot() throws Exception
    {
        File robotSettings = File.createTempFile("robot", ".properties");
        // The robot's innards.defaults is given as its own empty temp file, after any copied from
        // this JVM.
        Process robot = JavaProcess.start(Launcher.class, Arrays.asList("innards.defaults=" + robotSettings), DragonBotStandIn.class.getName());
        try
        {
            app.launch();
            final DragonBotComm comm = app.comm;
            // A motion status that is not null is the first sign the robot is talking back.
            tickUntil("the robot's status", () -> comm.getMotionCurrent() != null);

            // Each choice is picked, then sent with its own send button.
            click("HAPPY");
            click("send expression");
            click("WIGGLE");
            click("send motion");
            click("VISEME_OO");
            click("send viseme");
            // The viseme picked as VISEME_OO comes back as "oo".
            tickUntil("the choices to come back", () -> "HAPPY".equals(comm.getExpressionCurrent()) && "WIGGLE".equals(comm.getMotionCurrent())
                    && "oo".equals(comm.getVisemeTargetCurrent()));
            // One more update moves the reported expression into the label.
            app.update();
            assertEquals("robot expression:HAPPY", ((javax.swing.JLabel) Inflator.getWidgetRep("robot expression", DragonBotTeleopStandalone.W)).getText());

            comm.sendLookat(new float[] { 10, -20, 100 });
            comm.sendPose(new float[] { 0.5f, 0, -0.5f, 1 });
            comm.sendIK(new float[] { 1, 2, 3, 0.5f, 0.1f });
            tickUntil("lookat, pose and IK", () -> comm.getLookatTargetCurrent()[0] == 10 && comm.getPoseTargetCurrent()[0] == 0.5f && comm.getIKCurrent()[0] == 1);
            assertArrayEquals(new float[] { 10, -20, 100 }, comm.getLookatTargetCurrent(), 0);
            assertArrayEquals(new float[] { 0.5f, 0, -0.5f, 1 }, comm.getPoseTargetCurrent(), 0);
            assertArrayEquals("the first IK command goes as it is", new float[] { 1, 2, 3, 0.5f, 0.1f }, comm.getIKCurrent(), 1e-6f);

            // A lookat with both X and Z out of range prints an error for each, X first.
            assertTrue(printed(() -> comm.sendLookat(new float[] { 500, 0, 10 })).contains("Error: Value of X of target out of range\nError: Value of Z of target out of range"));
            assertTrue(printed(() -> comm.sendIK(new float[] { 1, 9, 3, 0.5f, 0.1f })).contains("Error: Value of Y of ik out of range"));
            assertTrue(printed(() -> comm.sendPose(new float[] { 0, 0, 2, 0 })).contains("Error: Value of Z of pose out of range"));
            comm.sendIK(new float[] { 2, 2, 3, 0.5f, 0.1f });
            tickUntil("the smoothed IK", () -> comm.getIKCurrent()[0] != 1);
            // The second IK asked for x = 2 after 1, but x went only to 1.0004, a step of 0.0004
            // out of 1.
            assertEquals("a later command is smoothed", 1.0004f, comm.getIKCurrent()[0], 1e-5);
            // The refused lookat and pose changed nothing; the earlier 10 and -0.5 remain.
            assertEquals("refused values were not sent", 10, comm.getLookatTargetCurrent()[0], 0);
            assertEquals(-0.5f, comm.getPoseTargetCurrent()[2], 0);
            // With the IK filters set to 1 and 1, x reaches below 0.01 on its way to -2.
            comm.setIKfilters(1, 1);
            assertArrayEquals(new Float[] { 1f, 1f }, comm.getIKfilters());
            comm.sendIK(new float[] { -2, 2, 3, 0.5f, 0.1f });
            tickUntil("the faster IK", () -> comm.getIKCurrent()[0] < 0.01f);

            assertFalse(comm.isActivated(Constants.CAMERA_CTRL.QUERY));
            click("CAMERA_CTRL");
            app.update();
            assertTrue(comm.isActivated(Constants.CAMERA_CTRL.QUERY));
            comm.sendOnOffControl(Constants.AUDIO_CTRL.ON);
            comm.sendOnOffControl(Constants.AUDIO_CTRL.OFF);
            // Audio is turned on and then off. After 200 ms and an update, only the camera control
            // is reported active.
            Thread.sleep(200);
            app.update();
            assertTrue("the robot reports its controls", comm.isActivated(Constants.CAMERA_CTRL.QUERY) && !comm.isActivated(Constants.AUDIO_CTRL.QUERY));

            click("ping");
            tickUntil("the ping's reply", () -> !app.replies.isEmpty());
            assertTrue(app.replies.get(0), app.replies.get(0).startsWith("Received: 1 with a delay of: "));

            File wav = File.createTempFile("sound", ".wav");
            // 800 bytes of values 0 to 49 make 400 mono 16-bit frames at 8000 Hz.
            byte[] sound = new byte[800];
            for (int i = 0; i < sound.length; i++)
                sound[i] = (byte) (i % 50);
            AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(sound), new AudioFormat(8000, 16, 1, true, false), sound.length / 2),
                    AudioFileFormat.Type.WAVE, wav);
            JTextField file = (JTextField) Inflator.getWidgetRep("wav file", DragonBotTeleopStandalone.W);
            // Typing the path and firing the field's action makes it the file the send uses once
            // the app has updated.
            file.getDocument().insertString(0, wav.getPath(), null);
            file.postActionEvent();
            app.update();
            click("send audio");
            tickUntil("the audio to come back", () -> comm.getAudioDataRecieved().getLength() == 800);
            // The returned data is compared only up to the 800 bytes getLength reports.
            assertArrayEquals(sound, Arrays.copyOf(comm.getAudioDataRecieved().getData(), 800));

            tickUntil("a camera frame", () -> comm.getCameraDataReceived() != null);
            FrameBuffer frame = comm.getCameraDataReceived();
            String top = "", bottom = "";
            // Across the top row and row 159 of the 240-wide frame, each pixel becomes a letter.
            // Any other colour gives "?", which fails the patterns. The patterns ask for one
            // unbroken bar in each row.
            for (int x = 0; x < 240; x++)
            {
                int t = frame.data[x], b = frame.data[159 * 240 + x];
                top += (t >> 16 & 0xFF) > 200 && (t & 0xFF) < 60 ? "r" : (t & 0xFF) > 200 && (t >> 16 & 0xFF) < 60 ? "b" : "?";
                bottom += (b & 0xFF) != (b >> 16 & 0xFF) ? "?" : (b & 0xFF) > 200 ? "w" : "k";
            }
            assertTrue("a red bar on blue above: " + top, top.matches("b*r+b*"));
            assertTrue("a white bar on black below: " + bottom, bottom.matches("k*w+k*"));
            app.update();
            // After an update, the app's camera viewer has uploaded a frame whose first pixel is
            // not 0.
            assertNotEquals(0, ((IntBuffer) ImageViewTest.uploaded(app.camera.getViewer())).get(0));
        }
        finally
        {
            robot.destroy();
        }
    }
}
