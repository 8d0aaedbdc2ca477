/*
 * Feeds a list with a mix of rows: a banner row at position 0, stop rows showing route, stop, name
 * and ETA, and ad rows at position 4 and every ninth position after it. getCount sizes the list
 * from the stop count. getView maps each position back to a stop index by removing the banner row
 * and the ad rows before it, so the two formulas must change together. Stop rows read StopEntry
 * objects from the constructor's list and ask EtaManager to format each ETA against the current
 * time.
 */
package com.seltevex.eta;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltevex.advertisement.AdBanner;
import com.seltevex.advertisement.AdBannerListener;
import com.seltevex.kmb.mobile.R;

import java.util.ArrayList;

public class StopListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getView casts each element to StopEntry, so any other element
     * type fails with ClassCastException.
     */
    private ArrayList stops;
    private Activity activity;
    /**
     * When true, every stop row shows "--" instead of a formatted ETA.
     */
    private boolean predictionsDisabled = false;
    private String searchText = "";
    private int lastPosition = 0;

    public StopListAdapter(Activity activity, ArrayList stops) {
        this.stops = stops;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Adds the banner row and the ad rows. With at least 4 stops, one ad follows the third
        // stop and another follows each further 8 stops: 12 stops give 12 + 8/8 + 2 = 15 rows,
        // with ads at 4 and 13. Below 4 stops, (size - 4) / 8 truncates toward zero, so 3 stops
        // give 3 + 0 + 1 = 4 rows and no ad.
        if (stops.size() >= 4)
            return stops.size() + (stops.size() - 4) / 8 + 2;
        else
            return stops.size() + (stops.size() - 4) / 8 + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than a StopEntry, so callers must map positions to
        // stops themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Index into stops, skipping the banner row and the ad rows
        int adRowsBefore = position / 9;
        // Position 1 holds the first stop. Past position 4, the banner and every ad at or before
        // this position are subtracted, so position 14 gives 13 - (10/9 + 1) = 11. Up to position
        // 4, position / 9 is 0, so position 3 maps to index 2.
        int stopIndex = position - 1;
        if (position > 4) {
            stopIndex -= (position - 4) / 9 + 1;
        } else {
            stopIndex -= adRowsBefore;
        }


        if (position == 0) {
            // A recycled view is reused only if it already holds the banner, and refresh runs only
            // on a fresh inflation. The cast requires the hosting activity to implement
            // AdBannerListener.
            if (convertView == null || (convertView.findViewById(R.id.adBannerMain) == null)) {
                convertView = activity.getLayoutInflater().inflate(R.layout.new_mst_ad, null);
                AdBanner adBanner = (AdBanner) convertView.findViewById(R.id.adBannerMain);
                adBanner.setInterface((AdBannerListener) activity);
                adBanner.refresh();
            }
        } else if (position == 4 || (position > 4 && (position - 4) % 9 == 0)) {
            // Ad rows sit at positions 4, 13, 22 and so on. A recycled ad view keeps the ad it
            // already loaded; a request is built only on a fresh inflation, with the emulator
            // registered as a test device.
            if (convertView == null || convertView.findViewById(R.id.ad_view) == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.new_google_ad, null);
                AdView adView = (AdView) convertView.findViewById(R.id.ad_view);

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();

                // Start loading the ad.
                adView.loadAd(adRequest);

            }
        } else {

            // A recycled LinearLayout is never reused as a stop row and is replaced by a fresh
            // inflation.
            if (convertView == null || ((convertView instanceof LinearLayout))) {

                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.new_eta_box2, null);
            }


            // Shades cycle by stop index, so index 3 (position 5) takes the same colors as index
            // 0. Each branch sets all three views, so a recycled row never keeps another row's
            // shade.
            int shade = stopIndex % 3;
            if (shade == 0) {
                convertView.findViewById(R.id.e_route).setBackgroundColor(activity.getResources().getColor(R.color.blue1));
                convertView.findViewById(R.id.con).setBackgroundColor(activity.getResources().getColor(R.color.white));
                convertView.findViewById(R.id.min_t).setBackgroundColor(activity.getResources().getColor(R.color.white));
            } else if (shade == 1) {
                convertView.findViewById(R.id.e_route).setBackgroundColor(activity.getResources().getColor(R.color.blue2));
                convertView.findViewById(R.id.con).setBackgroundColor(activity.getResources().getColor(R.color.grey1));
                convertView.findViewById(R.id.min_t).setBackgroundColor(activity.getResources().getColor(R.color.grey1));
            } else if (shade == 2) {
                convertView.findViewById(R.id.e_route).setBackgroundColor(activity.getResources().getColor(R.color.blue3));
                convertView.findViewById(R.id.con).setBackgroundColor(activity.getResources().getColor(R.color.grey2));
                convertView.findViewById(R.id.min_t).setBackgroundColor(activity.getResources().getColor(R.color.grey2));
            }

            // Past the last stop, the row keeps only its shading and whatever text the recycled
            // view already held.
            if (stopIndex < stops.size()) {

                ImageView bookmark = (ImageView) convertView
                        .findViewById(R.id.bookmark);
                if (((StopEntry) stops.get(stopIndex)).isBookmarked()) {
                    bookmark.setVisibility(View.VISIBLE);
                } else {
                    bookmark.setVisibility(View.GONE);
                }

                ((TextView) convertView.findViewById(R.id.e_route))
                        .setText(((StopEntry) stops.get(stopIndex)).getRouteNo());
                ((TextView) convertView.findViewById(R.id.e_stop))
                        .setText(((StopEntry) stops.get(stopIndex)).getStop());
                ((TextView) convertView.findViewById(R.id.stopname))
                        .setText(((StopEntry) stops.get(stopIndex)).getStopName());

                if (!predictionsDisabled) {

                    if ((((StopEntry) stops.get(stopIndex)).getEta()) != null) {
                        // The text reflects the clock at this getView call, so it changes only
                        // when the row is bound again.
                        String eta = EtaManager.getInstance().formatEta(((StopEntry) stops.get(stopIndex)).getEta(), System.currentTimeMillis());

                        // The two arrival markers are matched literally and replaced by localized
                        // strings, and the unit label is hidden.
                        if (eta.equals("Arr")) {
                            ((TextView) convertView.findViewById(R.id.e_min))
                                    .setText(R.string.arr);

                            convertView.findViewById(R.id.e_min_text)
                                    .setVisibility(View.GONE);
                        } else if (eta.equals("Arr/\nDep")) {
                            ((TextView) convertView.findViewById(R.id.e_min))
                                    .setText(R.string.arrdep);
                            convertView.findViewById(R.id.e_min_text)
                                    .setVisibility(View.GONE);
                        } else {
                            ((TextView) convertView.findViewById(R.id.e_min))
                                    .setText(eta);
                            // Only "1" takes the singular unit; every other text takes the plural.
                            if (eta.equals("1")) {
                                ((TextView) convertView
                                        .findViewById(R.id.e_min_text))
                                        .setText(R.string.min);
                            } else {
                                ((TextView) convertView
                                        .findViewById(R.id.e_min_text))
                                        .setText(R.string.mins);
                            }
                            convertView.findViewById(R.id.e_min_text)
                                    .setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((TextView) convertView.findViewById(R.id.e_min))
                                .setText("--");
                        // A missing ETA shows "--" and still shows the unit label.
                        convertView.findViewById(R.id.e_min_text)
                                .setVisibility(View.VISIBLE);
                    }


                } else {
                    ((TextView) convertView.findViewById(R.id.e_min))
                            .setText("--");
                    convertView.findViewById(R.id.e_min_text)
                            .setVisibility(View.VISIBLE);
                }

                // No ETA shown for entries without an ETA code
                if (((StopEntry) stops.get(stopIndex)).getStopCode().equals("")) {
                    ((TextView) convertView.findViewById(R.id.e_min)).setText("");
                    // This check runs after the ETA branches, so an empty stop code blanks the ETA
                    // even when predictions are enabled.
                    convertView.findViewById(R.id.e_min_text).setVisibility(View.GONE);
                }

            }
        }

        // Returns whichever of the three row kinds was inflated or recycled.
        return convertView;
    }


}
