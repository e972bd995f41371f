/*
 * Finds hosts that answer on a given TCP port among addresses sharing the first three parts of
 * this device's IPv4 address. scan starts one probe per address on a cached thread pool; each
 * probe connects, reads text up to and including '&', and reports it through onResult. A Handler
 * on the calling thread polls each second until the pool has finished, then calls onFinish.
 * connectTo does the same exchange with one host and returns the text.
 */
package idv.zijun.liao.zjlibrary.services;

import android.os.Handler;

import idv.zijun.liao.zjlibrary.Utility;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class IpScanner {

    protected IpScanner() {

    }

    public void scan(int port) {
        String currentIpAddress = Utility.getInstance().getNetworks().getIPv4();
        // Keeps everything up to and including the last dot, so a.b.c.d becomes a.b.c. followed by
        // each number.
        String ipAddress = currentIpAddress.substring(0, currentIpAddress.lastIndexOf(".") + 1);
        // A cached pool starts a thread for each task that finds no idle one, so up to 255 probes
        // can run at once.
        ExecutorService executorService = Executors.newCachedThreadPool();

        // onStart runs on the caller's thread before any probe is submitted.
        onStart();

        // Last parts 1 to 255 are tried, this device's own address included.
        for (int i = 1; i < 256; i++) {
            String ip = ipAddress + i;

            submitProbe(executorService, ip, port);
        }

        // shutdown lets submitted probes finish but accepts no new ones; isTerminated turns true
        // once all have ended.
        executorService.shutdown();

        scheduleCheck(executorService);
    }

    private void scheduleCheck(ExecutorService service) {
        // new Handler() binds to the calling thread's Looper, so scan must run on a thread that
        // has one, and onFinish runs there.
        new Handler().postDelayed(() -> checkFinished(service), 1000);
    }

    private void checkFinished(ExecutorService service) {
        // Polls once a second until every probe has ended, then calls onFinish exactly once.
        if (!service.isTerminated())
            scheduleCheck(service);
        else
            onFinish();
    }

    private void submitProbe(ExecutorService service, String ip, int port) {
        // The lambda returns a value, so it is a Callable and probe may throw; the Future and its
        // result are dropped.
        service.submit(() -> probe(ip, port));
    }

    private Boolean probe(String ip, int port) throws Exception {
        // Closed on every way out, a failed connect or a read timeout included.
        try (Socket socket = new Socket()) {
            // An unreachable host or closed port fails within 400 ms and returns false through the
            // catch.
            socket.connect(new InetSocketAddress(ip, port), 400);
            // Each read waits at most 400 ms, so a silent peer times out into the catch.
            socket.setSoTimeout(400);

            InputStream inputStream = socket.getInputStream();
            int data;

            StringBuilder stringBuilder = new StringBuilder();
            while (!socket.isClosed()) {
                data = inputStream.read();
                // the peer closed the stream before sending '&'
                if (data == -1) {
                    socket.close();
                    return false;
                }
                // Each byte becomes one char, so only single-byte characters come through intact.
                stringBuilder.append((char)data);
                // '&' ends the message and is kept in the text.
                if (data == '&') {
                    break;
                }
            }

            inputStream.close();
            socket.close();

            // Runs on a pool thread, and several probes may call onResult at the same time.
            onResult(ip, stringBuilder.toString());
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public String connectTo(String ip, int port) {
        // Closed on every way out, a failed connect or a read timeout included.
        try (Socket socket = new Socket()) {
            // Runs on the caller's thread and can block 400 ms for the connect plus up to 400 ms
            // per read, so Android rejects it on the main thread.
            socket.connect(new InetSocketAddress(ip, port), 400);
            socket.setSoTimeout(400);

            InputStream inputStream = socket.getInputStream();
            int data;

            StringBuilder stringBuilder = new StringBuilder();
            while (!socket.isClosed()) {
                data = inputStream.read();
                // the peer closed the stream before sending '&'
                if (data == -1) {
                    socket.close();
                    return null;
                }
                stringBuilder.append((char)data);
                if (data == '&') {
                    break;
                }
            }

            inputStream.close();
            socket.close();

            return stringBuilder.toString();
        } catch (Exception e) {
            // Any failure, a timeout included, gives null, the same as a peer that closed before
            // '&'.
            return null;
        }
    }

    /**
     * onStart and onFinish come on the scanning thread, onResult on pool threads.
     */
    public abstract void onStart();
    public abstract void onResult(String ip, String data);
    public abstract void onFinish();
}
