// Stand-in for the Cordova host, which is not served by any registry: the activity that loads the plug-in.
package org.apache.cordova.api;

import android.content.Context;

public interface CordovaInterface {
    Context getContext();
}
