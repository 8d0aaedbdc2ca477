/*
 * Lists the two push channel types, C2DM and GCM.
 */
package com.seltevex.kmb.mobile.engine;

public enum PushType{
	C2DM,
	GCM;
}
