// Stand-in for the Cordova host, which is not served by any registry: the answer a plug-in hands back to the web app.
package org.apache.cordova.api;

import org.json.JSONArray;

public class PluginResult {
    public enum Status { OK }

    private final Status status;
    private final String message;

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, message.toString());
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
