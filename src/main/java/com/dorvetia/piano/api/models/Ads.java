/*
 * Gson model of the "ads" block: per-placement settings, all read as strings, with their
 * snake_case JSON keys mapped through SerializedName. Each getter returns null when its key is
 * absent from the reply.
 */
package com.dorvetia.piano.api.models;

import com.google.gson.annotations.SerializedName;

public class Ads {
    @SerializedName("app_open")
    private String appOpen;
    @SerializedName("connect_button")
    private String connectButton;
    @SerializedName("before_connect")
    private String beforeConnect;
    @SerializedName("menu_button")
    private String menuButton;
    @SerializedName("menu_button_type")
    private String menuButtonType;
    @SerializedName("switch_server")
    private String switchServer;
    @SerializedName("switch_server_type")
    private String switchServerType;

    public String getAppOpen() { return appOpen; }

    public String getConnectButton() { return connectButton; }

    public String getBeforeConnect() { return beforeConnect; }

    public String getMenuButton() { return menuButton; }

    public String getMenuButtonType() { return menuButtonType; }

    public String getSwitchServer() { return switchServer; }

    public String getSwitchServerType() { return switchServerType; }
}
