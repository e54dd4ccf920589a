/*
 * Stand-in for the DragonBot robot, a device that is not here: it joins IRCP on this machine as
 * the robot's module (127), keeps the last expression, motion, viseme, lookat, IK, pose and on/off
 * controls it is sent, and each tick sends them back to the teleoperator (module 123) in its status
 * packet, with a camera picture: a bar moving across it, its top half in colour (YUV 4:2:0 lines)
 * and its bottom half in grey. It answers each network ping with its id and sends back the audio it
 * is sent. Start it with the launcher: Launcher dragonbot.robot.DragonBotStandIn
 */
package dragonbot.robot;

import java.nio.ByteBuffer;

import prg.content.dragonbot.core.DragonBotCommon;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;

public class DragonBotStandIn implements iLaunchable, iUpdateable
{
    static final byte ROBOT = 127, TELEOP = 123, TYPE = 49;
    static final int WIDTH = 240, HEIGHT = 160, LINES_A_PACKET = 8;

    String motion = "", expression = "", viseme = "";
    float[] lookat = new float[3], ik = new float[5], pose = new float[4];
    int[] controls = new int[8];
    IRCPUDPManager manager;
    IRCPSender teleop;
    int ticks;
    long started = System.currentTimeMillis();

    abstract class Handler extends SafePacketHandler
    {
        Handler(int subtype) { super("robot " + subtype, null, TYPE, (byte) subtype); }
    }

    static void read(ByteBuffer bb, float[] into)
    {
        for (int i = 0; i < into.length; i++)
            into[i] = bb.getFloat();
    }

    public void launch()
    {
        manager = IRCPUDPManager.createWithSuggestedID(ROBOT, ROBOT);
        teleop = IRCPUDPManager.getSenderForID(TELEOP);
        IRCPUDPManager.addPacketHandler(new Handler(12) { public void safeHandle(ByteBuffer bb, int length) { expression = IRCPUDPUtils.readString(bb); } });
        IRCPUDPManager.addPacketHandler(new Handler(13) { public void safeHandle(ByteBuffer bb, int length) { motion = IRCPUDPUtils.readString(bb); } });
        IRCPUDPManager.addPacketHandler(new Handler(33) { public void safeHandle(ByteBuffer bb, int length) { bb.getInt(); viseme = DragonBotCommon.visemeMapping.get(bb.getInt()); } });
        IRCPUDPManager.addPacketHandler(new Handler(48) { public void safeHandle(ByteBuffer bb, int length) { read(bb, lookat); } });
        IRCPUDPManager.addPacketHandler(new Handler(53) { public void safeHandle(ByteBuffer bb, int length) { read(bb, ik); } });
        IRCPUDPManager.addPacketHandler(new Handler(10) { public void safeHandle(ByteBuffer bb, int length) { read(bb, pose); } });
        IRCPUDPManager.addPacketHandler(new Handler(52)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                for (int i = 0; i < controls.length; i++)
                {
                    int state = bb.getInt();
                    if (state >= 0)
                        controls[i] = state;
                }
            }
        });
        IRCPUDPManager.addPacketHandler(new Handler(51)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                teleop.startSubPacket(TYPE, (byte) 51);
                teleop.write(bb.getInt());
                teleop.finishSubPacket();
                teleop.finishPacketAndSend();
            }
        });
        IRCPUDPManager.addPacketHandler(new Handler(4)
        {
            public void safeHandle(ByteBuffer bb, int length)
            {
                bb.getInt();
                bb.getInt();
                byte[] sound = new byte[length - 8];
                bb.get(sound);
                teleop.startSubPacket(TYPE, (byte) 4);
                teleop.write(sound, 0, sound.length);
                teleop.finishSubPacket();
                teleop.finishPacketAndSend();
            }
        });
        Launcher.getLauncher().registerUpdateable(this);
        System.out.println("DragonBot stand-in is module " + ROBOT);
    }

    public void update()
    {
        manager.update();
        ticks++;
        teleop.startSubPacket(TYPE, (byte) 50);
        teleop.write(motion);
        teleop.write(expression);
        teleop.write(viseme);
        for (float[] values : new float[][] { lookat, ik, pose })
            for (float f : values)
                teleop.write(f);
        teleop.write(ticks * 1000f / Math.max(1, System.currentTimeMillis() - started));
        teleop.write(Float.NaN);
        for (int c : controls)
            teleop.write(c);
        teleop.finishSubPacket();
        teleop.finishPacketAndSend();
        sendPicture();
    }

    /**
     * The picture: a red bar on blue, moving right, above; the same in grey below.
     */
    void sendPicture()
    {
        int bar = ticks * 4 % WIDTH;
        for (int first = 0; first < HEIGHT; first += LINES_A_PACKET)
        {
            boolean colour = first < HEIGHT / 2;
            teleop.startSubPacket(TYPE, (byte) 3);
            teleop.write(first);
            teleop.getWriteBuffer().putShort((short) (colour ? 1 : 0)).putShort((short) WIDTH);
            byte[] y = new byte[WIDTH], vu = new byte[WIDTH];
            for (int x = 0; x < WIDTH; x++)
            {
                boolean onBar = x >= bar && x < bar + 20;
                y[x] = (byte) (colour ? (onBar ? 81 : 41) : (onBar ? 235 : 40));
                vu[x] = (byte) (x % 2 == 0 ? (onBar ? 240 : 110) : (onBar ? 90 : 240));
            }
            for (int line = 0; line < LINES_A_PACKET; line++)
                teleop.write(y, 0, WIDTH);
            for (int line = 0; colour && line < LINES_A_PACKET / 2; line++)
                teleop.write(vu, 0, WIDTH);
            teleop.finishSubPacket();
            teleop.finishPacketAndSend();
        }
    }
}
