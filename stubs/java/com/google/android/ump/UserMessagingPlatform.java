// Stand-in for the User Messaging Platform's entry point: one ConsentInformation per application;
// the "form" records the user's answer at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext();
        if (consentInformation == null || consentInformation.context != app) {
            consentInformation = new ConsentInformation(app);
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        // Shows no form, unlike the SDK; consent is settled at once.
        if (!information.consentObtained) information.consentObtained = !information.userRefuses;
        listener.onConsentFormDismissed(null);
    }
}
