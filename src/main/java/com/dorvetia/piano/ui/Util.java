/*
 * Process-wide helper holding the application, its default preferences, a MainViewModel, the
 * parsed init reply and the most recently loaded full-screen ads. getInstance hands out one shared
 * instance and rebuilds it whenever it is called with the Application itself. The three ad loaders
 * read their unit ids from preferences and store each ad in a public field once it loads.
 * isNetworkConnected and decode only read the application context or their argument.
 */
package com.dorvetia.piano.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.dorvetia.piano.api.models.Init;
import com.dorvetia.piano.viewmodel.MainViewModel;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import java.nio.charset.StandardCharsets;

public class Util {
    private static Util instance;
    private final Application application;
    public final SharedPreferences pref;
    /**
     * Built with new instead of a ViewModelProvider, so it is not tied to any activity's lifecycle
     * and lives as long as this Util.
     */
    public final MainViewModel mainViewModel;
    /**
     * Null after construction; it is assigned from outside this class.
     */
    public Init api_init;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    public RewardedInterstitialAd rewardedInterstitialAd;

    private Util(Application application) {
        this.application = application;
        pref = PreferenceManager.getDefaultSharedPreferences(application);
        mainViewModel = new MainViewModel(application);
    }

    /**
     * The Application creates the instance in its onCreate; activities ask for it in field
     * initialisers, before they have a context of their own.
     */
    public static Util getInstance(Context context) {
        // Calling with the Application replaces any earlier instance, discarding its view model
        // and loaded ads; an activity context reuses whatever instance exists.
        if (instance == null || context instanceof Application) {
            // Casts the application context to Application, so the context must belong to a
            // running application.
            instance = new Util((Application) context.getApplicationContext());
        }
        return instance;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; the offline test sets
        // exactly that to reach the internet-error dialog.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Decodes the Base64 that the API uses for server links and tdl. */
    public String decode(String encoded) {
        // With Base64.DEFAULT, line breaks in the input are accepted; input that is not valid
        // Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public void MobileAdsInit() {
        // Starts the Mobile Ads SDK with the application context and no completion listener.
        MobileAds.initialize(application);
    }

    public void InterstitialAdInit() {
        // Only onAdLoaded is overridden, so a failed load keeps the previous interstitialAd, which
        // is null if none has loaded yet.
        InterstitialAd.load(application, pref.getString("admob_interstitial", ""), new AdRequest.Builder().build(),
                new AdLoadCallback<InterstitialAd>() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    public void RewardedAdInit() {
        // Same pattern: a failed load keeps the previous rewardedAd.
        RewardedAd.load(application, pref.getString("admob_rewarded", ""), new AdRequest.Builder().build(),
                new AdLoadCallback<RewardedAd>() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }
                });
    }

    public void RewardedInterstitialAdInit() {
        // Same pattern: a failed load keeps the previous rewardedInterstitialAd.
        RewardedInterstitialAd.load(application, pref.getString("admob_rewarded_interstitial", ""), new AdRequest.Builder().build(),
                new AdLoadCallback<RewardedInterstitialAd>() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        rewardedInterstitialAd = ad;
                    }
                });
    }
}
