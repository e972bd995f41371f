/*
 * Keeps one TCP client socket for a bound activity. connect opens it on a new thread and reports
 * success. It then starts a heartbeat every 500 ms and a reader thread that splits incoming bytes
 * into newline-terminated Base64 lines, decodes each line and hands the bytes to the listener.
 * send writes raw bytes on a fresh thread for each call. A listener must be registered before
 * connect, and onDestroy stops the heartbeat and closes the streams and the socket.
 */
package idv.zijun.liao.zjlibrary.sockets;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SocketClientService extends Service {

	private LocalBinder binder = new LocalBinder();
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * lastByte, buffer and message are used only by the reader thread to assemble and decode one
	 * line at a time.
	 */
	private int lastByte;
	private StringBuilder buffer = new StringBuilder();
	private byte[] message;
	private SocketConnectListener listener;
	private ScheduledExecutorService heartBeatExecutor;

	public interface SocketConnectListener {

		void onConnectSuccess();

		void onMessageArrived(byte[] response);

		void onSocketException(Exception e);

	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void connect(String host, int port) {
		// connectSocket reports both success and failure through the listener, so it has to exist
		// before the thread starts.
		if (listener == null) {
			throw new NullPointerException("SocketStateListener cannot be null.");
		}

		// onServiceConnected calls this on the main thread, where Android does not allow socket
		// I/O, so the blocking connect runs on its own thread.
		new Thread(() -> connectSocket(host, port)).start();
	}

	private void connectSocket(String host, int port) {
		try {
			socket = new Socket(host, port);
			// A blocking read waits at most 3540 ms; the resulting SocketTimeoutException is an
			// IOException, which ends the read loop and goes to onSocketException.
			socket.setSoTimeout(3540);
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			if (socket.isConnected()) {
				listener.onConnectSuccess();

				heartBeatExecutor = Executors.newScheduledThreadPool(1);
				// The first heartbeat goes out 500 ms after connecting and then one goes out every
				// 500 ms on the single scheduler thread.
				heartBeatExecutor.scheduleAtFixedRate(() -> sendHeartBeat(), 500, 500, TimeUnit.MILLISECONDS);

				new Thread(()-> readMessages()).start();
			}
		} catch (IOException e) {
			listener.onSocketException(e);
		}
	}

	private void sendHeartBeat() {
		// An empty array writes zero bytes and flushes, and like any send it only goes out while
		// the socket reports connected.
		send("".getBytes());
	}

	/**
	 * Bytes accumulate until '\n', then the whole line, newline included, is Base64-decoded and
	 * delivered. The end of the stream stops the loop quietly; any IOException, including a read
	 * timeout, stops it and goes to onSocketException, unless the socket was closed here.
	 */
	private void readMessages() {
		while (socket.isConnected()) {
			try {
				lastByte = inputStream.read();
				if (lastByte < 0) {
					return;
				}
				buffer.append((char) lastByte);

				if (lastByte == '\n') {
					message = Base64.decode(buffer.toString().getBytes(), Base64.DEFAULT);
					buffer.setLength(0);

					listener.onMessageArrived(message);
				}
			} catch (IOException e) {
				if (!socket.isClosed()) {
					listener.onSocketException(e);
				}
				return;
			}
		}
	}

	public void setSocketConnectListener(@NonNull SocketConnectListener listener) {
		this.listener = listener;
	}

	public void send(byte[] message) {
		if (socket != null && socket.isConnected()) {
			// Each call gets its own thread, so writes from separate calls can reach the stream in
			// any order.
			new Thread(() -> writeBytes(message)).start();
		}
	}

	private void writeBytes(byte[] message) {
		try {
			outputStream.write(message);
			outputStream.flush();
		} catch (IOException e) {
			// A write failure is reported just like a read failure, and the socket is not closed
			// here.
			listener.onSocketException(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (heartBeatExecutor != null) {
			// The heartbeat stops first, so no new writes start on streams that are about to
			// close.
			heartBeatExecutor.shutdownNow();
		}

		try {
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (socket != null) {
				socket.close();
			}

		} catch (IOException e) {
			Log.d(SocketClientService.class.getSimpleName(), e.toString());
		}
	}

	/**
	 * Gives clients in the same process the service instance itself through getService.
	 */
	class LocalBinder extends Binder {

		SocketClientService getService() {
			return SocketClientService.this;
		}
	}
}
