/*
 * Reports whether the active network uses a cellular, Wi-Fi or Ethernet transport, reading its
 * capabilities from the system connectivity service.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public abstract class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = null;
        Object object = context.getSystemService("connectivity");
        if (object instanceof ConnectivityManager)
            connMgr = (ConnectivityManager) object;
        // When the connectivity service is missing or of another type, the check cannot be made,
        // so the network is reported as available.
        if (connMgr == null) return true;
        NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
        // No active network, or no capabilities for it, counts as offline; a network with only
        // other transports, such as Bluetooth, also returns false.
        if (networkCapabilities == null) return false;
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }
}
