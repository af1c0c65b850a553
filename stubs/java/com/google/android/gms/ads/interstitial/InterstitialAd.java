// Stand-in for the Google Mobile Ads SDK's interstitial ad: every load answers no fill.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        // Fails synchronously, unlike the asynchronous SDK.
        callback.onAdFailedToLoad(new LoadAdError());
    }
}
