package com.seltevex.kmb.mobile;

import android.support.v4.app.FragmentActivity;

/** Base of the screens that hold a map fragment. */
public class KmbMapFragmentActivity extends FragmentActivity
{
}
