// Stand-in for Google Mobile Ads' AdView: a plain grey box reading "Ad"; loadAd, pause, resume and
// destroy only change its state. No ad network is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdRequest lastRequest;
    private boolean paused;
    private boolean destroyed;
    private final TextView label;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFDDDDDD);
        label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(0xFF555555);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void loadAd(AdRequest request) {
        if (!destroyed) {
            lastRequest = request;
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        lastRequest = null;
        removeAllViews();
    }
}
