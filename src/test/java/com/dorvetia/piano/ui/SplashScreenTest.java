/*
 * Robolectric tests of SplashScreen's start-up flow against a MockWebServer bound to the host and
 * port named by the api_url resource. Each test queues replies, built from the stubs/api/init JSON
 * file (sometimes edited) or from error bodies, then shows the splash and checks whether Main
 * opens or a dialog appears, and what the dialog says. Imported servers are checked through
 * MmkvManager and the selected key in the MAIN store. Consent and Play updates are steered through
 * the consent information's userRefuses and requestError fields and through FakeAppUpdateManager.
 */
package com.dorvetia.piano.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvetia.piano.AtraApplication;
import com.dorvetia.piano.R;
import com.dorvetia.piano.dto.ServerConfig;
import com.dorvetia.piano.util.MmkvManager;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Cast to AtraApplication, so onCreate has already run and defaultSharedPreferences is set.
     */
    private final AtraApplication app = (AtraApplication) RuntimeEnvironment.getApplication();
    /**
     * Started only in serve; in tests that never call serve, nothing listens on the API port and
     * the request fails to connect.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void shutdown() throws IOException {
        server.shutdown();
    }

    private void serve(MockResponse... replies) throws IOException {
        for (MockResponse reply : replies) server.enqueue(reply);
        HttpUrl url = HttpUrl.get(app.getString(R.string.api_url));
        // Binds to the exact host and port of the app's Retrofit base URL, so the app's own client
        // reaches this server; the queued replies answer requests in order, one each.
        server.start(InetAddress.getByName(url.host()), url.port());
    }

    private static JsonObject stubInit() throws IOException {
        // The path is resolved against the test's working directory.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api/init")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static MockResponse reply(JsonObject init) {
        return new MockResponse().setBody(init.toString());
    }

    private static MockResponse error(boolean updateRequired) {
        // A 503 reply with an Error-shaped body; updateRequired selects the update branch.
        return new MockResponse().setResponseCode(503).setBody("{\"message\":\"Down for maintenance\",\"update_required\":" + updateRequired + "}");
    }

    private static String selected() {
        // Reads the selected-server key from the same MAIN store that MmkvManager uses.
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString("SELECTED_SERVER");
    }

    private static void assertOpensMain(SplashScreen splash) throws InterruptedException {
        // If a dialog appears instead of Main, awaitNext returns null and this fails with a
        // NullPointerException rather than an assertion error.
        assertEquals(Main.class.getName(), SplashHost.awaitNext(splash).getComponent().getClassName());
    }

    private static AlertDialog awaitDialog(SplashScreen splash) throws InterruptedException {
        // A null intent means a dialog appeared first, or the wait ran out.
        assertNull(SplashHost.awaitNext(splash));
        return (AlertDialog) SplashHost.latestDialog();
    }

    @Test
    public void startPlaysFirstMotionThenShowsLoading() throws Exception {
        ActivityController<SplashScreen> controller = SplashHost.create();
        // Expects pref_speed_enabled to read true once onCreate has run.
        assertTrue(app.defaultSharedPreferences.getBoolean("pref_speed_enabled", false));
        LottieAnimationView loading = controller.get().findViewById(R.id.splash_loading);
        // The loading animation is hidden right after create and has to become visible after the
        // first animation.
        assertEquals(View.GONE, loading.getVisibility());
        SplashHost.show(controller);
        assertTrue(SplashHost.runUntil(() -> loading.getVisibility() == View.VISIBLE));
        // A non-zero repeat count means the loading animation loops.
        assertTrue(loading.getRepeatCount() != 0);
    }

    @Test
    public void noNetworkShowsInternetErrorAndRetryChecksAgain() throws Exception {
        // With no active network, Util.isNetworkConnected returns false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashScreen splash = SplashHost.show(SplashHost.create());
        // The offline dialog is already showing after show idles the looper, so no polling is
        // needed.
        AlertDialog dialog = (AlertDialog) SplashHost.latestDialog();
        assertEquals("Internet Error !: Please check your internet connection and try again", SplashHost.text(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Retry replaces the dialog with a new one carrying the same text, which shows that the
        // check ran again.
        assertNotSame(dialog, SplashHost.latestDialog());
        assertEquals(SplashHost.text(dialog), SplashHost.text(SplashHost.latestDialog()));
    }

    /** The stub data: consent given, app-open ad "on" with no ad loaded. */
    @Test
    public void serversAreImportedAndSelectedThenMainOpens() throws Exception {
        serve(reply(stubInit()));
        SplashScreen splash = SplashHost.show(SplashHost.create());
        assertOpensMain(splash);
        assertTrue(splash.timer_ended);
        // Confirms exactly which request the app sent: a GET on the init path.
        assertEquals("/init", server.takeRequest().getPath());
        assertFalse(app.defaultSharedPreferences.getString("last_api_response", "").isEmpty());
        // Values from the stub end up in the default preferences under "admob_" and "ads_" keys.
        assertEquals("ca-app-pub-0~3", app.defaultSharedPreferences.getString("admob_interstitial", null));
        assertEquals("on", app.defaultSharedPreferences.getString("ads_app_open", null));
        List<String> keys = MmkvManager.INSTANCE.decodeServerList();
        // The stub lists two servers; they are imported in reply order, the first with serverid
        // "1".
        assertEquals(2, keys.size());
        ServerConfig first = MmkvManager.INSTANCE.decodeServerConfig(keys.get(0));
        ServerConfig second = MmkvManager.INSTANCE.decodeServerConfig(keys.get(1));
        assertEquals("1", first.getServerid());
        assertEquals("127.0.0.1", first.getAddress());
        assertEquals("2", second.getServerid());
        assertEquals("127.0.0.3", second.getAddress());
        // With no stored choice, the first imported key becomes the selected one.
        assertEquals(keys.get(0), selected());
    }

    @Test
    public void storedChoiceIsKeptOrClearedWhenGoneAndNodeHeadsStopAtABadEntry() throws Exception {
        // "2" matches the serverid of the second stub server.
        app.defaultSharedPreferences.edit().putString("selected_key", "2").apply();
        JsonObject init = stubInit();
        // Builds a tdl value whose middle entry is "bad" and stores it Base64-encoded without line
        // wraps; the assertions below show the second server taking an address from it while the
        // first keeps its stub address.
        String tdl = "20::127+/+0+/+0+/+9]-@bad]-@10::127+/+0+/+0+/+8";
        init.getAsJsonObject("config").addProperty("tdl", Base64.encodeToString(tdl.getBytes(), Base64.NO_WRAP));
        // One reply for each of the two splashes this test shows.
        serve(reply(init), reply(init));
        SplashHost.show(SplashHost.create());
        assertTrue(SplashHost.runUntil(() -> selected() != null));
        List<String> keys = MmkvManager.INSTANCE.decodeServerList();
        // The stored selected_key "2" picks the second imported server.
        assertEquals(keys.get(1), selected());
        assertEquals("127.0.0.9", MmkvManager.INSTANCE.decodeServerConfig(keys.get(1)).getAddress());
        assertEquals("127.0.0.1", MmkvManager.INSTANCE.decodeServerConfig(keys.get(0)).getAddress());

        // "9" matches no server, so the selection falls back to the first key and selected_key is
        // cleared to "".
        app.defaultSharedPreferences.edit().putString("selected_key", "9").apply();
        SplashHost.show(SplashHost.create());
        // Waits until the second splash has moved the selection off the earlier choice.
        assertTrue(SplashHost.runUntil(() -> !keys.get(1).equals(selected())));
        assertEquals(MmkvManager.INSTANCE.decodeServerList().get(0), selected());
        assertEquals("", app.defaultSharedPreferences.getString("selected_key", null));
    }

    @Test
    public void emptyServerListShowsTheReplyMessageAndRetryAsksAgain() throws Exception {
        JsonObject init = stubInit();
        init.add("servers", new JsonArray());
        serve(reply(init), reply(init));
        AlertDialog dialog = awaitDialog(SplashHost.show(SplashHost.create()));
        // The text is the reply's no_server message, shown with no title.
        assertEquals("No server is available right now.", SplashHost.text(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing Retry sends the second queued request.
        assertTrue(SplashHost.runUntil(() -> server.getRequestCount() == 2));
    }

    @Test
    public void httpErrorShowsItsMessageWithCloseAppOnly() throws Exception {
        // The first splash gets a 503 with a message; the second gets a 502 with no body.
        serve(error(false), new MockResponse().setResponseCode(502));
        SplashScreen splash = SplashHost.show(SplashHost.create());
        AlertDialog dialog = awaitDialog(splash);
        assertEquals("Down for maintenance", SplashHost.text(dialog));
        // Only one button is shown: the neutral button is hidden and the positive one reads "Close
        // App".
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals("Close App", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Close App finishes the activity.
        assertTrue(splash.isFinishing());
        // A 502 with no Error body falls back to the generic "Server Error !" dialog.
        assertTrue(SplashHost.text(awaitDialog(SplashHost.show(SplashHost.create()))).startsWith("Server Error !"));
    }

    /** Shows a splash whose reply requires an update; returns whether Play's immediate flow opened. */
    private boolean updateFlowOpens(boolean playHasUpdate) throws Exception {
        ActivityController<SplashScreen> controller = SplashHost.create();
        FakeAppUpdateManager play = new FakeAppUpdateManager(app);
        if (playHasUpdate) play.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        controller.get().appUpdateManager = play;
        AlertDialog dialog = awaitDialog(SplashHost.show(controller));
        // The update-required dialog offers a neutral "reTry" button, unlike the plain error
        // dialog.
        assertEquals("reTry", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(playHasUpdate, controller.get().updating);
        // Dismissed so that, in the next call, latestDialog returns the new dialog.
        dialog.dismiss();
        return play.isImmediateFlowVisible();
    }

    @Test
    public void updateRequiredOffersRetryAndStartsTheUpdateOnlyWhenPlayHasOne() throws Exception {
        // Two update-required replies, one for each call of updateFlowOpens.
        serve(error(true), error(true));
        assertTrue(updateFlowOpens(true));
        assertFalse(updateFlowOpens(false));
    }

    @Test
    public void networkFailureStartsFromTheCachedReplyOrShowsServerError() throws Exception {
        // serve is not called, so the request fails to connect.
        AlertDialog dialog = awaitDialog(SplashHost.show(SplashHost.create()));
        assertEquals("Server Error !: We were unable to connect to the server! Please check your internet connection and try again", SplashHost.text(dialog));
        dialog.dismiss();
        // With a cached reply saved under last_api_response, the next splash imports from it after
        // the request fails and opens Main.
        app.defaultSharedPreferences.edit().putString("last_api_response", stubInit().toString()).apply();
        assertOpensMain(SplashHost.show(SplashHost.create()));
        assertEquals(2, MmkvManager.INSTANCE.decodeServerList().size());
    }

    @Test
    public void refusedConsentShowsCookieErrorAndRetryAsksAgain() throws Exception {
        // The refusal leads to the Cookie Error dialog even though the reply itself is valid.
        UserMessagingPlatform.getConsentInformation(app).userRefuses = true;
        serve(reply(stubInit()), reply(stubInit()));
        SplashScreen splash = SplashHost.show(SplashHost.create());
        AlertDialog dialog = awaitDialog(splash);
        assertEquals("Cookie Error !: Ads need your consent to keep the app free.", SplashHost.text(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retry makes a second request and shows the dialog again instead of opening Main.
        assertTrue(SplashHost.runUntil(() -> server.getRequestCount() == 2 && SplashHost.latestDialog() != null));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void consentRequestErrorGoesOnToMain() throws Exception {
        // A consent request error does not block start-up; the splash still opens Main.
        UserMessagingPlatform.getConsentInformation(app).requestError = new FormError(2, "offline");
        serve(reply(stubInit()));
        assertOpensMain(SplashHost.show(SplashHost.create()));
    }

    @Test
    public void updateInProgressHoldsNavigationUntilResult101() throws Exception {
        serve(reply(stubInit()));
        ActivityController<SplashScreen> controller = SplashHost.create();
        SplashScreen splash = controller.get();
        FakeAppUpdateManager play = new FakeAppUpdateManager(app);
        play.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        // Starts an immediate flow with request code 101 and moves it to downloading before the
        // splash gets this manager, so the splash finds an update in progress.
        play.startUpdateFlowForResult(play.getAppUpdateInfo().getResult(), AppUpdateType.IMMEDIATE, splash, 101);
        play.userAcceptsUpdate();
        play.downloadStarts();
        splash.appUpdateManager = play;
        SplashHost.show(controller);
        // The timer ends but navigation is held: updating is true and no activity has started.
        assertTrue(SplashHost.runUntil(() -> splash.timer_ended));
        assertTrue(splash.updating);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // A result for request code 101, even a cancelled one, releases navigation to Main.
        splash.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertOpensMain(splash);
    }

    @Test
    public void leavingTheForegroundFinishesUnlessAnAppOpenAdCausedIt() throws Exception {
        ActivityController<SplashScreen> left = SplashHost.create();
        // With temp_stop false, stopping the activity finishes the splash.
        SplashHost.show(left).temp_stop = false;
        assertTrue(left.pause().stop().get().isFinishing());
        ActivityController<SplashScreen> adShown = SplashHost.create();
        // With temp_stop true, as when an app-open ad took the foreground, stopping leaves the
        // splash alive.
        SplashHost.show(adShown).temp_stop = true;
        assertFalse(adShown.pause().stop().get().isFinishing());
    }
}
