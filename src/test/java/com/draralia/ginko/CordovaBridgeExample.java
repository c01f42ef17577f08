package com.draralia.ginko;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Cordova host's part: loads the plug-in and hands it each call of the file named by -Dcalls,
 * one a line: the action, a space, its arguments as a JSON array.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaBridgeExample {
    @Test
    public void run() throws Exception {
        MedNTSQLitePlugin plugin = new MedNTSQLitePlugin();
        plugin.ctx = RuntimeEnvironment::getApplication;
        int n = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            int space = line.indexOf(' ');
            String action = line.substring(0, space);
            PluginResult r = plugin.execute(action, new JSONArray(line.substring(space + 1)), "call" + n++);
            System.out.println(action + " -> " + r.getStatus() + " " + r.getMessage());
        }
        plugin.onDestroy();
    }
}
