/*
 * An ImageView that drops its image and background drawables when detached from its window, then
 * requests garbage collection, so a removed view no longer holds those drawables.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SingleShotImageView extends ImageView {

	public SingleShotImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SingleShotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleShotImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setImageDrawable(null);
		setBackgroundDrawable(null);
		System.gc(); // 強制作記憶體回收
	}

}
