/*
 * View model that tracks whether the VPN service reports itself running and runs TCP connect tests
 * against the stored servers. The running flag changes only through broadcasts received after
 * startListenBroadcast. reloadServerList takes a snapshot of the stored keys, and testAllRealPing
 * works through that snapshot on a background thread, writing each delay back through MmkvManager.
 */
package com.dorvetia.piano.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorvetia.piano.dto.ServerConfig;
import com.dorvetia.piano.util.MmkvManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class MainViewModel extends AndroidViewModel {
    /** Sent by the VPN service with the boolean extra EXTRA_RUNNING whenever its state changes. */
    public static final String ACTION_STATE = "com.dorvetia.piano.action.STATE";
    public static final String EXTRA_RUNNING = "running";
    /**
     * False until the first state broadcast arrives.
     */
    private final MutableLiveData<Boolean> isRunning = new MutableLiveData<>(false);
    /**
     * Empty until reloadServerList runs, so a ping test run before it checks nothing.
     */
    private List<String> serverList = new ArrayList<>();

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setValue is allowed because a receiver registered without a handler runs on the main
            // thread; a missing extra reads as false.
            isRunning.setValue(intent.getBooleanExtra(EXTRA_RUNNING, false));
        }
    };

    public MainViewModel(Application application) {
        super(application);
    }

    public LiveData<Boolean> isRunning() {
        return isRunning;
    }

    public void startListenBroadcast() {
        IntentFilter filter = new IntentFilter(ACTION_STATE);
        // From API 33, receivers registered at runtime must declare their export state;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication().registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplication().registerReceiver(stateReceiver, filter);
        }
    }

    public void reloadServerList() {
        serverList = MmkvManager.INSTANCE.decodeServerList();
    }

    /** Stores each listed server's TCP connect time in milliseconds, or -1 when it fails. */
    public void testAllRealPing() {
        // Copied, so a reloadServerList call during the test does not change the list being
        // walked.
        List<String> keys = new ArrayList<>(serverList);
        // A single thread tests servers one after another, so n unreachable servers can take about
        // n times 3 seconds.
        new Thread(() -> {
            for (String key : keys) {
                // Each config is read fresh; a key removed in the meantime gives null and is
                // skipped.
                ServerConfig config = MmkvManager.INSTANCE.decodeServerConfig(key);
                if (config != null) {
                    MmkvManager.INSTANCE.encodeServerTestDelayMillis(key, tcping(config.getAddress(), config.getPort()));
                }
            }
        }).start();
    }

    private static long tcping(String host, int port) {
        // Wall-clock start time taken before the InetSocketAddress is built, so host-name
        // resolution counts toward the delay.
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            // Times out after 3000 ms; a timeout, a refused connection or an unresolved host
            // raises an IOException and yields -1.
            socket.connect(new InetSocketAddress(host, port), 3000);
            return System.currentTimeMillis() - start;
        } catch (IOException e) {
            return -1;
        }
    }
}
