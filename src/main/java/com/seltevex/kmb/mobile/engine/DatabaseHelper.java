/*
 * Gives the app one SQLite database, copied on first use from a bundled raw resource into the
 * app's database directory and then opened. SQL runs either directly through rawQuery or on a new
 * thread through queryAsync. An async result travels as a Message to a DatabaseHandler, which
 * hands it to the static listener. The static context must be set before the first getInstance,
 * because the constructor resolves the path through it. getInstance builds a new handler on every
 * call, so results arrive on the looper of whichever thread called it last.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seltevex.kmb.mobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseHelper implements Runnable
{
    private SQLiteDatabase         database;
    /**
     * Must be assigned before getInstance or the constructor runs; databasePath dereferences it.
     */
    public static Context          context;
    public static DatabaseHelper   instance;
    private final int readBufferSize = 15000;

    /**
     * Receives every async outcome through DatabaseHandler; a single static listener is shared by
     * all queries.
     */
    public static DatabaseListener listener;
    public static DbUpdateCallback callback;
    /**
     * Created with no explicit looper, so it binds to the looper of the thread calling
     * getInstance; a thread without a looper makes that constructor throw.
     */
    private static Handler         handler;
    int                            queryState;
    /**
     * Set by queryAsync together with queryState, and read back by run().
     */
    static QueryResult             pendingQuery;

    /********************************************************************************************
     * 
     * Constructor, opens the database file
     * 
     *********************************************************************************************/
    public DatabaseHelper()
    {
        database = openDatabase(databasePath());
    }

    /********************************************************************************************
     * 
     * Singleton
     *
     * @return
     * 
     ********************************************************************************************/
    public static DatabaseHelper getInstance()
    {
        // The instance is made once, but the handler is replaced on every call.
        if (instance == null) instance = new DatabaseHelper();
        handler = new DatabaseHandler();
        return instance;
    }

    /** KMB.db in the app's own database directory. */
    private static String databasePath()
    {
        return context.getDatabasePath("KMB.db").getPath();
    }

    /*********************************************************************************************************
     * 
     * Open SQLite Database from existing file
     * 
     *********************************************************************************************************/
    private SQLiteDatabase openDatabase(String path)
    {
        SQLiteDatabase db = null;
        try
        {
            // The copy happens only when no file exists, so an existing database keeps its current
            // contents across launches.
            if (new File(path).exists() == false)
            {
                new File(path).getParentFile().mkdirs();
                InputStream ins = context.getResources().openRawResource(R.raw.kmb);
                FileOutputStream fos = new FileOutputStream(path);

                byte[] buffer = new byte[readBufferSize];
                int length;

                // read returns -1 at the end of the stream, which ends the loop; the buffer of
                // 15000 bytes only sets the chunk size.
                while ((length = ins.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, length);
                }
                fos.close();
                ins.close();
            }
            // If the copy threw, db stays null and the field ends up null; rawQuery then catches
            // the resulting exception and returns a null cursor.
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
        }
        catch (FileNotFoundException ex)
        {
            Log.e("Database", "File not found");
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            Log.e("Database", "IO exception");
            ex.printStackTrace();
        }

        return db;
    }

    /**********************************************************************************
     * 
     * Runs the given query on a background thread
     * 
     ********************************************************************************/
    public void queryAsync(final QueryResult query)
    {
        // queryState 1 tells run() that pendingQuery holds work; queryAsync itself passes the
        // query straight to its own thread.
        pendingQuery = query;
        queryState = 1;

        // Each thread keeps its own request, so overlapping queries don't swap results.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                runQuery(query);
            }
        }).start();
    }

    /*
     * Runs the query
     */
    public void runQuery(QueryResult query)
    {
        try
        {
            // query.query must hold the SQL. The cursor is attached to the same object that goes
            // to the listener, and nothing here closes it.
            Cursor cursor = database.rawQuery(query.query, null);
            query.cursor = cursor;
            Message message = new Message();
            message.what = 0;
            message.obj = query;
            // The message is queued on the handler's looper, so the listener runs there rather
            // than on this worker thread.
            handler.sendMessage(message);
        }
        catch (Exception ex)
        {
            // A failure message carries no obj, so the listener learns only that the query threw,
            // not why.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /********************************************************************************
     * 
     * Do raw SQL Query 
     * 
     *******************************************************************************/
    public Cursor rawQuery(String query)
    {
        Cursor cursor = null;
        try
        {
            // A database that has been closed, for example through getDatabase(), is reopened from
            // the same path before the query runs.
            if (database.isOpen())
            {
                cursor = database.rawQuery(query, null);
            }
            else
            {
                database = openDatabase(databasePath());
                cursor = database.rawQuery(query, null);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Null whenever the query or the reopen threw, so callers must check before use.
        return cursor;
    }

    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    /************************************
     * Reset Database 
     * 
     **********************************/
    public void resetDatabase()
    {
        if (new File(databasePath()).exists())
        {
            // Deleting the file first makes openDatabase see no file and copy a fresh one from the
            // bundled resource.
            new File(databasePath()).delete();
            database = openDatabase(databasePath());
        }
    }


    /*
     *
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */

    @Override
    public void run()
    {
        // Only acts after queryAsync has set state 1; it then reruns the last pending query on the
        // calling thread.
        if (queryState == 1) runQuery(pendingQuery);
    }

}
