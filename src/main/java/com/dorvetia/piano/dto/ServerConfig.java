/*
 * Server entry that MmkvManager stores as Gson JSON. All fields are fixed at construction except
 * testDelayMillis, which is written after a TCP connect test.
 */
package com.dorvetia.piano.dto;

public class ServerConfig {
    private final String serverid;
    private final String subscriptionId;
    private final String protocol;
    private final String address;
    private final int port;
    /**
     * Zero until a test has run; the ping test stores -1 when the connect fails.
     */
    private long testDelayMillis;

    /**
     * subscriptionId and protocol have no getters here, but Gson still writes them because it
     * serialises fields directly.
     */
    public ServerConfig(String serverid, String subscriptionId, String protocol, String address, int port) {
        this.serverid = serverid;
        this.subscriptionId = subscriptionId;
        this.protocol = protocol;
        this.address = address;
        this.port = port;
    }

    public String getServerid() { return serverid; }

    public String getAddress() { return address; }

    public int getPort() { return port; }

    public long getTestDelayMillis() { return testDelayMillis; }

    public void setTestDelayMillis(long testDelayMillis) { this.testDelayMillis = testDelayMillis; }
}
