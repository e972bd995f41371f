/*
 * Turns ConnectivityManager network callbacks into onConnect, onLost and onError calls on a
 * listener. register builds a fresh callback for networks with cellular or Wi-Fi transport after
 * unregistering any earlier one. On each network that becomes available it asks Utility's getType
 * for the connection type and reports onConnect only for Wi-Fi.
 */
package idv.zijun.liao.zjlibrary.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import idv.zijun.liao.zjlibrary.Utility;

public class WifiStateManager {
    private final OnStateChangeListener listener;
    private final NetworkRequest request;
    private ConnectivityManager.NetworkCallback callback;

    public WifiStateManager(@NonNull OnStateChangeListener listener) {
        this.listener = listener;
        // Transport types in one request are alternatives, so a network over either cellular or
        // Wi-Fi matches.
        request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
    }

    /**
     * A second call replaces the callback of the first. Call unregister when the context that
     * registered is destroyed.
     */
    public void register(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        unregister(context);
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                if (listener != null) {
                    // getType is given the context, not the network passed in, and this runs on a
                    // ConnectivityManager thread rather than the main thread.
                    if (Utility.getInstance().getNetworks().getType(context) == ConnectivityManager.TYPE_WIFI)
                        listener.onConnect();
                    else
                        // connected, but not over Wi-Fi
                        listener.onError(1);
                }
            }

            @Override
            public void onLost(@NonNull Network network) {
                // Called for each matching network that is lost, whether or not another one is
                // still up.
                if (listener != null)
                    listener.onLost();
            }
        };

        // Without a ConnectivityManager the new callback is kept but never registered.
        if (connectivityManager != null)
            connectivityManager.registerNetworkCallback(request, callback);
        else if (listener != null)
            // no ConnectivityManager available
            listener.onError(0);
    }

    public void unregister(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && callback != null)
            connectivityManager.unregisterNetworkCallback(callback);
        // Cleared even when nothing was registered, so a second unregister does nothing.
        callback = null;
    }

    /**
     * onError receives 0 when register finds no ConnectivityManager and 1 when a network appears
     * but getType reports a type other than Wi-Fi.
     */
    public interface OnStateChangeListener {
        public void onConnect();
        public void onLost();
        public void onError(int code);
    }
}
