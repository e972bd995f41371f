/*
 * Runs a SocketActivity subclass against a live loopback Peer, with SocketService bound through
 * Robolectric's shadow application. Client records each callback as a string in a thread-safe
 * list. The helpers wait on the looper until an event or some peer text appears, then assert it.
 * Replies from the peer end with '&', and a command output with true waits for one reply, which
 * arrives as an "in" event. The tests cover plain writes, reply timeouts, the heartbeat, output
 * with no connection, queued replies, a peer that leaves, and a fragment forwarding output.
 */
package idv.zijun.liao.zjlibrary.sockets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import idv.zijun.liao.zjlibrary.Loopers;
import idv.zijun.liao.zjlibrary.sockets.commands.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocketActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SocketService service;
    private Peer peer;

    /** The caller's activity, recording what the service reports. */
    public static class Client extends SocketActivity {
        /**
         * CopyOnWriteArrayList because callbacks may come from threads other than the one polling
         * the list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onConnectSuccess() {
            events.add("connected");
        }

        @Override
        public void onStreamInputted(String payload) {
            events.add("in " + payload);
        }

        @Override
        public void onStreamSoTimeout(Command command) {
            events.add("timeout " + command.getPayload());
        }

        @Override
        public void onStreamInterrupt() {
            events.add("interrupt");
        }

        @Override
        public void onSocketException(Exception e) {
            events.add("exception");
        }
    }

    @Before
    public void setUp() throws Exception {
        // The host's part: binding SocketService reaches this service.
        service = Robolectric.setupService(SocketService.class);
        // Without this mapping, the activity's bindService would not reach the service created
        // here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SocketService.class), service.onBind(null));
        peer = new Peer();
    }

    @After
    public void tearDown() throws Exception {
        // Each test gets a new service and peer, and both are torn down here.
        service.onDestroy();
        peer.close();
    }

    private ActivityController<Client> connect(int port) throws InterruptedException {
        ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
        Client client = controller.get();
        client.connect("127.0.0.1", port);
        // Waits for the first event of any kind, so a failed connect that reports exception also
        // ends the wait.
        Loopers.idleUntil(() -> !client.events.isEmpty());
        return controller;
    }

    private void await(Client client, String event) throws InterruptedException {
        Loopers.idleUntil(() -> client.events.contains(event));
        // If the wait ends without the event, this fails and prints the events that were seen.
        assertTrue(client.events + " lacks " + event, client.events.contains(event));
    }

    /** Waits for the connect, then lets the first read, which has no command, take a greeting. */
    private Client greeted(Client client) throws Exception {
        await(client, "connected");
        // The expected event keeps the terminating '&'.
        peer.send("hi&");
        await(client, "in hi&");
        return client;
    }

    private void awaitPeer(String text) throws InterruptedException {
        Loopers.idleUntil(() -> peer.received.indexOf(text) >= 0);
        assertTrue(peer.received + " lacks " + text, peer.received.indexOf(text) >= 0);
    }

    @Test
    public void outputsRepliesTimeoutHeartbeatAndUnbind() throws Exception {
        ActivityController<Client> controller = connect(peer.port());
        Client client = greeted(controller.get());

        Command ask = new CommandTest.Builder(1).setParams("q", "x").build();
        // Writes the command and waits for one reply, so the peer's "ok&" is expected as an "in"
        // event.
        client.output(ask, true);
        awaitPeer(ask.getPayload());
        peer.send("ok&");
        await(client, "in ok&");

        // Without the flag these writes expect no reply, so the peer sends nothing back.
        client.output(new CommandTest.Builder(2).build());
        client.output("text");
        awaitPeer("2:");
        awaitPeer("text");

        // No reply: the read gives up after 3540 ms. By then the 3 s heartbeat has been sent.
        Command silent = new CommandTest.Builder(3).build();
        long start = System.currentTimeMillis();
        client.output(silent, true);
        await(client, "timeout 3:");
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // None of the payloads written so far contain '&', so a '&' at the peer can only come from
        // the heartbeat.
        awaitPeer("&");

        controller.destroy();
        // Destroying the activity is expected to unbind its single service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void outputUnboundOrUnconnectedInterruptsAndALaterConnectReads() throws Exception {
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        // Before any connection, an output that waits for a reply is expected to report interrupt
        // rather than throw.
        client.output(new CommandTest.Builder(6).build(), true);
        await(client, "interrupt");
        // Connecting to a port with no listener gives exception, and an output after that failure
        // gives a second interrupt.
        client.connect("127.0.0.1", Peer.closedPort());
        await(client, "exception");
        assertEquals(List.of("interrupt", "exception"), client.events);
        client.output("x");
        Loopers.idleUntil(() -> client.events.size() > 2);
        assertEquals(List.of("interrupt", "exception", "interrupt"), client.events);

        // The same activity is expected to connect and read normally after those failures.
        client.connect("127.0.0.1", peer.port());
        greeted(client);
    }

    @Test
    public void queuedReadsTakeWholeRepliesInOrder() throws Exception {
        Client client = greeted(connect(peer.port()).get());
        StringBuilder replies = new StringBuilder();
        List<String> expected = new ArrayList<>(client.events);
        // Twenty commands, 10 to 29, each wait for a reply, and the peer answers them all in a
        // single write.
        for (int i = 10; i < 30; i++) {
            client.output(new CommandTest.Builder(i).build(), true);
            replies.append("reply ").append(i).append(" abcdefghijklmnopqrstuvwxyz&");
            expected.add("in reply " + i + " abcdefghijklmnopqrstuvwxyz&");
        }
        // Waiting for the last command means every reply wait is already queued when the replies
        // arrive.
        awaitPeer("29:");
        peer.send(replies.toString());
        Loopers.idleUntil(() -> client.events.size() >= expected.size());
        // Each '&'-ended reply must come out whole and in command order, however the bytes were
        // split on reading.
        assertEquals(expected, client.events);
    }

    @Test
    public void writesAfterThePeerLeftInterruptOnce() throws Exception {
        Client client = connect(peer.port()).get();
        await(client, "connected");
        peer.close();
        // A write after the peer closes can still succeed at first, so writing goes on, at most 50
        // times with 20 ms pauses, until the first interrupt.
        for (int i = 0; i < 50 && !client.events.contains("interrupt"); i++) {
            client.output("x");
            Thread.sleep(20);
        }
        // One more write after the interrupt must not report a second one.
        client.output("y");
        Thread.sleep(50);

        assertEquals(1, client.events.stream().filter("interrupt"::equals).count());
    }

    @Test
    public void fragmentHandsOutputToItsActivity() throws Exception {
        Client client = greeted(connect(peer.port()).get());
        SocketFragment fragment = new SocketFragment();
        // commitNow attaches the fragment at once, so its output can be called right away.
        client.getSupportFragmentManager().beginTransaction().add(fragment, "socket").commitNow();

        fragment.output("frag");
        fragment.output(new CommandTest.Builder(4).build());
        awaitPeer("frag");
        awaitPeer("4:");
        // A fragment output with true is expected to wait for "done&" just as the activity's own
        // output does.
        fragment.output(new CommandTest.Builder(5).build(), true);
        awaitPeer("5:");
        peer.send("done&");
        await(client, "in done&");
    }
}
