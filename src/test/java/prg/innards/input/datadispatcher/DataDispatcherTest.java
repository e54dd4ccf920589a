/*
 * Tests DataDispatcher, a single process-wide instance that every test shares, so each test that
 * turns on immediate publishing turns it off again at its end. Published data are queued and
 * handed to handlers on update unless immediate publishing is on. Handlers subscribe either by
 * data class or by provider name and class. The network test runs a PublisherPeer in another
 * process and links the two processes through IRCP over UDP.
 */
package prg.innards.input.datadispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import prg.JavaProcess;
import prg.innards.appcore.Launcher;
import prg.innards.input.datadispatcher.PublisherPeer.Greeting;
import prg.innards.network.ircp.IRCPUDPManager;

public class DataDispatcherTest
{
    static class Other extends Data
    {
        Other() { super("other"); }
    }

    static class Recorder implements DataHandler<Data>
    {
        final List<String> got = new ArrayList<String>();

        public void handleData(Data data, DataProvider provider)
        {
            // Greetings are logged by their number and other data by name, each prefixed with the
            // provider's name.
            got.add(provider.getName() + ":" + (data instanceof Greeting ? ((Greeting) data).n : data.getName()));
        }
    }

    @Test
    public void deliversByClassAndByProviderName()
    {
        DataDispatcher d = DataDispatcher.getDataDispatcher();
        DataProvider<Greeting> a = new DataProvider<Greeting>("a") {}, b = new DataProvider<Greeting>("b") {};
        d.registerDataProvider(a, Greeting.class);
        d.registerDataProvider(b, Greeting.class);
        Recorder all = new Recorder(), onlyB = new Recorder();
        d.subscribeDataHandler(all, Greeting.class);
        d.subscribeDataHandler(onlyB, "b", Greeting.class);
        // all is subscribed both by class and by provider b, yet b's greeting is expected to reach
        // it once, with a handle count of 2.
        d.subscribeDataHandler(all, "b", Greeting.class);

        a.publishData(new Greeting(1));
        b.publishData(new Greeting(2));
        assertTrue("queued until the next update", all.got.isEmpty());
        d.update();
        d.update();
        assertEquals("[a:1, b:2]", all.got.toString());
        assertEquals("[b:2]", onlyB.got.toString());
        assertEquals(2, d.getHandleCounter(all));
        assertEquals(2, a.getPublishCount() + b.getPublishCount());

        d.shouldPublishImmediately(true);
        // With immediate publishing on, each publish is delivered at once, and all still gets b:3
        // through its subscription by provider name.
        d.removeDataHandler(all, Greeting.class);
        b.publishData(new Greeting(3));
        assertEquals("[a:1, b:2, b:3]", all.got.toString());
        d.removeDataHandler(onlyB);
        d.removeDataHandler(all, "b", Greeting.class);
        // No subscription to b remains, so greeting 4 reaches no handler.
        b.publishData(new Greeting(4));
        assertEquals(3, all.got.size());
        assertEquals("[b:2, b:3]", onlyB.got.toString());
        d.shouldPublishImmediately(false);
    }

    @Test
    public void skipsWhatItSaysItSkips()
    {
        DataDispatcher d = DataDispatcher.getDataDispatcher();
        d.shouldPublishImmediately(true);
        Recorder r = new Recorder();
        d.subscribeDataHandler(r, Other.class);
        d.subscribeDataHandler(r, "mixed", Greeting.class);

        DataProvider mixed = new DataProvider("mixed") {};
        d.registerDataProvider(mixed, Greeting.class);
        // A provider keeps the first type it was registered with, so the second registration
        // leaves no entry for Other.
        d.registerDataProvider(mixed, Other.class);
        assertEquals("a second type is refused", null, d.provider_by_type.get(Other.class));
        mixed.publishData(new Other());
        assertEquals("data not of the provider's type is not delivered", 0, mixed.getPublishCount());

        DataProvider notData = new DataProvider("not data") {};
        // String does not extend Data, so registering for it leaves no entry.
        d.registerDataProvider(notData, String.class);
        assertEquals(null, d.provider_by_type.get(String.class));
        DataProvider<Greeting> g = new DataProvider<Greeting>("g") {};
        d.registerDataProvider(g, Greeting.class);
        d.subscribeDataHandler(r, Greeting.class);
        // This removes the class subscription made just before it. r is also subscribed to Other,
        // but the Other published above was not delivered, so r stays empty.
        d.removeDataHandler(r, Greeting.class);
        g.publishData(new Greeting(5));
        assertTrue(r.got.isEmpty());
        d.shouldPublishImmediately(false);
    }

    @Test
    public void bridgesTheNetworkBetweenProcesses() throws Exception
    {
        // This process is module 3 and the peer is module 5, which sends its targeted greetings to
        // module 3.
        IRCPUDPManager m = IRCPUDPManager.createWithSuggestedID((byte) 3, (byte) 0);
        Process peer = JavaProcess.start(PublisherPeer.class, "5", "3");
        DataDispatcher d = DataDispatcher.getDataDispatcher();
        d.acceptDataFromNetwork(true, true);
        DataProvider<Greeting> local = new DataProvider<Greeting>("local") {};
        d.registerDataProvider(local, Greeting.class);
        Recorder r = new Recorder();
        d.subscribeDataHandler(r, "greeter", Greeting.class);
        boolean multicast = false, targeted = false;
        // For up to 15 seconds, every 20 ms, the loop pumps the network, publishes a local
        // greeting and ticks the launcher, stopping once both kinds of greeting have arrived.
        // Numbers of one to three digits come by multicast, and four-digit numbers starting with 1
        // are the targeted 1000 + i.
        for (long end = System.currentTimeMillis() + 15000; !(multicast && targeted) && System.currentTimeMillis() < end; Thread.sleep(20))
        {
            m.update();
            local.publishDataToNetwork(new Greeting(-1));
            Launcher.getLauncher().update();
            multicast |= r.got.stream().anyMatch(s -> s.matches("greeter:\\d{1,3}"));
            targeted |= r.got.stream().anyMatch(s -> s.matches("greeter:1\\d{3}"));
        }
        peer.destroy();
        assertTrue(r.got.toString(), multicast && targeted);
        DataProvider networked = d.provider_list_by_name.get("greeter").values().iterator().next();
        assertTrue(networked.isNetworked());
        assertEquals(5, networked.getNetworkModuleID());
        // local's greeting also goes out to the network, but only one provider named local exists,
        // so its own packets are not registered again.
        assertTrue("its own packets come back and are dropped", d.provider_list_by_name.get("local").size() == 1);
    }
}
