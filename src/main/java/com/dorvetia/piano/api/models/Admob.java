/*
 * Gson model of the "admob" block of the init reply: one ad unit id per format, plus second
 * variants for interstitial, rewarded and rewarded interstitial. Any key missing from the JSON
 * leaves its field null.
 */
package com.dorvetia.piano.api.models;

import com.google.gson.annotations.SerializedName;

public class Admob {
    @SerializedName("app_id")
    private String appId;
    @SerializedName("app_open")
    private String appOpen;
    private String banner;
    private String interstitial;
    /**
     * The JSON key "native" is a Java keyword, so the field has a different name and
     * SerializedName maps the key onto it.
     */
    @SerializedName("native")
    private String jsonMemberNative;
    private String rewarded;
    @SerializedName("rewarded_interstitial")
    private String rewardedInterstitial;
    private String interstitial2;
    private String rewarded2;
    @SerializedName("rewarded_interstitial2")
    private String rewardedInterstitial2;

    public String getAppId() { return appId; }

    public String getAppOpen() { return appOpen; }

    public String getBanner() { return banner; }

    public String getInterstitial() { return interstitial; }

    public String getJsonMemberNative() { return jsonMemberNative; }

    public String getRewarded() { return rewarded; }

    public String getRewardedInterstitial() { return rewardedInterstitial; }

    public String getInterstitial2() { return interstitial2; }

    public String getRewarded2() { return rewarded2; }

    public String getRewardedInterstitial2() { return rewardedInterstitial2; }
}
