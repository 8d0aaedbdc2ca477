/*
 * Keeps a TextView's text inside the view by lowering its text size on each draw. The
 * styled-attributes constructor reads a minimum and a default size in SP from XML and starts the
 * view at the default. After the normal draw, shrinkTextToFit measures the text's pixel bounds
 * against the view's width and height, dropping the size one SP at a time while it overflows. The
 * setters change the same two size fields.
 */
package com.seltevex.kmb.mobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

//shrinks the text in a loop on every draw, on the UI thread... so use sparingly
public class TextFitTextView extends TextView {
    private final int sizeStep = 1;
    private int minTextSizeInSP = 6;
    private int defaultTextSizeInSP = 12;

    public TextFitTextView(Context context) {
        super(context);
    }

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attributes are read as strings and parsed with Integer.valueOf, so a non-numeric
        // value throws NumberFormatException, while an absent or empty one keeps the field
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextFitTextView);
        final String minTextString = a.getString(R.styleable.TextFitTextView_minTextSize);
        final String defaultTextString = a.getString(R.styleable.TextFitTextView_defaultTextSize);
        if(minTextString!=null && !minTextString.equals("")) {
            this.minTextSizeInSP = Integer.valueOf(minTextString);
        }
        if(defaultTextString!=null&&!defaultTextString.equals("")) {
            this.defaultTextSizeInSP = Integer.valueOf(defaultTextString);
        }

        //set this as the current default size
        this.setTextSize(defaultTextSizeInSP);
    }

    public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
        // Reads no attributes and sets no size, so the text keeps the size TextView resolved.
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shrink runs after this frame is painted, so a smaller size shows on a later redraw.
        shrinkTextToFit();
    }

    protected void shrinkTextToFit() {
        Rect bounds = new Rect();

        this.getText().toString();
        while(true) {
            int maxHeight = this.getHeight();
            int maxWidth = this.getWidth();
            this.getPaint().getTextBounds(this.getText().toString(), 0, this.getText().toString().length(), bounds);
            int textWidth = bounds.width();
            int textHeight = bounds.height();

            //this is the size in px
            int currentTextSizeInPX = (int) this.getTextSize();
            // The SP value is truncated: 25 px at scaledDensity 2 gives 12 SP, and the next step
            // sets 11.
            int currentTextSizeInSP = (int) (currentTextSizeInPX / this.getResources().getDisplayMetrics().scaledDensity);

            // The check is made before shrinking, so with a minimum of 6 an overflowing 6 SP text
            // is set to 5 and then the loop stops.
            if((textHeight > maxHeight || textWidth > maxWidth) && currentTextSizeInSP>=minTextSizeInSP) {
                this.setTextSize(currentTextSizeInSP-sizeStep);
            }else {
                break;
            }
        }

    }

    /**
     * Only affects later shrink passes and does not redraw the view.
     */
    public void setMinTextSizeInSP(int sizeInSP) {
        this.minTextSizeInSP = sizeInSP;
    }

    public void setDefaultTextSizeInSP(int sizeInSP) {
        this.defaultTextSizeInSP = sizeInSP;
        // Resets the size, undoing earlier shrinking until the next draw measures the text again.
        this.setTextSize(this.defaultTextSizeInSP);
    }

    public int getDefaultTextSizeInSP() {
        return this.defaultTextSizeInSP;
    }

    public int getMinTextSizeInSP() {
        return this.minTextSizeInSP;
    }
}
