package com.seltevex.kmb.mobile;

import android.app.Activity;

/** Base of the app's plain screens. */
public class KmbActivity extends Activity
{
}
