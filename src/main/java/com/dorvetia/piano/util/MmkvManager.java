/*
 * Stores server configs in MMKV. The SERVER_CONFIG store maps each key to a ServerConfig as Gson
 * JSON, and the MAIN store holds the JSON list of keys, in insertion order, under ANG_CONFIGS.
 * encodeServerConfig writes the config before adding its key to the list. Both stores open in
 * multi-process mode, so every process of the app reads the same data.
 */
package com.dorvetia.piano.util;

import com.dorvetia.piano.dto.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MmkvManager {
    public static final MmkvManager INSTANCE = new MmkvManager();
    private static final String KEY_ANG_CONFIGS = "ANG_CONFIGS";
    private final Gson gson = new Gson();

    private MMKV mainStorage() {
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    }

    private MMKV serverStorage() {
        return MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE);
    }

    /** The server keys in the order they were imported. */
    public List<String> decodeServerList() {
        String json = mainStorage().decodeString(KEY_ANG_CONFIGS);
        // If no list is stored yet, returns a new empty mutable list, so callers may add to it.
        if (json == null) return new ArrayList<>();
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public ServerConfig decodeServerConfig(String guid) {
        String json = serverStorage().decodeString(guid);
        // An unknown key gives null, which callers must check for.
        return json == null ? null : gson.fromJson(json, ServerConfig.class);
    }

    /** Stores the config under guid, or under a new key when guid is empty, and lists the key. */
    public String encodeServerConfig(String guid, ServerConfig config) {
        // The new key is a random UUID with its dashes removed, 32 hex characters.
        String key = guid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : guid;
        serverStorage().encode(key, gson.toJson(config));
        List<String> list = decodeServerList();
        // Writing to an existing key overwrites its config but keeps its position in the list.
        if (!list.contains(key)) {
            list.add(key);
            mainStorage().encode(KEY_ANG_CONFIGS, gson.toJson(list));
        }
        return key;
    }

    public void encodeServerTestDelayMillis(String guid, long delay) {
        ServerConfig config = decodeServerConfig(guid);
        // An unknown guid is ignored rather than creating an entry.
        if (config == null) return;
        config.setTestDelayMillis(delay);
        // Writes only the config; the key list is left alone because the key is already in it.
        serverStorage().encode(guid, gson.toJson(config));
    }

    public void removeAllServer() {
        // Removes only the key list from MAIN, so other MAIN keys, such as the selected server the
        // tests read, remain; every entry in SERVER_CONFIG is cleared.
        mainStorage().removeValueForKey(KEY_ANG_CONFIGS);
        serverStorage().clearAll();
    }
}
