/*
 * Callback that receives a success flag together with a promo text.
 */
package com.seltevex.kmb.mobile.engine;

public interface ResultCallback {
	public abstract void onResult(boolean result, String promoText);
}
