/*
 * Application subclass that sets up MMKV storage, the default preferences and the Util singleton
 * at process start, and manages a single app-open ad. showAdIfAvailable and loadAd share the
 * appOpenAd, isShowingAd and isLoadingAd fields. If no ad is loaded, a show request completes at
 * once and starts a load. A dismissed ad clears itself, calls the listener and starts the next
 * load, whose unit id is read from the "admob_app_open" preference when the load begins.
 */
package com.dorvetia.piano;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dorvetia.piano.ui.Util;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.tencent.mmkv.MMKV;

public class AtraApplication extends Application {
    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    public SharedPreferences defaultSharedPreferences;
    /**
     * True from the moment an ad is shown until it is dismissed; while it is set,
     * showAdIfAvailable returns without calling its listener.
     */
    public boolean isShowingAd = false;
    private AppOpenAd appOpenAd;
    /**
     * Keeps at most one load request in flight; either load callback clears it.
     */
    private boolean isLoadingAd = false;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // MMKV has to be initialised before MmkvManager opens any of its stores.
        MMKV.initialize(this);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Passes the Application itself, so Util.getInstance takes its instanceof Application
        // branch and builds a fresh instance.
        Util.getInstance(this);
    }

    /** Shows a loaded app-open ad, or else calls the listener at once and loads one for next time. */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        // A second call made while an ad is on screen is dropped, and its listener never runs.
        if (isShowingAd) return;
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared before the reload, so a show request that arrives before the new ad
                // loads completes at once.
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
                loadAd();
            }
        });
        // Set before show, so a call that comes in while the ad is being presented returns at the
        // first check.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    private void loadAd() {
        if (isLoadingAd) return;
        isLoadingAd = true;
        // The unit id is read at load time, so a preference change only affects later loads.
        AppOpenAd.load(this, defaultSharedPreferences.getString("admob_app_open", ""), new AdRequest.Builder().build(),
                new AdLoadCallback<AppOpenAd>() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load leaves appOpenAd null, so the next show request completes
                        // at once and tries to load again.
                        isLoadingAd = false;
                    }
                });
    }
}
