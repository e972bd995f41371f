package idv.zijun.liao.zjlibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * Shared helpers: encoders for the annotation values and network look-ups.
 */
public final class Utility {
    private static volatile Utility instance = null;
    private final Encoders encoders = new Encoders();
    private final Networks networks = new Networks();

    private Utility() {}

    /**
     * Lazy singleton, made as AnnotationHelper's is.
     */
    public static Utility getInstance() {
        if (instance == null) {
            synchronized (Utility.class) {
                if (instance == null)
                    instance = new Utility();
            }
        }

        return instance;
    }

    public Encoders getEncoders() {
        return encoders;
    }

    public Networks getNetworks() {
        return networks;
    }

    public static final class Encoders {
        /**
         * Stand-in: the @Annotations.URL values hide the code's own strings, so by the house rule
         * this decodes nothing and returns the value unchanged.
         */
        public String decode2Base64(String value) {
            return value;
        }
    }

    public static final class Networks {
        /**
         * The device's Wi-Fi IPv4 address in dotted form. WifiInfo keeps it little-endian, so the
         * lowest byte is the first octet.
         */
        public String getIPv4() {
            WifiManager wifiManager = (WifiManager) ZJLib.getContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            return String.format(Locale.US, "%d.%d.%d.%d",
                    ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
        }

        /**
         * The active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...), or -1 when
         * there is none.
         */
        public int getType(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info == null ? -1 : info.getType();
        }
    }
}
