package idv.zijun.liao.zjlibrary.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import idv.zijun.liao.zjlibrary.Loopers;
import idv.zijun.liao.zjlibrary.ZJLib;
import idv.zijun.liao.zjlibrary.secrets.License;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IpScannerTest {
    private ServerSocket peer;
    private volatile String reply;

    private static class Scanner extends IpScanner {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onResult(String ip, String data) {
            events.add(ip + " " + data);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZJLib.install(app, new License.LicenseBuilder().build());
        // The device's Wi-Fi address is loopback, so a scan stays on this machine.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        peer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!peer.isClosed()) {
                // Each accepted socket gets the whole reply and is then closed, so the reader sees
                // end of stream after it. Any exception ends only that round. When tearDown closes
                // the peer, accept throws and the loop exits.
                try (Socket s = peer.accept(); OutputStream out = s.getOutputStream()) {
                    out.write(reply.getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    @After
    public void tearDown() throws Exception {
        peer.close();
    }

    private List<String> scan() throws InterruptedException {
        Scanner scanner = new Scanner();
        scanner.scan(peer.getLocalPort());
        Loopers.idleUntil(() -> scanner.events.contains("finish"));
        return scanner.events;
    }

    @Test
    public void scanReportsTheAnsweringHostOnce() throws Exception {
        // The data reported runs up to and including the first &, and the one answering host
        // appears once between start and finish.
        reply = "hello&rest";
        List<String> events = scan();

        assertEquals("start", events.get(0));
        assertEquals(List.of("start", "127.0.0.1 hello&", "finish"), events);
    }

    @Test
    public void peerClosingBeforeTerminatorGivesNoResult() throws Exception {
        // With no & before the peer closes, the probe reports nothing, though start and finish are
        // still recorded.
        reply = "hello";

        assertEquals(List.of("start", "finish"), scan());
    }

    @Test
    public void connectToReadsOneHostOrGivesNull() throws Exception {
        reply = "pong&";
        Scanner scanner = new Scanner();

        // connectTo returns the reply up to the terminator, or null when the port refuses. It
        // triggers no scan callbacks.
        assertEquals("pong&", scanner.connectTo("127.0.0.1", peer.getLocalPort()));
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        assertNull(scanner.connectTo("127.0.0.1", closed));
        assertTrue(scanner.events.isEmpty());
    }

    /** A host that accepts and stays silent: each probe's read times out and closes its end. */
    @Test
    public void scanAndConnectToCloseASilentHost() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            int port = silent.getLocalPort();
            Scanner scanner = new Scanner();
            // connectTo runs on its own thread so that this thread is free to accept its
            // connection.
            Runnable[] probes = {() -> scanner.scan(port), () -> new Thread(() -> scanner.connectTo("127.0.0.1", port)).start()};
            for (Runnable probe : probes) {
                probe.run();
                try (Socket s = silent.accept()) {
                    // The 2000 ms limit bounds the wait. -1 shows that the probe closed its end,
                    // whereas a probe that holds on makes read throw SocketTimeoutException and
                    // fails the test.
                    s.setSoTimeout(2000);
                    assertEquals(-1, s.getInputStream().read());
                }
            }
        }
    }
}
