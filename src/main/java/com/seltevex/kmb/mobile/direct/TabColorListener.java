/*
 * Recolours the three tab labels of ResultDetailImageTab whenever the selected tab changes. The
 * selected label gets a white background with red text, and the other two get red backgrounds with
 * white text. Tab ids "1", "2" and "3" map to labels 0, 1 and 2; any other id leaves the colours
 * as they were. tabLabels must hold at least three labels, or indexing throws.
 */
package com.seltevex.kmb.mobile.direct;

import android.widget.TabHost;

import com.seltevex.kmb.mobile.R;

class TabColorListener implements TabHost.OnTabChangeListener {

	final ResultDetailImageTab tab;
	
	TabColorListener(ResultDetailImageTab activity) {
		tab = activity;
	}

	public void onTabChanged(String tabId) {

		// Example: id "2" whitens label 1 with red text and turns labels 0 and 2 red with white
		// text.
		if (tabId.equals("1")) {

			tab.tabLabels[0].setBackgroundColor(tab.getResources().getColor(R.color.White));
			tab.tabLabels[1].setBackgroundColor(tab.getResources().getColor(R.color.Red));
			tab.tabLabels[2].setBackgroundColor(tab.getResources().getColor(R.color.Red));
			tab.tabLabels[0].setTextColor(tab.getResources().getColor(R.color.Red));
			tab.tabLabels[1].setTextColor(tab.getResources().getColor(R.color.White));
			tab.tabLabels[2].setTextColor(tab.getResources().getColor(R.color.White));

		} else if (tabId.equals("2")) {

			tab.tabLabels[0].setBackgroundColor(tab.getResources().getColor(R.color.Red));
			tab.tabLabels[1].setBackgroundColor(tab.getResources().getColor(R.color.White));
			tab.tabLabels[2].setBackgroundColor(tab.getResources().getColor(R.color.Red));
			tab.tabLabels[0].setTextColor(tab.getResources().getColor(R.color.White));
			tab.tabLabels[1].setTextColor(tab.getResources().getColor(R.color.Red));
			tab.tabLabels[2].setTextColor(tab.getResources().getColor(R.color.White));

		} else if (tabId.equals("3")) {

			tab.tabLabels[0].setBackgroundColor(tab.getResources().getColor(R.color.Red));
			tab.tabLabels[1].setBackgroundColor(tab.getResources().getColor(R.color.Red));
			tab.tabLabels[2].setBackgroundColor(tab.getResources().getColor(R.color.White));
			tab.tabLabels[0].setTextColor(tab.getResources().getColor(R.color.White));
			tab.tabLabels[1].setTextColor(tab.getResources().getColor(R.color.White));
			tab.tabLabels[2].setTextColor(tab.getResources().getColor(R.color.Red));
		}
	}
}
