// Stand-in for the Google Mobile Ads SDK's rewarded interstitial ad: every load answers no fill.
package com.google.android.gms.ads.rewardedinterstitial;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<RewardedInterstitialAd> callback) {
        // Fails synchronously, unlike the asynchronous SDK.
        callback.onAdFailedToLoad(new LoadAdError());
    }
}
