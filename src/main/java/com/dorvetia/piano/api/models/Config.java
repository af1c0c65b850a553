/*
 * Gson model of the "config" block. Because cc is an int and gdpr_status a boolean, they read as 0
 * and false when absent, not null.
 */
package com.dorvetia.piano.api.models;

import com.google.gson.annotations.SerializedName;

public class Config {
    @SerializedName("ads_load")
    private String adsLoad;
    private int cc;
    /**
     * Arrives Base64-encoded; the tests build it with Base64.encodeToString.
     */
    private String tdl;
    @SerializedName("gdpr_status")
    private boolean gdprStatus;

    public String getAdsLoad() { return adsLoad; }

    public int getCc() { return cc; }

    public String getTdl() { return tdl; }

    public boolean isGdprStatus() { return gdprStatus; }
}
