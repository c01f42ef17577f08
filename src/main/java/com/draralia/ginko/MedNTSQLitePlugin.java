/*
 * A Cordova plugin that gives JavaScript access to SQLite through three actions: "open" probes a
 * database, "execute" runs a batch of SQL statements in one transaction, and "query" returns every
 * row of one statement as a JSON array of string arrays. Each action takes the database name as
 * its first argument. It opens the database fresh through connect, which first confines the name
 * to the app's database directory, and it closes the database before replying.
 */
package com.draralia.ginko;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class MedNTSQLitePlugin extends Plugin {
    /**
     * Relative names are resolved against the directory that holds the app's databases, and
     * absolute names are kept as given. The result must canonicalize to a path strictly inside
     * that directory, so "../x.db" fails. The trailing separator in the prefix test stops a
     * sibling directory whose name merely starts with the base name from passing.
     */
    private static void checkDatabaseName(Context ctx, String name) {
        File target = new File(name);
        try {
            File base = ctx.getDatabasePath(target.getName()).getParentFile().getCanonicalFile();
            if (!target.isAbsolute()) target = new File(base, name);
            if (!target.getCanonicalPath().startsWith(base.getPath() + File.separator)) {
                throw new IllegalArgumentException("bad database name");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("bad database name", e);
        }
    }

    private static SQLiteDatabase connect(Context ctx, String name) {
         checkDatabaseName(ctx, name);
         // Version 1 with empty onCreate and onUpgrade means opening never creates tables or
         // migrates anything; a missing file just becomes an empty database.
         SQLiteOpenHelper dbGen = new SQLiteOpenHelper(ctx, name, null, 1) {
        	    
        	       @Override
        	       public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	        /* schema is managed entirely by the SQL sent from the caller */
        	       }

				@Override
				public void onCreate(SQLiteDatabase db) {
				/* schema is managed entirely by the SQL sent from the caller */
				}
        	      };

        return dbGen.getWritableDatabase();
    }
    
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
    	SQLiteDatabase db = null;
    	Cursor c = null;
    	
    	try {
            if(action.equals("open")) {
            	// open ACTION
            	if (args.length()!=1) throw new Exception("bad open call");
            	String name = args.getString(0);
                db = connect(ctx.getContext(), name);
                // The reply has the form "OK#path|maxSize|pageSize". The handle is opened only to
                // read these values, so it is closed at once.
                String msg = "OK#"+db.getPath()+"|"+db.getMaximumSize()+"|"+db.getPageSize();
                db.close();
                return new PluginResult(PluginResult.Status.OK, msg);
                
            } else if(action.equals("execute")) {
            	// execute ACTION
            	if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "execute...START");
            	if (args.length()<2) throw new Exception("bad execute call");
            	String name = args.getString(0);
                db = connect(ctx.getContext(), name);
                // All statements share one transaction. If any statement throws,
                // setTransactionSuccessful is skipped, and the endTransaction in the catch block
                // rolls the whole batch back.
                db.beginTransaction();
                int i=1;
                while (i<args.length()) {
                	db.execSQL(args.getString(i));
                    i++;
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "execute...END");
                db=null;
                // The reply counts the statements, excluding the name: four arguments give "OK#3".
                return new PluginResult(PluginResult.Status.OK, "OK#"+(args.length()-1));
                
            } else if(action.equals("query")) {
            	// query ACTION
            	if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "query...START");
            	if (args.length()!=2) throw new Exception("bad query call");
            	String name = args.getString(0);
            	String query=args.getString(1);
                db = connect(ctx.getContext(), name);
                db.beginTransaction();
            	if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "query...START 1 ["+query+"]");
                // Bind arguments are null, so the query string must be complete as sent.
                c=db.rawQuery(query,null);
            	if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "query...START 2");
                int rows_num= c.getCount();
            	if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "query...START 3");
                int cols_num=c.getColumnCount();
            	if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "query...START 4");
                JSONArray rows = new JSONArray();
                int r=0;
                // Every column is read with getString, so numbers come back as text. An empty
                // result gives an empty array.
                while(r<rows_num) {
                	c.moveToPosition(r);
                	JSONArray row = new JSONArray();
                	for (int cc=0; cc<cols_num; cc++) {
                		row.put(c.getString(cc));
                	}
                	rows.put(row);
                    r++;
                }
            	if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "query...START 5");
                c.close();
                
                db.setTransactionSuccessful(); 
                db.endTransaction();
                db.close();    
                db=null;
            	if(BuildConfig.DEBUG) Log.v("SQLitePlugin", "query...END");
                return new PluginResult(PluginResult.Status.OK, rows);
            }
            
            throw new Exception("unknown command");
                      
        } catch(Exception th) {
            // errors are reported to the caller as an OK result with an "ERR#" prefix
            String msg = "ERR#"+th.getLocalizedMessage()+"@"+action+"/"+args;
            
            if (c!=null) c.close();
            // Ending a transaction that was never marked successful rolls it back. The cursor is
            // closed before the database because it reads from that database.
            if (db!=null && db.inTransaction()) db.endTransaction();
            if (db!=null) db.close();
            return new PluginResult(PluginResult.Status.OK, msg);
        }	
	}
    
	@Override
	public boolean isSynch(String action) {
		// Returning true tells Cordova to run every action synchronously rather than on a separate
		// thread.
		return true;
	}

	@Override
	public void onDestroy() {
	}
}
