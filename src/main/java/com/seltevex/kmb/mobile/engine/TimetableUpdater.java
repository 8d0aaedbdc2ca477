/*
 * Checks a server for new timetable data and applies it. checkUpdate allows one check per day,
 * then sends a version request, and every finished NetworkTask comes back to onResult, which
 * routes on the task's type string. A version reply picks a dialog or starts a download. A full
 * timetable archive is saved, unzipped into dataDir and followed by bundled web assets. Delta data
 * is parsed into entries and handed to DbUpdateThread. Each step sets fields that a later step
 * reads (URLs, entries, dialogMessage, progressDialog, asset flags), so the steps run in the order
 * the server replies dictate.
 */
package com.seltevex.kmb.mobile.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.parser.PlistStringParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TimetableUpdater implements UpdateListener
{
    /**
     * Chunk size for unzip's copy loop.
     */
    private final int    bufferSize           = 2048;

    // ================================
    //   Call back Interface
    // ================================
    DbUpdateCallback     listener;

    // ==================
    //  Parent Activity
    // ==================
    Activity             activity;

    // =========================
    //   Respond fields
    // =========================
    ArrayList            entries;
    /**
     * Set only when the version reply has an "updateurl" key; otherwise the previous value stays.
     */
    String               updateUrl;
    /**
     * Like the other URL fields, overwritten only when its key is present, so a value from an
     * earlier reply to this instance can persist.
     */
    private String       deltaDataUrl;
    /**
     * A non-empty value makes startDownload fetch the full archive first; empty or null skips
     * straight to the delta data.
     */
    private String       timetableDataUrl;
    /**
     * "0" means download, "10002" shows the open-link dialog, and anything else, including ""
     * after a parse failure, shows the info dialog.
     */
    private String       responseCode;
    private String       messageTc;
    private String       messageSc;
    private String       messageEn;
    private String       country;
    /**
     * One of the three reply messages, chosen by locale in parseResponse and shown by every update
     * dialog.
     */
    private String       dialogMessage;
    private String       language;
    /**
     * The three asset flags become true in the order css, jquery, js as ensureWebAssets finds each
     * file in dataDir.
     */
    private boolean      bootstrapCssReady    = false;
    private boolean      jqueryReady          = false;
    private boolean      bootstrapJsReady     = false;

    final Handler        handler;
    DatabaseHelper       database;
    ProgressDialog       progressDialog;
    /**
     * Empty means not resolved yet; once set it ends with a separator, so file names are appended
     * directly.
     */
    private String       dataDir              = "";
    /**
     * Taken from the task's extra on the version reply; true asks the user before downloading,
     * false downloads at once.
     */
    private boolean      forceUpdate          = false;

    // ==============
    //   URL config
    // ==============
    private String       versionCheckUrl      = "http://updates.example/checkupdateapp_android_v2.php?version=";
    /**
     * Prefix for asset downloads: ensureFile appends the file name, such as "jquery.js".
     */
    private String       baseUrl = "http://203.0.113.10:8080/test_project/app_v1_offline/";

    /**************************************************************
     * 
     *  Constructor
     *  
     * @param activity
     * @param database
     * @param listener
     * 
     *************************************************************/
    public TimetableUpdater(Activity activity, DatabaseHelper database, DbUpdateCallback listener)
    {
        this.handler = new DbUpdateHandler(this);

        this.activity = activity;
        this.database = database;
        this.listener = listener;

        // dataDir is always empty at this point, so the folder is resolved here; it needs
        // activity, which is assigned above.
        if (dataDir.equals("")) initDataDir();
    }

    /**
     * Extract ZIP file to a specific path
     *
     * @param zipFile
     * @param extractTo
     * @throws IOException
     */
    private void unzip(File zipFile, String extractTo) throws IOException
    {
        File file = new File(extractTo);
        // The target folder is created up front so entries can be written into it.
        if (!file.isDirectory())
        {
            file.mkdirs();
        }
        ZipInputStream zipInput = new ZipInputStream(new FileInputStream(zipFile));
        try
        {
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInput.getNextEntry()) != null)
            {
                // Entry paths are formed as extractTo plus the entry name, so extractTo must end
                // with a separator, as dataDir does.
                String name = resolveEntry(extractTo, zipEntry.getName()).getPath();
                if (zipEntry.isDirectory())
                {
                    File fmd = new File(name);
                    // Directory entries only create folders and write no data.
                    if (!fmd.isDirectory()) fmd.mkdirs();
                    continue;
                }
                // false opens in overwrite mode, so an entry replaces any older file of the same
                // name.
                FileOutputStream fout = new FileOutputStream(name, false);
                try
                {
                    byte buffer[] = new byte[bufferSize];
                    for (int c = zipInput.read(buffer); c > 0; c = zipInput.read(buffer))
                    {
                        fout.write(buffer, 0, c);
                    }
                    zipInput.closeEntry();
                }
                finally
                {
                    fout.close();
                }
            }
        }
        finally
        {
            zipInput.close();
        }
    }

    /**
     * Canonicalizes both paths and rejects any entry that resolves outside extractTo, which aborts
     * the whole extraction with an IOException.
     */
    private File resolveEntry(String extractTo, String entryName) throws IOException
    {
        File base = new File(extractTo).getCanonicalFile();
        File target = new File(extractTo + entryName).getCanonicalFile();
        // The separator in the prefix test matters: with base "/c/timetable", an entry resolving
        // to "/c/timetable2/x" fails the check, while "/c/timetable/x" passes.
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator))
        {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return target;
    }

    /**
     * Writes into dataDir; any failure is only printed, so callers can't tell if the file was
     * written.
     */
    private void writeFile(String name, byte[] data)
    {
        try
        {
            String path = dataDir + name;
            File file = new File(path);
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(data);
            fout.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Write Timetable file
     *
     * @param data
     */
    private void saveTimetable(byte[] data) throws IOException
    {
        // Every entry is written to the same timetable.dat from offset zero, so the file ends up
        // with the last entry's bytes. onResult then unzips that file, so the download is an
        // archive whose entry is itself an archive.
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data); // convert byte array to inputstream
        ZipInputStream zipInputStream = new ZipInputStream(byteInputStream); // input stream of the zip file

        File file = new File(dataDir + "timetable.dat");
        // Ensures the file exists before the entry loop.
        file.createNewFile();

        @SuppressWarnings("unused")
        ZipEntry zipEntry = null;
        while ((zipEntry = zipInputStream.getNextEntry()) != null)
        {
            FileOutputStream fout = new FileOutputStream(file); // output stream of the file

            byte[] buffer = new byte[1024];
            int count;
            while ((count = zipInputStream.read(buffer)) > 0)
            {
                fout.write(buffer, 0, count);
            }
            fout.close();
            zipInputStream.closeEntry();
        }
    }

    /********************************************************
     * 
     * Get external cache directory
     *
     * @return
     * 
     *******************************************************/
    @SuppressLint("NewApi")
    private String getExternalCachePath(String external)

    {
        // getExternalCacheDir returns null when external storage is unavailable; the
        // NullPointerException this causes is caught in initDataDir, which then falls back.
        return activity.getApplicationContext().getExternalCacheDir().getAbsolutePath() + File.separator + external + File.separator;
    }

    /**
     *  Parse xml data to arraylist
     *  
     * @param data
     * @return
     */
    private ArrayList parseXml(byte[] data)
    {
        // Starts empty and is replaced only after a complete parse, so any failure returns an
        // empty list rather than a partial one.
        ArrayList entries = new ArrayList<Object>();

        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // PlistStringParser matches element local names, which needs a namespace-aware parser
            spf.setNamespaceAware(true);
            SAXParser parser = spf.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Refuse external entities in the downloaded data, and the plist DTD a DOCTYPE names
            try
            {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // An unsupported feature throws a SAXException subclass; it's printed and parsing
                // goes ahead.
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }
            PlistStringParser xmlParser = new PlistStringParser();
            reader.setContentHandler(xmlParser);
            reader.parse(new InputSource(new ByteArrayInputStream(data)));
            // The handler's collected values become the result only after parse returns normally.
            entries = xmlParser.getValues();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return entries;
    }

    /*********************************************************
     * 
     * Initialize data directory
     * 
     ********************************************************/
    private void initDataDir()
    {
        // Reset so that the fallback below runs whenever the external path couldn't be resolved.
        dataDir = "";

        try
        {
            // The external cache is tried first.
            dataDir = getExternalCachePath("timetable");
            File dataDirectory = new File(dataDir);
            if (dataDirectory.exists() == false)
            {
                dataDirectory.mkdirs();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Falls back to the internal cache folder only when the external path failed.
        if (dataDir.equals(""))
        {
            try
            {
                dataDir = getCacheDirPath("timetable");
                File dataDirectory = new File(dataDir);
                if (dataDirectory.exists() == false)
                {
                    dataDirectory.mkdirs();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /*******************************************************
     * 
     * Get app default cache directory
     * 
     *********************************************************/
    private String getCacheDirPath(String subdir)
    {
        return activity.getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + subdir + File.separator;
    }

    /**********************************************************************
     * 
     * Show update dialog when force update
     * 
     ********************************************************************/
    private void showUpdateDialog()
    {
        // Shown for a forced update: it can't be dismissed by back press, and the two buttons go
        // to the download and cancel listeners, which receive this updater.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.update).setMessage(dialogMessage).setCancelable(false).setPositiveButton(activity.getString(R.string.enter), new DbUpdateDownloadListener(this)).setNegativeButton(activity.getString(R.string.cancel), new DbUpdateCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Show dialog for response code 10002
     */
    private void showOpenLinkDialog()
    {
        // Shown for reply code 10002; the positive button goes to the open-link listener and the
        // negative to the ignore listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.update).setMessage(dialogMessage).setCancelable(false).setPositiveButton(activity.getString(R.string.enter), new DbUpdateOpenLinkListener(this)).setNegativeButton(activity.getString(R.string.cancel), new DbUpdateIgnoreListener(this));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     *   Copy file from assets to timetable dir
     * 
     * @param filename
     */
    private void copyAsset(String filename)
    {
        // Copies one bundled asset to dataDir under the same name; an IOException is logged here
        // and not rethrown.
        String newFileName;
        AssetManager assetManager = activity.getAssets();
        InputStream in = null;
        OutputStream out = null;
        newFileName = dataDir + filename;

        try
        {
            in = assetManager.open(filename);
            File outFile = new File(newFileName);
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        }
        catch (IOException e)
        {
            Log.e("tag", "Failed to copy asset file: " + filename, e);
        }
    }

    /**
     * Show response message dialog
     */
    private void showInfoDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.update).setMessage(dialogMessage).setCancelable(false).setPositiveButton(activity.getString(R.string.enter), new DbUpdateDismissListener(this));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Download essential file for apply timetable update
     * 
     * @return
     */
    private boolean ensureFile(String filename)
    {
        // Returns true when the file already exists. Otherwise it starts a type "4" download of
        // baseUrl plus the name and returns false; the result comes back through onResult, which
        // writes the file and runs ensureWebAssets again.
        boolean ready = true;

        String path = dataDir + filename;
        String url = this.baseUrl + filename;
        File file = new File(path);
        if (file.exists() == false)
        {
            UpdateTask task = new UpdateTask();
            task.url = url;
            // Type "4" sends the result to the web asset branch of onResult, and extra carries the
            // file name for writeFile.
            task.type = "4";
            task.extra = "" + filename;

            NetworkTask networkTask = new NetworkTask(this, task);
            networkTask.execute();
            ready = false;
        }
        return ready;
    }

    /**
     * Show toast message
     *   
     * @param message
     */
    private void showToast(String message)
    {
        // Short toast on the application context.
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show none update message dialog
     */
    private void showNoUpdateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // Reached when the last recorded update is under a day old.
        builder.setTitle(R.string.update).setMessage(R.string.noupdate).setCancelable(false).setPositiveButton(activity.getString(R.string.enter), new DbUpdateCloseListener(this));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Copy all require plugin
     * 
     * @return
     */
    private boolean copyWebAssets()
    {
        boolean ready = false;

        try
        {
            copyAsset("bootstrap.min.css");
            copyAsset("jquery.js");
            copyAsset("bootstrap.min.js");
            // copyAsset handles its own IOException, so this flag turns false only on other
            // exceptions.
            ready = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ready;
    }

    /**
     * Download all require plugin with ensure file
     * 
     * @return
     */
    private boolean ensureWebAssets()
    {
        // Fetches at most one missing asset per call, in a fixed order. Example: with only the css
        // missing, the css download starts and false is returned; when it arrives, the next call
        // finds css, then jquery and js already present, and returns true.
        if (bootstrapCssReady == false)
        {
            bootstrapCssReady = ensureFile("bootstrap.min.css");
        }
        if (bootstrapCssReady && jqueryReady == false)
        {
            jqueryReady = ensureFile("jquery.js");
        }
        if (bootstrapCssReady && jqueryReady && bootstrapJsReady == false)
        {
            bootstrapJsReady = ensureFile("bootstrap.min.js");
        }

        return (bootstrapCssReady && jqueryReady && bootstrapJsReady);
    }

    /**
    * Creates and shows a progress dialog, then begins downloading.
    *
    *
    */
    final void startDownload()
    {
        // Show the progress dialog
        progressDialog = new ProgressDialog(this.activity);
        // A non-cancelable bar with a range of 0 to 100, starting at 0.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.update));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();

        // A full timetable URL takes priority; the delta data is then requested only after the
        // archive is applied.
        if (timetableDataUrl != null && timetableDataUrl.equals("") == false)
        {
            UpdateTask task = new UpdateTask();
            task.url = timetableDataUrl;
            // Type "2" routes the reply to the archive branch of onResult.
            task.type = "2";

            NetworkTask networkTask = new NetworkTask(this, task);
            networkTask.execute();
        }
        else
        {
            requestDeltaData();
        }
    }

    /**
     * Download delta data file  
     */
    private void requestDeltaData()
    {
        UpdateTask task = new UpdateTask();
        task.url = deltaDataUrl;
        // Type "3" routes the reply to the delta branch, which parses it and starts the background
        // thread.
        task.type = "3";

        NetworkTask networkTask = new NetworkTask(this, task);
        networkTask.execute();
    }

    /**
     * start back ground tast
     */
    private void startBackgroundTask()
    {
        new DbUpdateThread(this).start();
    }

    /**
     * 
     * Get data output folder path
     * 
     * @return
     */
    public String getDataDir()
    {
        // Resolves the folder on demand in case it's still empty.
        if (dataDir.equals("")) initDataDir();
        return dataDir;
    }

    /**
     * Router between Update task
     */
    @Override
    public void onResult(UpdateTask task)
    {
        /*
         task.type = 1 ==> Version check
         task.type = 2 ==> Timetable download
         task.type = 3 ==> DeltaData download
         task.type = 4 ==> Web asset download
         */

        if (task.type.equals("1")) // Version check
        {
            // extra is the "1" or "0" that checkUpdate stored, so the force flag travels with the
            // request.
            Boolean forceUpdate = (task.extra != null && task.extra.equals("1") ? true : false);

            this.forceUpdate = forceUpdate;

            // The reply bytes are decoded with the platform default charset before JSON parsing.
            parseResponse(new String(task.getData()));

            if (responseCode.equals("0")) //  Request update download
            {
                // A forced update asks first through a dialog; otherwise the download starts
                // immediately.
                if (this.forceUpdate)
                {
                    showUpdateDialog();
                }
                else
                {
                    startDownload();
                }
            }
            else if (responseCode.equals("10002"))
            {
                showOpenLinkDialog();
            }

            //response code: 10004 OR other unknown codes
            else if (responseCode.equals("10004"))
            {
                showInfoDialog();
            }
            else
            {
                showInfoDialog();
            }
        }
        else if (task.type.equals("2")) // Timetable download
        {
            boolean ready = false;
            try
            {

                saveTimetable(task.getData());
                ready = true;
            }
            catch (IOException e)
            {
                ready = false;
                e.printStackTrace();
            }

            /* unzip the timetable data */
            if (ready)
            {
                ready = false;
                try
                {
                    // timetable.dat is extracted into the same folder it sits in.
                    unzip(new File(dataDir + "timetable.dat"), dataDir);
                    ready = true;
                }
                catch (Exception e)
                {

                    e.printStackTrace();
                }
            }
            /* Copy js assets */
            boolean assetsReady = copyWebAssets();

            if (ready && assetsReady)
            {
                // Delta data is requested only when the archive was saved, extracted and the
                // assets copied.
                requestDeltaData();
            }
            else
            {
                // Nothing was applied: close the progress dialog without recording an update
                progressDialog.dismiss();
            }
        }
        else if (task.type.equals("3")) // Delta data download
        {
            // The background thread starts even when parsing returned an empty list.
            entries = parseXml(task.getData());
            startBackgroundTask();
        }
        else if (task.type.equals("4")) //JS Assets download
        {
            // extra holds the file name that ensureFile set, so the file keeps its download name
            // in dataDir.
            writeFile(task.extra.toString(), task.getData());
            if (ensureWebAssets())
            {
                requestDeltaData();
            }
        }

    }

    @Override
    public void onFinished()
    {
        // A download failed: close the progress dialog if one is showing
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Parse check version response 
     * 
     * @param jsonString
     */
    public void parseResponse(String jsonString)
    {
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject(jsonString);
            Log.v("updatedb", "" + jsonObject.toString());
            // These four keys are required: a missing one makes getString throw, which ends up in
            // the catch below.
            responseCode = jsonObject.getString("responsecode");
            messageTc = jsonObject.getString("responsemsgtc");
            messageSc = jsonObject.getString("responsemsgsc");
            messageEn = jsonObject.getString("responsemsgen");

            if (jsonObject.has("updateurl")) updateUrl = jsonObject.getString("updateurl");
            if (jsonObject.has("deltadataurl")) deltaDataUrl = jsonObject.getString("deltadataurl");
            if (jsonObject.has("timetabledataurl")) timetableDataUrl = jsonObject.getString("timetabledataurl");

            System.out.println("responsecode :" + responseCode);
            System.out.println("responsemsgtc :" + messageTc);
            System.out.println("responsemsgsc :" + messageSc);
            System.out.println("responsemsgen :" + messageEn);
            System.out.println("updateurl :" + updateUrl);

            // Locale picks the message. Example: zh with TW or HK gets the traditional text, zh
            // with CN gets the simplified text, and zh with SG or any other language gets the
            // English text.
            country = activity.getResources().getConfiguration().locale.getCountry();
            language = activity.getResources().getConfiguration().locale.getLanguage();

            if (country.equals("TW") && language.equals("zh"))
            {
                dialogMessage = messageTc;
            }
            else if (country.equals("HK") && language.equals("zh"))
            {
                dialogMessage = messageTc;
            }
            else if (country.equals("CN") && language.equals("zh"))
            {
                dialogMessage = messageSc;
            }
            else
            {
                dialogMessage = messageEn;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A reply that can't be read (or lacks a key) takes the unknown-code branch: nothing is downloaded
            responseCode = "";
        }
    }

    /**
     * Start checking process
     * @param forceUpdate
     */
    public void checkUpdate(boolean forceUpdate)
    {
        SharedPreferences prefs = activity.getSharedPreferences("KMB", Context.MODE_PRIVATE);

        // The last recorded time in milliseconds, where 0 means none has been stored.
        long startTime = prefs.getLong("UPDATETIME", 0);
        long current = System.currentTimeMillis();
        // With no record, the start is set one day back, so the test below fails and the check
        // goes ahead.
        startTime = (startTime == 0) ? current - (24 * 3600 * 1000) : startTime; //check now if never recorded

        // Example: a record from 20 hours ago is still inside the 24-hour window, so only the
        // no-update dialog shows.
        if (current < startTime + (24 * 3600 * 1000))
        {
            showNoUpdateDialog(); //less than 1 day since last update
        }
        else
        {
            String versionName = null;
            try
            {
                // If this lookup fails, versionName stays null, and the concatenation below
                // appends the text "null".
                versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            UpdateTask task = new UpdateTask();
            // The installed version name is appended to the version check address as its query
            // value.
            task.url = versionCheckUrl + versionName;
            task.type = "1";
            // The force flag rides along in extra and is read back when the version reply arrives.
            task.extra = (forceUpdate ? "1" : "0");

            NetworkTask networkTask = new NetworkTask(this, task);
            networkTask.execute();

            // The toast appears as soon as the request is started, before any reply.
            showToast(activity.getString(R.string.Check_update)); // show checking
        }
    }
}
