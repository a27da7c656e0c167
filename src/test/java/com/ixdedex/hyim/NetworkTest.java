/*
 * Checks NetWorkIsAvailableUtils.isNetworkAvailable against three faked states of the active
 * network: available, present but unavailable, and absent. A toast is expected only when the
 * result is false.
 */
package com.ixdedex.hyim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdedex.hyim.tools.NetWorkIsAvailableUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class NetworkTest extends AppTestBase {

    /**
     * Installs the given active network on the shadowed connectivity service and clears the toast
     * record. It then runs the check and drains the main looper, so any toast the check posted is
     * visible before the caller reads it.
     */
    private static boolean check(NetworkInfo active) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(active);
        ShadowToast.reset();
        boolean available = NetWorkIsAvailableUtils.isNetworkAvailable(context);
        ShadowLooper.idleMainLooper();
        return available;
    }

    /**
     * Builds a connected Wi-Fi network with subtype 0, whose isAvailable flag is the argument.
     */
    private static NetworkInfo network(boolean available) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, available, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void availableOnlyWithAnActiveAvailableNetwork() {
        assertEquals(true, check(network(true)));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(false, check(network(false)));
        assertEquals("没有网络，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(false, check(null));
        assertEquals("没有网络，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
