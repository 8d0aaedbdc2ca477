package com.seltevex.kmb.mobile;

/**
 * Attribute sets read by the custom views, as made by aapt from res/values/attrs.xml. The views
 * read them by index in the declared order.
 */
public final class Styleables {

	/** AdBanner: 0 display mode, 1 ad width, 2 ad height, 3 ad space code, 4 display seconds. */
	public static final int[] AdImage = R.styleable.AdImage;

	/** TextFitTextView: 0 minimum text size (sp), 1 default text size (sp). */
	public static final int[] TextFitTextView = R.styleable.TextFitTextView;

	private Styleables() {
	}
}
