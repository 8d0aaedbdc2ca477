package com.seltevex.kmb.mobile.engine;

import android.graphics.drawable.Drawable;

/** Receives an image fetched by ImageLoadRequest.load, on the main thread. */
public interface ImageLoadListener
{
    void onImageLoaded(ImageLoadRequest request, Drawable image, long position);
}
