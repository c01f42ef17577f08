/*
 * Tests the plug-in through its execute entry point, with Robolectric supplying the application
 * context, and checks the text each action answers. Answers start with "OK#" or "ERR#"; an error
 * echoes the action and its arguments after "@", and a query answers rows as a JSON array of
 * strings or nulls.
 */
package com.draralia.ginko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class MedNTSQLitePluginTest {
    private static String call(String action, Object... args) {
        MedNTSQLitePlugin plugin = new MedNTSQLitePlugin();
        plugin.ctx = RuntimeEnvironment::getApplication;
        // A fresh plug-in is built for every call; status is always expected OK, so failures show
        // only in the message text.
        PluginResult r = plugin.execute(action, new JSONArray(java.util.Arrays.asList(args)), "c");
        assertEquals(PluginResult.Status.OK, r.getStatus());
        return r.getMessage();
    }

    @Test
    public void openAnswersTheFileInTheDatabasesFolderAndRefusesOthers() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("a.db").getPath();
        assertTrue(call("open", "a.db").startsWith("OK#" + path + "|"));
        // The echoed arguments use the escaped slash that JSONArray's toString writes.
        assertEquals("ERR#bad database name@open/[\"..\\/x.db\"]", call("open", "../x.db"));
    }

    @Test
    public void executeRunsAllStatementsAndQueryAnswersTheRows() {
        // Three statements run, so the answer counts 3.
        assertEquals("OK#3", call("execute", "a.db", "create table t(x,y)",
                "insert into t values(1,'one')", "insert into t values(2,null)"));
        assertEquals("[[\"1\",\"one\"],[\"2\",null]]", call("query", "a.db", "select x,y from t order by x"));
    }

    @Test
    public void failedCallsKeepNoStatementOrCursorAndLeaveTheDatabaseUsable() {
        call("execute", "a.db", "create table t(x)", "insert into t values(1)");
        assertTrue(call("execute", "a.db", "insert into t values(2)", "bogus").startsWith("ERR#"));
        assertTrue(call("query", "a.db", "select * from nosuch").startsWith("ERR#"));
        // A blob literal column is expected to answer an error rather than a row.
        assertTrue(call("query", "a.db", "select x'00'").startsWith("ERR#"));
        // Collecting and finalizing lets ShadowCloseGuard report any statement or cursor left
        // unclosed.
        System.gc();
        System.runFinalization();
        assertEquals("[]", ShadowCloseGuard.getErrors().toString());
        // Only row 1 remains, so the failed batch's insert of 2 was not kept.
        assertEquals("[[\"1\"]]", call("query", "a.db", "select x from t"));
    }

    @Test
    public void wrongArgumentCountAndUnknownActionAnswerErr() {
        assertEquals("ERR#bad open call@open/[]", call("open"));
        assertEquals("ERR#bad execute call@execute/[\"a.db\"]", call("execute", "a.db"));
        assertEquals("ERR#bad query call@query/[\"a.db\"]", call("query", "a.db"));
        assertEquals("ERR#unknown command@drop/[\"a.db\"]", call("drop", "a.db"));
    }
}
