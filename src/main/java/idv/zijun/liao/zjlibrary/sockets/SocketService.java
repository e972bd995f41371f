/*
 * Runs a command-oriented socket connection. connect opens the socket on a new thread, and
 * initStreams wraps it in a PrintWriter, clears the disconnected flag, reports success and starts
 * a heartbeat that writes "&" every 3 seconds. Reads run one at a time on a single-thread
 * executor, and each read collects bytes up to '&' and delivers them as one reply. output writes a
 * command's payload and can queue a read tied to that command, whose timeout goes to
 * onStreamSoTimeout rather than onSocketException. A writer in error turns into disconnect, which
 * stops the heartbeat and fires onStreamInterrupt once.
 */
package idv.zijun.liao.zjlibrary.sockets;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import idv.zijun.liao.zjlibrary.sockets.commands.Command;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Independent thread
 * listen stream inputted, when disconnect, dispatch events
 * output
 */
public class SocketService extends Service {

	private LocalBinder binder = new LocalBinder();
	private Socket socket;
	private PrintWriter writer;
	private InputStream inputStream;
	private int lastByte;
	private StringBuilder buffer = new StringBuilder();
	private SocketStateListener listener;
	/**
	 * A new scheduler is created on each successful connect, in initStreams.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * One reader at a time, in the order the reads were asked for, so each '&'-terminated reply
	 * goes whole to one read.
	 */
	private final ExecutorService reader = Executors.newSingleThreadExecutor();
	/**
	 * Set on the first disconnect and cleared by the next successful connect; while set, no read
	 * loop runs.
	 */
	private boolean disconnected = false;

	public interface SocketStateListener {

		void onConnectSuccess();

		void onStreamInputted(String payload);

		void onStreamSoTimeout(Command command);

		void onStreamInterrupt();

		void onSocketException(Exception e);

	}

	public void connect(String host, int port) {

		if (listener == null) {
			// initStreams and the read loop call the listener without checking it for null.
			throw new NullPointerException("context must implement SocketStateListener.");
		}

		new Thread(() -> connectSocket(host, port)).start();
	}

	private void connectSocket(String host, int port) {
		try {
			socket = new Socket(host, port);
			// A blocking read waits at most 3540 ms and then throws SocketTimeoutException, which
			// readStream routes according to its command.
			socket.setSoTimeout(3540);
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);

			initStreams();

			Log.d(SocketService.class.getSimpleName(), "connected");
			// The first read carries no command, so a timeout on it goes to handleException.
			readInputStream(null);

		} catch (IOException e) {
			handleException(e);
		}
	}

	private void initStreams() throws IOException {
		inputStream = socket.getInputStream();
		// Auto-flush here covers only println, printf and format, so every write below flushes by
		// hand.
		writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
		disconnected = false;

		listener.onConnectSuccess();

		scheduler = Executors.newScheduledThreadPool(1);
		// The first beat comes 3 s after connecting and then one every 3 s.
		scheduler.scheduleAtFixedRate(() -> sendHeartBeat(), 3, 3, TimeUnit.SECONDS);
	}

	private void sendHeartBeat() {
		Log.i(SocketService.class.getSimpleName(), "HeartBeat");
		// checkError flushes and returns true once any earlier write has failed, because
		// PrintWriter swallows IOExceptions.
		if (writer != null && !writer.checkError()) {
			writer.write("&"); // no .NewLine
			writer.flush();
		} else {
			disconnect();
		}
	}

	public void readInputStream(Command command) {
		// The read waits behind any reads queued before it.
		reader.execute(() -> readStream(command));
	}

	// Reads until one '&'-terminated message has arrived or reading fails
	private void readStream(Command command) {
		// When disconnected is set, a queued read returns without reading anything.
		while (!disconnected) {
			try {
				lastByte = inputStream.read();
				if (lastByte > -1) {
					buffer.append((char) lastByte);

					if (lastByte == '&') {
						// The text includes the terminator; bytes 'O','K','&' are delivered as
						// "OK&".
						listener.onStreamInputted(buffer.toString());
						buffer.setLength(0);
						break;
					}

				}
			} catch (SocketTimeoutException e) {
				// A non-null command means this read was queued by output, so its timeout is
				// reported against that command.
				if (command != null) {
					listener.onStreamSoTimeout(command);
				} else {
					handleException(e);
				}
				// Every catch ends only this read, and reads queued later still run.
				break;
			} catch (IOException e) {
				handleException(e);
				break;
			}
		}
	}

	/**
	 * This runs on the caller's thread; SocketActivity calls it from its single-thread executor.
	 */
	public void output(Command command, boolean readInputStream) {
		Log.d(SocketService.class.getSimpleName(), command.getPayload());

		// A failed writer means the connection is treated as lost, and nothing is written or read.
		if (writer != null && !writer.checkError()) {
			writer.write(command.getPayload());
			writer.flush();

			if (readInputStream) {
				readInputStream(command);
			}
		} else {
			disconnect();
		}
	}

	@Deprecated
	public void output(Command command) {
		Log.d(SocketService.class.getSimpleName(), command.getPayload());

		if (writer != null && !writer.checkError()) {
			writer.write(command.getPayload());
			writer.flush();
		} else {
			disconnect();
		}
	}

	public void output(String contents) {
		Log.d(SocketService.class.getSimpleName(), contents);

		if (writer != null && !writer.checkError()) {
			writer.write(contents);
			writer.flush();
		} else {
			disconnect();
		}
	}

	/**
	 * The flag makes this act once per connection, however many heartbeats or outputs fail.
	 */
	private void disconnect() {
		if (!disconnected) {
			Log.d(SocketService.class.getSimpleName(), "disconnect");
			disconnected = true;

			if (scheduler != null) {
				scheduler.shutdownNow();
			}
			listener.onStreamInterrupt();
		}
	}

	/**
	 * This does not set disconnected, so later reads and outputs still try the socket.
	 */
	private void handleException(Exception e) {
		if (listener != null) {
			listener.onSocketException(e);
		}
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
	}

	public void setSocketStateListener(SocketStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (socket != null) {
				// Closing the socket also closes its streams, which makes the next two closes
				// no-ops.
				socket.close();
			}
			socket = null;

			if (writer != null) {
				writer.close();
			}
			writer = null;

			if (inputStream != null) {
				inputStream.close();
			}
			inputStream = null;

		} catch (IOException e) {
			handleException(e);
		}

		if (scheduler != null) {
			scheduler.shutdownNow();
		}
		scheduler = null;
		// Interrupting does not unblock a socket read, but the closed socket makes a pending read
		// throw.
		reader.shutdownNow();

		listener = null;
		buffer = null;
		binder = null;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Gives clients in the same process the service instance through getService.
	 */
	class LocalBinder extends Binder {

		SocketService getService() {
			return SocketService.this;
		}
	}
}
