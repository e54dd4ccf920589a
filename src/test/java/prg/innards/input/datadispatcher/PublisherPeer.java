package prg.innards.input.datadispatcher;

import prg.innards.network.ircp.IRCPUDPManager;

/**
 * Module args[0] in its own process: every 50 ms for 15 seconds, publishes Greeting(i) to the
 * network by multicast and Greeting(1000 + i) to module args[1].
 */
public class PublisherPeer
{
    /** Test data, a nested class as a caller's may be. */
    public static class Greeting extends Data
    {
        public final int n;

        public Greeting(int n)
        {
            super("greeting");
            this.n = n;
        }
    }

    public static void main(String[] args) throws Exception
    {
        IRCPUDPManager m = IRCPUDPManager.createWithSuggestedID(Byte.parseByte(args[0]), (byte) 0);
        // Immediate publishing sends data without any launcher updates.
        DataDispatcher.getDataDispatcher().shouldPublishImmediately(true);
        DataProvider<Greeting> p = new DataProvider<Greeting>("greeter") {};
        DataDispatcher.getDataDispatcher().registerDataProvider(p, Greeting.class);
        // 300 rounds of 50 ms is 15 s.
        for (int i = 0; i < 300; i++, Thread.sleep(50))
        {
            m.update();
            p.publishDataToNetwork(new Greeting(i));
            // The offset of 1000 lets the receiver tell targeted greetings from multicast ones.
            p.publishDataToNetwork(new Greeting(1000 + i), Byte.parseByte(args[1]));
        }
        // The exit ends the process even if other threads are still running.
        System.exit(0);
    }
}
