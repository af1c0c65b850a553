/*
 * Gson model of an error reply body; when update_required is absent, the flag reads as false.
 */
package com.dorvetia.piano.api.models;

import com.google.gson.annotations.SerializedName;

public class Error {
    private String message;
    @SerializedName("update_required")
    private boolean updateRequired;

    public String getMessage() { return message; }

    public boolean isUpdateRequired() { return updateRequired; }
}
