/*
 * Binds SocketClientService when connect is called, and once the binding is up, registers this
 * activity as the listener and starts the connection to the given host and port. send passes bytes
 * on through the binder, and onDestroy unbinds. Subclasses implement the listener callbacks, which
 * the service calls from its own worker threads.
 */
package idv.zijun.liao.zjlibrary.sockets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

public abstract class SocketClientActivity extends AppCompatActivity implements SocketClientService.SocketConnectListener {

	private SocketClientService.LocalBinder binder;
	private ServiceConnection connection;

	protected void connect(String host, int port) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				binder = (SocketClientService.LocalBinder) service;
				// The listener must be set before the service's connect, because connect throws
				// when no listener is registered.
				binder.getService().setSocketConnectListener(SocketClientActivity.this);
				binder.getService().connect(host, port);
			}

			@Override
			public void onServiceDisconnected(ComponentName arg0) {
			}
		};

		Intent intent = new Intent(this, SocketClientService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	protected void send(byte[] message) {
		// binder is null until onServiceConnected has run, so bytes sent before then are dropped
		// without any callback.
		if (binder != null) {
			binder.getService().send(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// connection stays null when connect was never called, and then there is no binding to
		// release.
		if (connection != null) {
			unbindService(connection);
		}
	}
}
