package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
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
    public static Context          context;
    public static DatabaseHelper   instance;
    public static final String dbDirectory = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.seltevex.kmb.mobile";
    private final int readBufferSize = 15000;

    public static DatabaseListener listener;
    private static Handler         handler;
    int                            queryState;
    static QueryResult             pendingQuery;

    /********************************************************************************************
     * 
     * Constructor, opens the database file
     * 
     *********************************************************************************************/
    public DatabaseHelper()
    {
        database = openDatabase(dbDirectory + "/KMB.db");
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
        if (instance == null) instance = new DatabaseHelper();
        handler = new DatabaseHandler();
        return instance;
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
            if (new File(path).exists() == false)
            {
                InputStream ins = context.getResources().openRawResource(R.raw.kmb);
                FileOutputStream fos = new FileOutputStream(path);

                byte[] buffer = new byte[readBufferSize];
                int length;

                while ((length = ins.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, length);
                }
                fos.close();
                ins.close();
            }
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
    public void queryAsync(QueryResult query)
    {
        pendingQuery = query;
        queryState = 1;

        new Thread(this).start();
    }

    /*
     * Runs the query
     */
    public void runQuery(String query)
    {
        try
        {
            Cursor cursor = database.rawQuery(query, null);
            pendingQuery.cursor = cursor;
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
        catch (Exception ex)
        {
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
            if (database.isOpen())
            {
                cursor = database.rawQuery(query, null);
            }
            else
            {
                database = openDatabase(dbDirectory + "/KMB.db");
                cursor = database.rawQuery(query, null);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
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
        if (new File(dbDirectory + "/KMB.db").exists())
        {
            new File(dbDirectory + "/KMB.db").delete();
            database = openDatabase(dbDirectory + "/KMB.db");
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
        if (queryState == 1) runQuery(pendingQuery.query);
    }

}
