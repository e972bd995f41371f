package idv.zijun.liao.zjlibrary.sockets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import idv.zijun.liao.zjlibrary.sockets.commands.Command;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An activity owns SocketService
 * <ul>
 *     <li>bind service when connect</li>
 *     <li>output command</li>
 *     <li>unbind service when onDestroy</li>
 * </ul>
 *
 *
 * todo 利用 AsyncTask 或 Executor 優化 Thread
 */
public abstract class SocketActivity extends AppCompatActivity implements SocketFragment.OnFragmentInteractionListener, SocketService.SocketStateListener {

	/**
	 * One worker thread, so Command writes queued through output() run one at a time in call
	 * order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private SocketService.LocalBinder binder;
	private ServiceConnection connection;

	/**
	 * binder stays null until connect() has bound the service; until then an output is not sent
	 * and onStreamInterrupt reports it, as the service does for a socket that is not connected.
	 */
	private void outputCommand(Command command, boolean readInputStream) {
		if (binder != null) {
			binder.getService().output(command, readInputStream);
		} else {
			onStreamInterrupt();
		}
	}

	/**
	 * 單執行緒輸出指令
	 */
	public void output(final Command command, final boolean readInputStream) {
		executor.execute(() -> outputCommand(command, readInputStream));
	}

	private void outputCommand(Command command) {
		outputCommand(command, false);
	}

	public void output(final Command command) {
		executor.execute(() -> outputCommand(command));
	}

	private void outputString(String contents) {
		if (binder != null) {
			binder.getService().output(contents);
		} else {
			onStreamInterrupt();
		}
	}

	/**
	 * Each string gets its own thread, so strings are not ordered against each other or against
	 * queued Command writes.
	 */
	public void output(final String contents) {
		new Thread(() -> outputString(contents)).start();
	}

	protected SocketService.LocalBinder getBinder() {
		return binder;
	}

	public void connect(String host, int port) {

		// The listener is registered before connect, because SocketService.connect throws when no
		// listener is set.
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				binder = (SocketService.LocalBinder) service;
				binder.getService().setSocketStateListener(SocketActivity.this);
				binder.getService().connect(host, port);
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
			}
		};

		Intent intent = new Intent(this, SocketService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// connection is only set once connect() has run, and unbinding a connection that was never
		// bound throws IllegalArgumentException.
		if (connection != null) {
			unbindService(connection);
		}
	}
}
