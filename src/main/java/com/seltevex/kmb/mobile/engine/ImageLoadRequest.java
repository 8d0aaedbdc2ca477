package com.seltevex.kmb.mobile.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Loads images by URL through a file cache: one folder per cache name in the app's cache
 * directory, one file per URL. load() fetches in the background and hands the image to the
 * listener on the main thread; loadDrawable() returns an image that is already cached, or null.
 */
public class ImageLoadRequest
{
    public Activity          activity;
    public ImageLoadListener listener;
    private final String     cacheName;

    private ImageLoadRequest(Activity activity, String cacheName)
    {
        this.activity = activity;
        this.cacheName = cacheName;
    }

    public static ImageLoadRequest create(Activity activity, String cacheName)
    {
        return new ImageLoadRequest(activity, cacheName);
    }

    /**
     * Fetches the image unless it is cached, then passes it with the given position to the
     * listener, if there is one.
     */
    public void load(final String url, final int position)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    File file = cacheFile(url);
                    if (!file.exists())
                    {
                        byte[] data = NetworkTask.download(url);
                        File part = new File(file.getPath() + ".part");
                        FileOutputStream out = new FileOutputStream(part);
                        out.write(data);
                        out.close();
                        part.renameTo(file);
                    }
                    final Drawable drawable = loadDrawable(url);
                    if (drawable != null && listener != null)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.onImageLoaded(ImageLoadRequest.this, drawable, position);
                            }
                        });
                    }
                }
                catch (IOException e)
                {
                    Log.e("ImageLoadRequest", "Image not loaded: " + url, e);
                }
            }
        }, "ImageLoadRequest").start();
    }

    /** The cached image of this URL, or null if it has not been loaded yet. */
    public Drawable loadDrawable(String url)
    {
        File file = cacheFile(url);
        if (!file.exists()) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) return null;
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    private File cacheFile(String url)
    {
        File dir = new File(activity.getCacheDir(), cacheName);
        dir.mkdirs();
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
