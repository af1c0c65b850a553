// Stand-in for the Google Mobile Ads SDK (not served here): nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike the SDK, which starts itself.
     */
    public static void initialize(Context context) {
    }
}
