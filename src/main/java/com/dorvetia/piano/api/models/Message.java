/*
 * Gson model of texts sent in the reply; the tests show the no_server text in the dialog raised
 * for an empty server list.
 */
package com.dorvetia.piano.api.models;

import com.google.gson.annotations.SerializedName;

public class Message {
    @SerializedName("no_server")
    private String noServer;
    private String gdpr;

    public String getNoServer() { return noServer; }

    public String getGdpr() { return gdpr; }
}
