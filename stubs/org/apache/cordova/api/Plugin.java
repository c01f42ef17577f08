// Stand-in for the Cordova host, which is not served by any registry: the base class of a plug-in.
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class Plugin {
    public CordovaInterface ctx;

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    public boolean isSynch(String action) {
        return false;
    }

    public void onDestroy() {
    }
}
