/*
 * Turns newline-separated server links into ServerConfig entries stored through MmkvManager,
 * clearing every stored server first unless append is true. Each accepted line gets a new random
 * key, so importing the same text twice stores duplicates.
 */
package com.dorvetia.piano.util;

import com.dorvetia.piano.api.models.ServersItem;
import com.dorvetia.piano.dto.ServerConfig;

import java.net.URI;
import java.net.URISyntaxException;

public class AngConfigManager {
    public static final AngConfigManager INSTANCE = new AngConfigManager();

    /** Imports each line scheme://credentials@host:port#remarks; headNode, if set, replaces the host. */
    public int importBatchConfig(String servers, String subid, boolean append, ServersItem item, String headNode) {
        if (!append) MmkvManager.INSTANCE.removeAllServer();
        int count = 0;
        // Splits on LF or CRLF. A blank line parses as a URI with no scheme and is skipped by the
        // check below.
        for (String line : servers.split("\\r?\\n")) {
            try {
                URI uri = new URI(line.trim());
                if (uri.getScheme() == null || uri.getHost() == null || uri.getPort() < 0) continue;
                // A non-null headNode replaces the host on every line of the batch; the port still
                // comes from each line.
                String host = headNode != null ? headNode : uri.getHost();
                MmkvManager.INSTANCE.encodeServerConfig("",
                        new ServerConfig(item.getId(), subid, uri.getScheme(), host, uri.getPort()));
                count++;
            } catch (URISyntaxException e) {
                // not a link: skipped
            }
        }
        // Counts only the lines that were stored; it is 0 when none parsed.
        return count;
    }
}
