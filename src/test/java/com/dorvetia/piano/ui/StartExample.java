/*
 * Runs the app's splash screen under Robolectric, prints the text of each dialog shown during it,
 * and, when the splash yields an Intent for a next screen, prints that screen's class and the
 * server stored as selected.
 */
package com.dorvetia.piano.ui;

import android.app.Dialog;
import android.content.Intent;

import com.dorvetia.piano.dto.ServerConfig;
import com.dorvetia.piano.util.MmkvManager;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start example: opens the app at its splash and prints what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // The splash is created, shown and then awaited in that order; a null result is taken
        // below as no next screen.
        Intent next = SplashHost.awaitNext(SplashHost.show(SplashHost.create()));
        // Robolectric records each dialog as it is shown, so ones already dismissed are printed
        // too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog: " + SplashHost.text(dialog));
        }
        if (next != null) {
            // The stored value is only the selected server's key; its config is looked up next.
            String key = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString("SELECTED_SERVER");
            ServerConfig server = MmkvManager.INSTANCE.decodeServerConfig(key);
            System.out.println("Opened " + next.getComponent().getClassName() + " with server "
                    + server.getServerid() + " selected (" + server.getAddress() + ":" + server.getPort() + ")");
        }
    }
}
