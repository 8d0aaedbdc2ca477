/*
 * Plays a video from the "url" extra full screen with standard playback controls. It finishes with
 * RESULT_OK, returning the launching intent, both when the user presses close and when playback
 * reports an error. On configuration changes it replaces the new configuration's locale with one
 * built from the "language" and "country" extras before passing it on.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Locale;

public class MoviePlayerActivity extends KmbActivity implements MediaPlayer.OnErrorListener
{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before setContentView so the window is created without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.movieplayer_layout);

		String url = getIntent().getStringExtra("url");
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mc = new MediaController(this);
		mc.setAnchorView(videoView);
		videoView.setOnErrorListener(this);
		videoView.setMediaController(mc);
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Both extras must be present: the Locale constructor throws NullPointerException on a
		// null language or country.
		Locale locale = new Locale(getIntent().getStringExtra("language"), getIntent().getStringExtra("country"));
		newConfig.locale = locale;
		Log.v("KMB", newConfig.toString());
		Log.v("KMB", "Locale " + Locale.getDefault().getLanguage() + " "
				+ Locale.getDefault().getCountry());
		super.onConfigurationChanged(newConfig);
	}

	public void closeButtonClick(View v)
	{
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// An error ends the screen the same way as the close button, so the caller sees RESULT_OK
		// either way.
		setResult(Activity.RESULT_OK, getIntent());
		finish();
		return false;
	}
}
