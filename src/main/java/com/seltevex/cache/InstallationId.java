package com.seltevex.cache;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id is kept in the files directory as CMINSTALLATION, so it persists across restarts.
 */
public class InstallationId {

    private static String cachedId = null;

    /**
     * Returns a unique identifier for this device,
     * if one doesn't exist, create one and save it to the app's files directory
     */
    public synchronized static String getInstallationId(Context context) {
        // Synchronized with a static cache, so the file is read at most once per process.
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "CMINSTALLATION");
            try {
                if (!installation.exists()) {
                    writeIdFile(installation, context);
                }

                cachedId = readIdFile(installation);
            } catch (Exception ex) {
                // IO errors become unchecked and propagate to the caller's thread.
                throw new RuntimeException(ex);
            }
        }
        return cachedId;
    }

    private static String readIdFile(File installation) throws IOException {

        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeIdFile(File installation, Context context) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);

        String id = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        // When ANDROID_ID is missing or equals this value, it is replaced with a random UUID of
        // 32 hex characters.
        if (id == null || id.equals("9774d56d682e549c")) {
            id = UUID.randomUUID().toString().replace("-", "");
        }

        out.write(id.getBytes());
        out.close();
    }

}
