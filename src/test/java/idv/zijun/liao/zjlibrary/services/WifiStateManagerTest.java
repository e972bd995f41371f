/*
 * Checks WifiStateManager against Robolectric's shadow ConnectivityManager. Each listener callback
 * is recorded as a string in events, and the list is compared at the end. The tests drive the
 * registered network callback by hand: setActive first changes the active network the shadow
 * reports, then the callback is invoked, so the expected reaction depends on which network is
 * active at that moment. Other cases cover registering twice, unregistering, and a context that
 * has no connectivity service.
 */
package idv.zijun.liao.zjlibrary.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiStateManagerTest {
    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<String> events = new ArrayList<>();
    private final WifiStateManager.OnStateChangeListener listener = new WifiStateManager.OnStateChangeListener() {
        @Override
        public void onConnect() {
            events.add("connect");
        }

        @Override
        public void onLost() {
            events.add("lost");
        }

        @Override
        public void onError(int code) {
            events.add("error " + code);
        }
    };

    private void setActive(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // Each call replaces the shadow's active NetworkInfo with a connected one of the given
        // type, and later calls overwrite earlier ones.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkChangesReachTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        new WifiStateManager(listener).register(app);

        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        // The callback is taken from the shadow and called directly, so no real network events are
        // involved.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // With Wi-Fi active, availability gives connect; the same callback with mobile active is
        // expected to give error code 1, and a loss gives lost.
        setActive(ConnectivityManager.TYPE_WIFI);
        callback.onAvailable(ShadowNetwork.newInstance(1));
        setActive(ConnectivityManager.TYPE_MOBILE);
        callback.onAvailable(ShadowNetwork.newInstance(2));
        callback.onLost(ShadowNetwork.newInstance(2));

        assertEquals(List.of("connect", "error 1", "lost"), events);
    }

    @Test
    public void registerAgainReplacesTheCallbackAndUnregisterRemovesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiStateManager manager = new WifiStateManager(listener);
        manager.register(app);
        manager.register(app);
        // Registering twice must not leave two callbacks with the shadow.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        manager.unregister(app);
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void noConnectivityServiceGivesError0() {
        // Wraps the application but answers null only for the connectivity service, so every other
        // service still resolves.
        Context none = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                return Context.CONNECTIVITY_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        new WifiStateManager(listener).register(none);

        // With no service the listener gets error 0 and nothing else, not even a later connect.
        assertEquals(List.of("error 0"), events);
    }
}
