/*
 * Rotates its child views against a heading, so drawn content turns as the heading changes. Each
 * onSensorChanged call stores values[0] as the heading and invalidates the view. dispatchDraw then
 * rotates the canvas about the center, and dispatchTouchEvent rotates touches the opposite way, so
 * a tap reaches the child point drawn under the finger. Children are measured as oversized squares
 * and centered, so their rotated content still covers the view.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class HeadingMapView extends ViewGroup implements SensorListener{

	/**
	 * In degrees, as canvas.rotate and Matrix.setRotate take them; 0 draws children unrotated.
	 */
	private float heading = 0f;
	
	private SensorManager sensorManager;
	
	/**
	 * Reused every frame: dispatchDraw points its canvas field at the current, already rotated
	 * canvas before the children draw.
	 */
	private final RotationCanvas rotatedCanvas = new RotationCanvas();
	
	public HeadingMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public HeadingMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public HeadingMapView(Context context) {
		super(context);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Accuracy changes are ignored; only onSensorChanged affects the view.
	 */
	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Saving first lets restore undo the rotation, so drawing after the children is not
		// turned.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(-heading, getWidth() * 0.5f, getHeight() * 0.5f);
		rotatedCanvas.canvas = canvas;
		super.dispatchDraw(rotatedCanvas);
		canvas.restore();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchDraw rotates by -heading, so a touch is rotated back by heading before dispatching
		MotionEvent rotated = MotionEvent.obtain(ev);
		Matrix matrix = new Matrix();
		matrix.setRotate(heading, getWidth() * 0.5f, getHeight() * 0.5f);
		rotated.transform(matrix);
		// The copy is recycled after dispatch; the caller's event is left as it came.
		boolean handled = super.dispatchTouchEvent(rotated);
		rotated.recycle();
		return handled;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getWidth();
		int h = getHeight();
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
	    	final View child = getChildAt(i);
	    	final int childWidth = child.getMeasuredWidth();
	    	final int childHeight = child.getMeasuredHeight();
	    	// Children are larger than the view, so these offsets go negative. A 1131-pixel child
	    	// in a 480-wide view gets left (480-1131)/2 = -325, splitting the overflow evenly on
	    	// both sides.
	    	final int childLeft = (w - childWidth) / 2;
	    	final int childTop = (h - childHeight) / 2;
	    	child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int sideLength = 0;
		// children get a square side of the larger dimension times sqrt(2), so rotation never shows edges
		if (width > height) {
			sideLength = (int)(width * 1.4142135f);
			// sideLength now holds a MeasureSpec, not a pixel count, and is passed as both width
			// and height.
			sideLength = MeasureSpec.makeMeasureSpec(sideLength, MeasureSpec.EXACTLY);
		} else {
			// Example: a 480 by 800 view has height as the larger side, and 800 * 1.4142135 =
			// 1131.37 is truncated to 1131.
			sideLength = (int)(height * 1.4142135f);
			sideLength = MeasureSpec.makeMeasureSpec(sideLength, MeasureSpec.EXACTLY);
		}
		final int count = getChildCount();
		for (int i=0; i<count; i++) {
			final View child = getChildAt(i);
			child.measure(sideLength, sideLength);
		}
		// The view itself keeps the size its parent offers; only the children get the enlarged
		// square.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		// Only values[0] is used; the other entries are ignored.
		synchronized (this) {
			heading = values[0];
	        invalidate();            
	    }
	}
}
