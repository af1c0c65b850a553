/*
 * Exercises batch import of share links into the server store, and the real-ping test that writes
 * each server's delay back to it. Both tests use one ServersItem with id "7" and loopback
 * addresses, so nothing outside the machine is contacted. Results are read back through
 * MmkvManager's key list and the config stored under each key.
 */
package com.dorvetia.piano.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvetia.piano.api.models.ServersItem;
import com.dorvetia.piano.viewmodel.MainViewModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    /**
     * Gson fills only the id, so imported configs carry server id "7", as checked below.
     */
    private final ServersItem item = new Gson().fromJson("{\"id\":\"7\"}", ServersItem.class);
    private final String loopback = InetAddress.getLoopbackAddress().getHostAddress();

    /**
     * Reads the delay stored for a key; the polling loop below treats 0 as not yet measured.
     */
    private long delay(String key) {
        return MmkvManager.INSTANCE.decodeServerConfig(key).getTestDelayMillis();
    }

    @Test
    public void importSkipsLinesThatDoNotParseAndReplacesUnlessAppending() {
        // Two valid links, one line that is not a link and one empty line; the count of 2 shows
        // both bad lines are dropped.
        String links = "vless://id@" + loopback + ":1\nnot a link\n\ntrojan://pw@" + loopback + ":2#Paris";
        assertEquals(2, AngConfigManager.INSTANCE.importBatchConfig(links, "", true, item, null));
        // With false the earlier two servers are gone afterwards, leaving one, and the last
        // argument becomes its address in place of the loopback host.
        assertEquals(1, AngConfigManager.INSTANCE.importBatchConfig("vless://id@" + loopback + ":3", "", false, item, "head.example"));
        List<String> keys = MmkvManager.INSTANCE.decodeServerList();
        assertEquals(1, keys.size());
        assertEquals("7", MmkvManager.INSTANCE.decodeServerConfig(keys.get(0)).getServerid());
        assertEquals("head.example", MmkvManager.INSTANCE.decodeServerConfig(keys.get(0)).getAddress());
    }

    @Test
    public void pingStoresTheConnectTimeOrMinusOne() throws Exception {
        int closedPort;
        // The socket closes when this block ends, so a connect to its port should be refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = closed.getLocalPort();
        }
        try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Importing with false leaves just these two; the test takes keys to be in import
            // order, open port first.
            AngConfigManager.INSTANCE.importBatchConfig("vless://id@" + loopback + ":" + open.getLocalPort()
                    + "\nvless://id@" + loopback + ":" + closedPort, "", false, item, null);
            List<String> keys = MmkvManager.INSTANCE.decodeServerList();
            MainViewModel viewModel = new MainViewModel(RuntimeEnvironment.getApplication());
            viewModel.reloadServerList();
            viewModel.testAllRealPing();
            // Pinging runs asynchronously; this polls up to 100 times at 50 ms (about 5 s) until
            // the closed port's delay changes from 0.
            for (int i = 0; i < 100 && delay(keys.get(1)) == 0; i++) Thread.sleep(50);
            // A refused connect is stored as -1; a successful one as a non-negative time.
            assertEquals(-1, delay(keys.get(1)));
            assertTrue(delay(keys.get(0)) >= 0);
        }
    }
}
