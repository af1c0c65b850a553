/*
 * Root Gson model of the init reply, grouping the server list, messages, ad unit ids, ad settings
 * and config; any block missing from the JSON is null.
 */
package com.dorvetia.piano.api.models;

import java.util.List;

public class Init {
    private List<ServersItem> servers;
    private Message message;
    private Admob admob;
    private Ads ads;
    private Config config;

    public List<ServersItem> getServers() { return servers; }

    public Message getMessage() { return message; }

    public Admob getAdmob() { return admob; }

    public Ads getAds() { return ads; }

    public Config getConfig() { return config; }
}
