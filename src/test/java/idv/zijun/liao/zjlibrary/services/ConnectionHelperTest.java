/*
 * Runs ConnectionHelper's four get and post forms against a JDK HttpServer on a free loopback
 * port. The server keeps each request body, answers /fail with status 500 and delays /slow by 300
 * ms. It always replies with a UTF-8 byte order mark followed by hi. Each call is completed by
 * idling the main looper until the Result subclass holds a response or an error.
 */
package idv.zijun.liao.zjlibrary.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import idv.zijun.liao.zjlibrary.Loopers;
import idv.zijun.liao.zjlibrary.ZJLib;
import idv.zijun.liao.zjlibrary.secrets.License;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {
    private HttpServer server;
    private String base;
    private volatile String body;

    /** The four call forms: get, get with (timeout, retry), post, post with (timeout, retry). */
    private interface Call {
        void run(ConnectionHelper helper, String url, ConnectionActions actions);
    }

    /**
     * The extended forms pass 2 as the timeout and 0 as the retry count.
     */
    private static final Call[] CALLS = {
            (h, u, a) -> h.get(u, a),
            (h, u, a) -> h.get(u, a, 2, 0),
            (h, u, a) -> h.post(u, a),
            (h, u, a) -> h.post(u, a, 2, 0),
    };

    private static class Result extends ConnectionActions {
        volatile String response;
        volatile String error;
        final Map<String, String> params;

        Result(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public void onResponse(String response) {
            this.response = response;
        }

        @Override
        public void onError(String message) {
            error = message;
        }

        @Override
        protected Map<String, String> setParams() {
            return params;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Gives the library this test's application before any helper is created.
        ZJLib.install(RuntimeEnvironment.getApplication(), new License.LicenseBuilder().build());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            if (exchange.getRequestURI().getPath().equals("/slow"))
                sleep(300);
            // EF BB BF is the UTF-8 byte order mark, and every form must strip it so that the
            // response reads exactly hi.
            byte[] reply = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i'};
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.sendResponseHeaders(fail ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Result call(Call call, String url, Map<String, String> params) throws InterruptedException {
        Result result = new Result(params);
        // Resetting body keeps an assertion from seeing the previous request's body.
        body = null;
        call.run(new ConnectionHelper(), url, result);
        // Either callback ends the wait. A Result with neither set means idleUntil reached its
        // limit.
        Loopers.idleUntil(() -> result.response != null || result.error != null);
        return result;
    }

    @Test
    public void everyFormDeliversTheResponseWithoutBom() throws Exception {
        for (Call c : CALLS) {
            Result result = call(c, base + "/ok", null);
            assertEquals("hi", result.response);
            assertNull(result.error);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void timeoutsAreSecondsAndAllCallsShareOneQueue() throws Exception {
        // Both timed forms must wait out the 300 ms /slow reply without an error, so a timeout of
        // 2 is taken as seconds, not milliseconds.
        for (Call c : new Call[]{CALLS[1], CALLS[3]}) {
            Result result = call(c, base + "/slow", null);
            assertNull(result.error);
            assertEquals("hi", result.response);
        }
        for (Call c : CALLS)
            call(c, base + "/ok", null);
        // Queues of earlier tests stop when this test's context takes over; their threads end.
        for (int i = 0; i < 100 && networkThreads() > 4; i++)
            sleep(10);
        // Volley starts four network dispatcher threads per request queue by default. Exactly four
        // alive after every form has run means that all calls share one queue.
        assertEquals(4, networkThreads());
    }

    @Test
    public void postSendsParamsAsFormBody() throws Exception {
        call(CALLS[2], base + "/ok", Collections.singletonMap("name", "a b"));
        // Form encoding turns the space into + and ends each pair with &, the last one included.
        // Null params send an empty body.
        assertEquals("name=a+b&", body);
        call(CALLS[3], base + "/ok", Collections.singletonMap("k", "v"));
        assertEquals("k=v&", body);
        call(CALLS[2], base + "/ok", null);
        assertEquals("", body);
    }

    @Test
    public void errorStatusAndRefusedPortReachOnError() throws Exception {
        int closed;
        // Binding a server socket and then closing it gives a port on which connections are
        // refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        for (Call c : CALLS) {
            // A 500 status and a refused connection both reach onError, and the refused call never
            // reaches onResponse.
            assertNotNull(call(c, base + "/fail", null).error);
            Result refused = call(c, "http://127.0.0.1:" + closed + "/", null);
            assertNotNull(refused.error);
            assertNull(refused.response);
        }
    }
}
