/*
 * Runs a SocketClientActivity subclass against a loopback Peer, with SocketClientService bound
 * through the shadow application. Bytes the activity sends are expected to reach the peer
 * unchanged, while the peer's newline-ended Base64 lines are expected to arrive decoded through
 * onMessageArrived. Two tests read private fields of the service by reflection, the heartbeat
 * executor and the read buffer, so renaming those fields breaks them.
 */
package idv.zijun.liao.zjlibrary.sockets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import idv.zijun.liao.zjlibrary.Loopers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocketClientActivityTest {

    public static class Client extends SocketClientActivity {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Volatile because it is set from the service's side and polled by the test thread.
         */
        volatile byte[] message;

        @Override
        public void onConnectSuccess() {
            events.add("connected");
        }

        @Override
        public void onMessageArrived(byte[] response) {
            message = response;
        }

        @Override
        public void onSocketException(Exception e) {
            events.add("exception");
        }
    }

    private SocketClientService service;

    @Before
    public void setUp() {
        // The host's part: binding SocketClientService reaches this service.
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(SocketClientService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SocketClientService.class), service.onBind(null));
    }

    @Test
    public void sendsRawBytesAndReceivesBase64Lines() throws Exception {
        try (Peer peer = new Peer()) {
            ActivityController<Client> controller = Robolectric.buildActivity(Client.class).setup();
            Client client = controller.get();
            // Sent before any connection; the later check that the peer received exactly "raw"
            // shows these bytes are expected to be dropped rather than queued, and no exception
            // event is expected.
            client.send("early".getBytes(StandardCharsets.US_ASCII));
            client.connect("127.0.0.1", peer.port());
            Loopers.idleUntil(() -> client.events.contains("connected"));
            assertEquals(List.of("connected"), client.events);

            client.send(new byte[]{'r', 'a', 'w'});
            Loopers.idleUntil(() -> peer.received.length() >= 3);
            // One Base64 line ended by a newline; the assertion below names the decoded bytes
            // expected.
            peer.send("aGVsbG8=\n");
            Loopers.idleUntil(() -> client.message != null);

            assertEquals("raw", peer.received.toString());
            assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), client.message);
            controller.destroy();
            service.onDestroy();
            // The pause gives teardown time to report anything, yet the list must still hold only
            // connected, so closing is not reported as an exception.
            Thread.sleep(50);
            assertEquals(List.of("connected"), client.events);
        }
    }

    @Test
    public void aSilentPeerReachesOnSocketExceptionAndDestroyStopsTheHeartbeat() throws Exception {
        try (Peer peer = new Peer()) {
            Client client = Robolectric.buildActivity(Client.class).setup().get();
            client.connect("127.0.0.1", peer.port());
            // The read gives up after 3540 ms without a byte.
            Loopers.idleUntil(() -> client.events.contains("exception"));
            // The peer accepts but never writes, so the read timeout is the only source of the
            // exception after connected.
            assertEquals(List.of("connected", "exception"), client.events);

            service.onDestroy();
            Field heartBeat = SocketClientService.class.getDeclaredField("heartBeatExecutor");
            heartBeat.setAccessible(true);
            // After onDestroy the heartbeat executor must be shut down.
            assertTrue(((ExecutorService) heartBeat.get(service)).isShutdown());
        }
    }

    @Test
    public void readingEndsWhenThePeerCloses() throws Exception {
        // Not in try-with-resources, because the test closes the peer itself partway through.
        Peer peer = new Peer();
        Client client = Robolectric.buildActivity(Client.class).setup().get();
        client.connect("127.0.0.1", peer.port());
        Loopers.idleUntil(() -> client.events.contains("connected"));
        client.send(new byte[]{'a'});
        Loopers.idleUntil(() -> peer.received.length() > 0);
        peer.close();
        // The pause lets the service's reader see the closed stream before the buffer is checked.
        Thread.sleep(100);

        Field buffer = SocketClientService.class.getDeclaredField("buffer");
        buffer.setAccessible(true);
        // Once the peer has closed, the service's buffer is expected to hold nothing.
        assertEquals(0, ((StringBuilder) buffer.get(service)).length());
        service.onDestroy();
    }
}
