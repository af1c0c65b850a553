/*
 * One server entry from the reply: an id and a Base64 link that getLink decodes on each call,
 * using the Util passed in.
 */
package com.dorvetia.piano.api.models;

import com.dorvetia.piano.ui.Util;

public class ServersItem {
    private String id;
    private String link;

    public String getId() { return id; }

    public String getLink(Util util) { return util.decode(link); }
}
