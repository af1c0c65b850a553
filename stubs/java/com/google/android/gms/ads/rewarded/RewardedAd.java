// Stand-in for the Google Mobile Ads SDK's rewarded ad: every load answers no fill.
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest request, AdLoadCallback<RewardedAd> callback) {
        // Fails synchronously, unlike the SDK.
        callback.onAdFailedToLoad(new LoadAdError());
    }
}
