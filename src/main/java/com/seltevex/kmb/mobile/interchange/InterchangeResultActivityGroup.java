/*
 * Hosts four tabs in one screen, each running an embedded child activity through the local
 * activity manager, with its window added to the containerBody frame. selectedTab records the open
 * tab from 0 to 3. onCreate opens tab 0, and onClick swaps the frame's content only when a
 * different tab is tapped. It then restyles all four buttons, icons and labels so just the chosen
 * one looks selected. Tabs 1 to 3 also send a page view through MainHomeActivity.analytics.
 */
package com.seltevex.kmb.mobile.interchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevex.kmb.mobile.KmbActivityGroup;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.R;

public class InterchangeResultActivityGroup extends KmbActivityGroup  implements
		android.view.View.OnClickListener {

	/**
	 * The frame holds the decor view of whichever child activity is open; it holds one at a time
	 * because every switch empties it first.
	 */
	private FrameLayout contentContainer = null;
	private ImageView module9Button = null;
	private ImageView module10Button = null;
	private ImageView module11Button = null;
	private ImageView module12Button = null;

	private ImageView module9Icon = null;
	private ImageView module10Icon = null;
	private ImageView module11Icon = null;
	private ImageView module12Icon = null;

	private TextView module9Label = null;
	private TextView module10Label = null;
	private TextView module11Label = null;
	private TextView module12Label = null;

	/**
	 * Tab indexes: 0 is InterchangeListActivity, 1 InterchangeMapActivity, 2
	 * InterchangeTimeTableActivity and 3 InterchangeNoticesActivity; each tab's button, icon and
	 * label fields share its module number, 9 to 12 in order.
	 */
	private int selectedTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_interchange_result_home_layout);

		contentContainer = (FrameLayout) findViewById(R.id.containerBody);

		// The first tab opens with FLAG_ACTIVITY_CLEAR_TOP under the id Module9; later tab
		// switches start their intents without that flag.
		contentContainer.addView(getLocalActivityManager()
				.startActivity(
						"Module9",
						new Intent(this, InterchangeListActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
		selectedTab = 0;

		module9Label = (TextView) findViewById(R.id.btnModule9_t);
		module10Label = (TextView) findViewById(R.id.btnModule10_t);
		module11Label = (TextView) findViewById(R.id.btnModule11_t);
		module12Label = (TextView) findViewById(R.id.btnModule12_t);

		module9Icon = (ImageView) findViewById(R.id.btnModule9_s);
		module10Icon = (ImageView) findViewById(R.id.btnModule10_s);
		module11Icon = (ImageView) findViewById(R.id.btnModule11_s);
		module12Icon = (ImageView) findViewById(R.id.btnModule12_s);

		module9Button = (ImageView) findViewById(R.id.btnModule9);
		module10Button = (ImageView) findViewById(R.id.btnModule10);
		module11Button = (ImageView) findViewById(R.id.btnModule11);
		module12Button = (ImageView) findViewById(R.id.btnModule12);

		module9Button.setOnClickListener(this);
		module10Button.setOnClickListener(this);
		module11Button.setOnClickListener(this);
		module12Button.setOnClickListener(this);

		// Only button 9 and its label get the selected look here; the icons and the other tabs
		// keep the look set by the layout.
		module9Button.setBackgroundResource(R.drawable.tab05_select);

		module9Label.setTextColor(getResources().getColor(R.color.app_blue));

	}

	@Override
	public void onClick(View view) {
		// Tapping the tab already open does nothing, because each block checks selectedTab first;
		// the four blocks test different views, so one tap runs at most one block.
		if (view == module9Button && selectedTab != 0) {
			// Emptying the frame before adding the new window keeps only one child window shown.
			contentContainer.removeAllViews();

			Intent intent = new Intent(this, InterchangeListActivity.class);
			contentContainer.addView(getLocalActivityManager()
					.startActivity("Module9", intent).getDecorView());

			// Every block sets all four buttons, icons and labels, so the styling is right
			// whichever tab was open before.
			selectedTab = 0;
			module9Button.setBackgroundResource(R.drawable.tab05_select);
			module10Button.setBackgroundResource(R.drawable.tab06);
			module11Button.setBackgroundResource(R.drawable.tab07);
			module12Button.setBackgroundResource(R.drawable.tab08);

			module9Icon.setBackgroundResource(R.drawable.tab_icon_tab05_selected);
			module10Icon.setBackgroundResource(R.drawable.tab_icon_tab06);
			module11Icon.setBackgroundResource(R.drawable.tab_icon_tab07);
			module12Icon.setBackgroundResource(R.drawable.tab_icon_tab08);
			
			module9Label.setTextColor(getResources().getColor(R.color.app_blue));
			module10Label.setTextColor(getResources().getColor(R.color.white));
			module11Label.setTextColor(getResources().getColor(R.color.white));
			module12Label.setTextColor(getResources().getColor(R.color.white));
		}

		// The map activity reads its route values from RouteSelection when it is created, so those
		// values must be set before this tab opens.
		if (view == module10Button && selectedTab != 1) {
			contentContainer.removeAllViews();

			Intent intent = new Intent(this, InterchangeMapActivity.class);
			contentContainer.addView(getLocalActivityManager()
					.startActivity("Module10", intent).getDecorView());

			selectedTab = 1;
			module9Button.setBackgroundResource(R.drawable.tab05);
			module10Button.setBackgroundResource(R.drawable.tab06_select);
			module11Button.setBackgroundResource(R.drawable.tab07);
			module12Button.setBackgroundResource(R.drawable.tab08);

			module9Icon.setBackgroundResource(R.drawable.tab_icon_tab05);
			module10Icon.setBackgroundResource(R.drawable.tab_icon_tab06_selected);
			module11Icon.setBackgroundResource(R.drawable.tab_icon_tab07);
			module12Icon.setBackgroundResource(R.drawable.tab_icon_tab08);
			
			module9Label.setTextColor(getResources().getColor(R.color.white));
			module10Label.setTextColor(getResources().getColor(R.color.app_blue));
			module11Label.setTextColor(getResources().getColor(R.color.white));
			module12Label.setTextColor(getResources().getColor(R.color.white));

			// Tabs 1 to 3 each record a page view when opened; tab 0 sends none.
			MainHomeActivity.analytics.trackPageView("/巴士線地圖");


		}

		if (view == module11Button && selectedTab != 2) {
			contentContainer.removeAllViews();

			Intent intent = new Intent(this, InterchangeTimeTableActivity.class);
			contentContainer.addView(getLocalActivityManager()
					.startActivity("Module11", intent).getDecorView());

			selectedTab = 2;
			module9Button.setBackgroundResource(R.drawable.tab05);
			module10Button.setBackgroundResource(R.drawable.tab06);
			module11Button.setBackgroundResource(R.drawable.tab07_select);
			module12Button.setBackgroundResource(R.drawable.tab08);


			module9Icon.setBackgroundResource(R.drawable.tab_icon_tab05);
			module10Icon.setBackgroundResource(R.drawable.tab_icon_tab06);
			module11Icon.setBackgroundResource(R.drawable.tab_icon_tab07_selected);
			module12Icon.setBackgroundResource(R.drawable.tab_icon_tab08);			

			module9Label.setTextColor(getResources().getColor(R.color.white));
			module10Label.setTextColor(getResources().getColor(R.color.white));
			module11Label.setTextColor(getResources().getColor(R.color.app_blue));
			module12Label.setTextColor(getResources().getColor(R.color.white));


			MainHomeActivity.analytics.trackPageView("/時間表");
		}

		if (view == module12Button && selectedTab != 3) {
			contentContainer.removeAllViews();

			// The notices activity also reads routes and bounds from RouteSelection in its
			// onCreate, so it needs them set before this tab opens.
			Intent intent = new Intent(this, InterchangeNoticesActivity.class);
			contentContainer.addView(getLocalActivityManager()
					.startActivity("Module12", intent).getDecorView());

			selectedTab = 3;
			module9Button.setBackgroundResource(R.drawable.tab05);
			module10Button.setBackgroundResource(R.drawable.tab06);
			module11Button.setBackgroundResource(R.drawable.tab07);
			module12Button.setBackgroundResource(R.drawable.tab08_select);

			module9Icon.setBackgroundResource(R.drawable.tab_icon_tab05);
			module10Icon.setBackgroundResource(R.drawable.tab_icon_tab06);
			module11Icon.setBackgroundResource(R.drawable.tab_icon_tab07);
			module12Icon.setBackgroundResource(R.drawable.tab_icon_tab08_selected);

			module9Label.setTextColor(getResources().getColor(R.color.white));
			module10Label.setTextColor(getResources().getColor(R.color.white));
			module11Label.setTextColor(getResources().getColor(R.color.white));
			module12Label.setTextColor(getResources().getColor(R.color.app_blue));
			
			MainHomeActivity.analytics.trackPageView("/乘客資訊");
		}

	}

}
