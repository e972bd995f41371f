/*
 * Provides a loopback TCP endpoint for the socket tests. The constructor binds a free port and
 * starts one daemon thread that accepts a single connection and appends every byte it reads to
 * received. Tests connect the code under test to port(), poll received, reply with send and end
 * both sockets with close.
 */
package idv.zijun.liao.zjlibrary.sockets;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A TCP peer on 127.0.0.1 that keeps all it receives and sends what the test tells it to. */
final class Peer implements Closeable {
    final ServerSocket server;
    /**
     * StringBuffer is synchronized, which matters because the reader thread appends to it while
     * test threads read it.
     */
    final StringBuffer received = new StringBuffer();
    /**
     * Volatile because the accept thread sets it and test threads read it; send needs it set, so
     * tests call it only after the connect event.
     */
    private volatile Socket socket;

    Peer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 1 matches the single
        // accepted connection.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                socket = server.accept();
                InputStream in = socket.getInputStream();
                // Each byte becomes one char, which matches the ASCII text the tests exchange; the
                // loop ends at end of stream or, through the exception, when close shuts the
                // sockets.
                for (int b = in.read(); b != -1; b = in.read())
                    received.append((char) b);
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a thread still blocked in accept or read does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void send(String text) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** A port on which nothing listens. */
    static int closedPort() throws IOException {
        // The port is free once the try block closes the socket, so a later connect to it is
        // refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (socket != null)
            socket.close();
    }
}
