// Stand-in for the User Messaging Platform's consent state (the consent service is not to be had
// here): the request succeeds and the form gathers consent, unless a test sets userRefuses or
// requestError.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentInformation {
    final Context context;
    boolean consentObtained;
    public boolean userRefuses;
    public FormError requestError;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /**
     * Answers at once and ignores params; the SDK asks its service asynchronously.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (requestError != null) {
            onFailure.onConsentInfoUpdateFailure(requestError);
        } else {
            onSuccess.onConsentInfoUpdateSuccess();
        }
    }

    public boolean canRequestAds() {
        return consentObtained;
    }

    public void reset() {
        consentObtained = false;
    }
}
