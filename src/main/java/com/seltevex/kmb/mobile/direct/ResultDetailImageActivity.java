/*
 * Shows one bus stop on one route: a header with the route number and stop name, a map or
 * street-view panorama, and a live list of arrival times, plus a button that bookmarks the stop.
 * onCreate reads route, bound, stop code and seq from the intent and subscribes to EtaManager,
 * either directly or after a request for all routes. It then registers this activity as the
 * listener. onEtaResult receives each answer, turns pushed arrays into display rows through
 * showEtaList, and subscribes again with the newest update sequence so that pushes keep coming.
 * Three tab buttons decide which panel is visible by moving fragment views between containers.
 * Pausing makes incoming pushes ignored, and resuming subscribes again.
 */
package com.seltevex.kmb.mobile.direct;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltevex.eta.EtaListener;
import com.seltevex.eta.EtaManager;
import com.seltevex.eta.EtaRequest;
import com.seltevex.eta.EtaRequestType;
import com.seltevex.kmb.mobile.KmbMapFragmentActivity;
import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.MapfullActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.adapter.EtaListAdapter;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.DatabaseListener;
import com.seltevex.kmb.mobile.engine.DeviceUtils;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.QueryResult;
import com.seltevex.kmb.mobile.engine.ScreenInfo;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.kmb.mobile.ui.TextFitTextView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class ResultDetailImageActivity extends KmbMapFragmentActivity implements
        OnMapReadyCallback, EtaListener, UpdateListener, DatabaseListener {
    /**
     * Only null-checked in onDestroy; nothing in this class assigns it.
     */
    private Thread worker;
    /**
     * The stop code as passed in the intent, which may contain dashes; stopId holds the same code
     * with dashes removed.
     */
    String stopCode;
    /**
     * Filled as a side effect of getStopName and written into a bookmark entry, so they stay null
     * until getStopName has run once.
     */
    private String stopNameEn, stopNameTc, stopNameCn;
    private String routeNo;
    private String bound;
    private String seq;
    private String stopId;
    private SupportMapFragment mapFragment;
    private RelativeLayout mapStreetLayout;
    private RelativeLayout mapTwoLayout;
    private RelativeLayout mapTwoContainer;
    private SupportStreetViewPanoramaFragment streetViewFragment;
    private ArrayList routeList;
    private Button photoButton;
    private Button mapButton;
    private Button etaButton;
    private TextView disclaimerView;
    private ImageView mapZoom;
    private EtaListAdapter etaAdapter;
    private RelativeLayout etaListLayout;
    private ListView etaList;
    /**
     * Latest pushed ETA array; showEtaList reads it, and it is also handed unfiltered to the list
     * adapter.
     */
    private JSONArray etas;
    /**
     * Raw "ex" timestamp of each ETA entry, indexed like etas rather than like the visible rows.
     */
    private String[] exTimes;
    private Boolean hasEta = false;
    /**
     * One row per ETA entry with two columns: index 0 is true when the entry's "ei" is "Y", index
     * 1 when its "w" is "Y".
     */
    private Boolean[][] flags;
    private Boolean[][] lastFlags;
    private String[] lastExTimes;
    private String[] lastTexts;
    private Boolean etaShown = false;
    private int pushCount = 0;
    private TextFitTextView busNoLabel;
    /**
     * Update sequence of the last push, sent back when subscribing again; -1 means no push has
     * been received yet.
     */
    private long lastSeq = -1;
    private Boolean etaLoaded = false;
    private Boolean resumed = true;
    private Boolean destroyed = false;
    private Boolean etaPushed = false;
    Boolean active = true;
    /**
     * Guards bookmarkBtnPress: the press is handled only while this is false, and it stays true
     * until onCreate has finished.
     */
    private boolean bookmarking = true;
    /**
     * Set by onPause and cleared by onResume; while true, onEtaResult drops ETAPUSH results.
     */
    private boolean paused = false;
    private AdView adView;

    private String country, language;
    private DatabaseHelper database;

    private CheckBox gpsCheckBox;

    /**
     * Returns the stop name in the column that matches the device locale and, on every call,
     * caches all three language variants in the stopName fields. The query has limit 1. The loop
     * reads the first row before any check, so the stop code is expected to match a row.
     */
    private String getStopName(String stopCode) {
        // quotes are doubled so the stop code stays a single SQL literal
        Cursor s = database
                .rawQuery("SELECT stop_name, stop_name_chi, stop_name_cn FROM kmb_RS_stopinfo where stop_code = '"
                        + stopCode.replace("'", "''") + "' limit 1");
        String result = null;
        Boolean lastOne = false;
        s.moveToFirst();
        do {
            // TW and HK with Chinese use the stop_name_chi column, CN with Chinese uses
            // stop_name_cn, and every other locale, including non-Chinese languages in those
            // countries, uses stop_name.
            if (this.country.equals("TW") && language.equals("zh")) {
                result = s.getString(s
                        .getColumnIndex("stop_name_chi"));


            } else if (this.country.equals("HK") && language.equals("zh")) {
                result = s.getString(s
                        .getColumnIndex("stop_name_chi"));

            } else if (this.country.equals("CN") && language.equals("zh")) {
                result = s.getString(s
                        .getColumnIndex("stop_name_cn"));

            } else {
                result = s.getString(s.getColumnIndex("stop_name"));

            }

            stopNameEn = s.getString(s
                    .getColumnIndex("stop_name"));
            stopNameCn = s.getString(s
                    .getColumnIndex("stop_name_cn"));
            stopNameTc = s.getString(s
                    .getColumnIndex("stop_name_chi"));
            lastOne = s.moveToNext();
        } while (lastOne);

        s.close();

        return result;
    }

    /**
     * Reads the stop's lat and lng columns and returns them shifted and scaled instead of as
     * stored. For example, a lat value of 400 becomes (400 - 29) / 17 ≈ 21.82, and an lng value of
     * 140 becomes (140 - 23) / 13 = 9.
     */
    final LatLng getStopLatLng(String stopCode) {
        double lat = 0;
        double lng = 0;
        Cursor s = database
                .rawQuery("select * from kmb_rs_stopinfo WHERE stop_code = '"
                        + stopCode.replace("'", "''") + "' limit 1 ");
        Boolean lastOne = false;
        s.moveToFirst();
        do {
            lng = s.getDouble(s.getColumnIndex("lng"));
            lat = s.getDouble(s.getColumnIndex("lat"));
            lastOne = s.moveToNext();

        } while (lastOne);

        s.close();
        return new LatLng((lat - 29) / 17,
                (lng - 23) / 13);
    }

    /**
     * Picks the header text size in SP. Tablets not at density 320 get 25 at density 240 and 28
     * otherwise; everything else gets 20. For example, a tablet at density 160 gets 28, and a
     * phone at 240 gets 20.
     */
    private int getBusNoTextSize() {
        int result = 0;
        if (DeviceUtils.isTablet(this)
                && ScreenInfo.getInstance().getDensity() != 320) {
            result = (ScreenInfo.getInstance().getDensity() == 240 ? 25 : 28);
        } else {
            result = 20;
        }

        return result;

    }

    @Override
    public void onFailure() {

    }

    /**
     * Runs once the map fragment's map is available. It centres the camera on the stop at zoom 15,
     * drops a pin, and only then attaches the GPS checkbox listener, because that listener needs
     * the map and the stop position. Before this point the checkbox has no listener from this
     * class.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        final LatLng stopLatLng = getStopLatLng(this.stopCode);

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(stopLatLng, 15));
        googleMap.addMarker(new MarkerOptions().position(stopLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
        googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        gpsCheckBox.setOnCheckedChangeListener(new LocationToggleListener(this, googleMap, stopLatLng));
    }

    @Override
    public void onResult(UpdateTask task) {

    }

    @Override
    public void onSuccess(QueryResult result) {

    }

    /**
     * Handles the three EtaManager answer types. ETAGET only reveals the ETA button. ETAPUSH
     * carries live data and keeps the subscription alive. ETAGETALL decides whether this route
     * supports ETA at all.
     */
    @Override
    public void onEtaResult(JSONArray etaArray, EtaRequestType reqType, Object request) {
        if (reqType == EtaRequestType.ETAGET) {
            try {
                // The ETA button becomes visible only for a non-empty result; an empty array
                // leaves hasEta as it was.
                if (etaArray.length() > 0) {
                    this.hasEta = true;
                    this.etaButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.hasEta = false;
            }
        } else if (reqType == EtaRequestType.ETAPUSH) {
            Log.v("etadated", "rerere" + ((EtaRequest) request).seq);
            // Pushes that arrive while the activity is paused are dropped entirely; onResume then
            // calls refreshEta to subscribe again.
            if (!paused) {
                // A push is accepted only if route, bound, seq and the dash-free stop code all
                // match this screen, so answers for another stop are ignored.
                if ((etaArray != null)
                        && this.routeNo.equals(((EtaRequest) request).routeNo)
                        && this.bound.equals(((EtaRequest) request).bound)
                        && this.stopCode.replace("-", "").equals(
                        ((EtaRequest) request).stopId)
                        && this.seq.equals(((EtaRequest) request).seq)) {
                    this.etas = etaArray;
                    this.etaLoaded = true;
                    this.showEtaList();
                    // The update sequence from this push is stored and sent with the new
                    // subscription.
                    this.lastSeq = ((EtaRequest) request).updateSeq;
                    EtaManager.getInstance().subscribeEtaWithUpdate(this,
                            this.routeNo, this.bound,
                            this.stopCode,
                            this.seq,
                            this.lastSeq
                    );
                    Thread loader = new ReloadThread(this);

                    if (!loader.isAlive()) {
                        loader.start();
                    }
                    this.etaPushed = true;

                    if (this.pushCount >= 0) {
                        this.pushCount = 0;
                    }
                } else if (this.routeNo.equals(((EtaRequest) request).routeNo)
                        && this.bound.equals(((EtaRequest) request).bound)
                        && this.stopCode.replace("-", "").equals(
                        ((EtaRequest) request).stopId)
                        && this.seq.equals(((EtaRequest) request).seq)) {
                    if (this.lastSeq <= (((EtaRequest) request).updateSeq)) {
                        EtaManager.getInstance().subscribeEtaWithUpdate(this,
                                this.routeNo,
                                this.bound, this.stopCode,
                                this.seq,
                                ((EtaRequest) request).updateSeq);
                    }
                    this.lastSeq = ((EtaRequest) request).updateSeq;

                }
            }
        } else if (reqType == EtaRequestType.ETAGETALL) {
            // When data is present, the route number of the first entry is used to save stop ids.
            // The saved list is then read back whether or not data came.
            try {
                if (etaArray != null) {
                    String allRouteNo = etaArray.getJSONObject(0).getString("r_no");
                    EtaManager.getInstance().saveStopIds(this, allRouteNo);
                }
                this.routeList = EtaManager.getInstance().getSavedStopIds(this);

                for (int i = 0; i < this.routeList.size(); i++) {
                    // Compares the route number with each saved entry and subscribes once for
                    // every equal entry. If there are none, hasEta stays false and the no-ETA
                    // disclaimer is shown.
                    if (this.routeNo.equals(this.routeList.get(i))) {
                        this.hasEta = true;
                        this.etaButton.setVisibility(View.VISIBLE);
                        EtaManager.getInstance().subscribeEta(this, this.routeNo,
                                this.bound, this.stopCode, this.seq);
                    }
                }
                if (this.hasEta == false) {
                    disclaimerView.setText(R.string.eta_disclaimer_case_no);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Drops any pending requests and subscribes again from lastSeq; onResume calls it after a
     * pause.
     */
    public void refreshEta() {


        EtaManager.getInstance().clearRequests();
        EtaManager.getInstance().subscribeEtaWithUpdate(this,
                this.routeNo, this.bound, this.stopCode, this.seq, this.lastSeq);


    }




    public void backBtnPress(View view) {
        finish();
    }

    /**
     * Appends the current route, bound, stop and seq as a bookmark in the "KMBookmark"
     * preferences. Entries are stored under indexed keys such as route_key0 and route_key1, and
     * KMBlength holds the count.
     */
    public void bookmarkBtnPress(View view) {
        if (bookmarking == false) {


            bookmarking = true;
            boolean same = false;
            SharedPreferences bookmarkRecord =
                    getSharedPreferences("KMBookmark", MODE_PRIVATE);
            // At most 8 bookmarks are kept. For example, with 3 stored, the new entry is written
            // under suffix 3 and KMBlength becomes 4. With 8 stored, only the limit dialog is
            // shown.
            int arraySize = bookmarkRecord.getInt("KMBlength", 0);
            if (arraySize < 8) {

                for (int i = 0; i < arraySize; i++) {
                    String routeValue = bookmarkRecord.getString("route_key" + i, " ");
                    String boundValue = bookmarkRecord.getString("bound_key" + i, " ");
                    String stopIdValue = bookmarkRecord.getString("stop_key" + i, " ");
                    String seqValue = bookmarkRecord.getString("seq_key" + i, " ");
                    // An entry counts as a duplicate only when all four of route, bound, stopId
                    // and seq match; the stop names are not compared.
                    if (this.routeNo.equals(routeValue)
                            && this.bound.equals(boundValue)
                            && this.stopId.equals(stopIdValue)
                            && this.seq.equals(seqValue)) {
                        same = true;
                        new AlertDialog.Builder(ResultDetailImageActivity.this)
                                .setMessage(R.string.bookmarksame)
                                .setPositiveButton(android.R.string.ok, null)
                                .create().show();
                        break;
                    }

                }

                if (!same) {
                    SharedPreferences.Editor bookmarkEditor =
                            bookmarkRecord.edit();
                    bookmarkEditor.putString("route_key" + arraySize,
                            this.routeNo);
                    bookmarkEditor.putString("bound_key" + arraySize, this.bound);
                    bookmarkEditor.putString("stop_key" + arraySize, this.stopId);
                    bookmarkEditor.putString("seq_key" + arraySize, this.seq);
                    // These three names are cached by getStopName, which onCreate calls before
                    // bookmarking is enabled.
                    bookmarkEditor.putString("en_key" + arraySize, stopNameEn);
                    bookmarkEditor.putString("tc_key" + arraySize, stopNameTc);
                    bookmarkEditor.putString("cn_key" + arraySize, stopNameCn);
                    bookmarkEditor.putInt("KMBlength", arraySize + 1);
                    // commit writes synchronously, so the new count is stored before the
                    // confirmation dialog appears.
                    bookmarkEditor.commit();
                    String bookmarkLabelAnalytics = this.routeNo + " & "
                            + this.bound + " & " + stopId + " & " + seq;

                    MainHomeActivity.analytics.trackEvent("\u6211\u7684\u6700\u611b", "\u6211\u7684\u6700\u611b", bookmarkLabelAnalytics, -1);
                    new AlertDialog.Builder(ResultDetailImageActivity.this)
                            .setMessage(R.string.bookmarked)
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();

                }

            } else {
                new AlertDialog.Builder(ResultDetailImageActivity.this)
                        .setMessage(R.string.bookmarkmax)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
                return;
            }
        }
        bookmarking = false;

    }

    /**
     * Rebuilds the ETA list from etas. Entries whose expiry is at or before the server-adjusted
     * current time are skipped. Kept entries are packed into the first rows, and the remaining
     * rows are padded so every array keeps length etas.length().
     */
    public void showEtaList() {
        if (this.etas != null) {
            this.etaLoaded = true;

            // The current time plus EtaManager's time offset is compared against each entry's
            // expiry.
            Date currentDate = new Date(System.currentTimeMillis()
                    + EtaManager.getInstance().getTimeOffset());

            try {
                this.disclaimerView.setText(getString(R.string.eta_disclaimer_case_2));
                String[] texts = new String[this.etas.length()];
                this.exTimes = new String[this.etas.length()];

                int[] dimensions = {this.etas.length(), 2};

                this.flags = (Boolean[][]) (Array.newInstance(Boolean.class,
                        dimensions));
                Boolean[] gps = new Boolean[this.etas.length()];
                int i = 0;
                for (int j = 0; j < this.etas.length(); j++) {
                    this.exTimes[j] = this.etas.getJSONObject(j).getString(
                            "ex");
                    // The expiry is read from fixed character offsets of the "ex" string: year
                    // from 0-4, month from 5-7, day from 8-10, hour, minute and second from 11-13,
                    // 14-16 and 17-19. It is interpreted in GMT+8, and the month is reduced by one
                    // because Calendar months start at 0.
                    Calendar exDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                    exDate.set(Integer.parseInt(exTimes[j].substring(0, 4)),
                            Integer.parseInt(exTimes[j].substring(5, 7)) - 1,
                            Integer.parseInt(exTimes[j].substring(8, 10)),
                            Integer.parseInt(exTimes[j].substring(11, 13)),
                            Integer.parseInt(exTimes[j].substring(14, 16)),
                            Integer.parseInt(exTimes[j].substring(17, 19)));
                    if (currentDate.before(exDate.getTime())) {
                        // formatEta is given the raw system time, not the offset-adjusted time
                        // used for the expiry check.
                        String eta = EtaManager.getInstance().formatEta(
                                this.etas.getJSONObject(j),
                                System.currentTimeMillis());
                        String etaHead;
                        // The formatted text is split at the first "-": the part before it chooses
                        // the label, and the part after it is appended unchanged.
                        if (eta.indexOf("-") != -1) {
                            etaHead = eta.substring(0, eta.indexOf("-"));
                        } else {
                            etaHead = eta;
                        }
                        // "Arr" and "Arr/\nDep" heads are replaced by localized strings, with the
                        // newline removed from the arrdep one.
                        if (etaHead.equals("Arr")) {
                            if (eta.indexOf("-") == -1) {
                                texts[i] = getString(R.string.arr);
                            } else {
                                texts[i] = getString(R.string.arr)
                                        + eta.substring(eta.indexOf("-") + 1,
                                        eta.length());
                            }
                        } else if (etaHead.equals("Arr/\nDep")) {
                            if (eta.indexOf("-") == -1) {

                                texts[i] = getString(R.string.arrdep).replace("\n", "");

                            } else {
                                texts[i] = getString(R.string.arrdep).replace("\n", "")
                                        + eta.substring(eta.indexOf("-") + 1,
                                        eta.length());
                            }

                        } else if (eta.length() > 3) {
                            if (eta.indexOf("-") == -1) {
                                texts[i] = eta;

                            } else {
                                if (eta.substring(0, eta.indexOf("-"))
                                        .equals("1")) {
                                    texts[i] = eta.substring(0,
                                            eta.indexOf("-"))
                                            + getString(R.string.min)
                                            + eta.substring(eta.indexOf("-") + 1,
                                            eta.length());
                                } else {
                                    texts[i] = eta.substring(0,
                                            eta.indexOf("-"))
                                            + getString(R.string.mins)
                                            + eta.substring(eta.indexOf("-") + 1,
                                            eta.length());
                                }
                            }

                        } else {
                            // Short texts get a unit appended, singular only for "1". For example,
                            // "5" becomes "5" plus mins.
                            if (etaHead.equals("1")) {
                                texts[i] = eta + getString(R.string.min);
                            } else {
                                texts[i] = eta + getString(R.string.mins);
                            }

                        }

                        // An "eot" of "E" marks the row as not GPS-based; every other value counts
                        // as GPS.
                        if (this.etas.getJSONObject(j)
                                .getString("eot").equals("E")) {
                            gps[i] = false;

                        } else {
                            gps[i] = true;

                        }
                        if (this.etas.getJSONObject(j)
                                .getString("ei").equals("Y")) {
                            this.flags[i][0] = true;

                        } else {
                            this.flags[i][0] = false;

                        }
                        if (this.etas.getJSONObject(j)
                                .getString("w").equals("Y")) {
                            this.flags[i][1] = true;

                        } else {
                            this.flags[i][1] = false;

                        }
                        // i counts only kept entries, so row i can come from a later index j in
                        // etas.
                        i++;
                    }

                }
                // Rows left after the kept entries get a blank text, false flags and gps true.
                for (; i < this.etas.length(); i++) {
                    texts[i] = " ";
                    this.flags[i][0] = false;
                    this.flags[i][1] = false;
                    gps[i] = true;
                }
                this.etaAdapter = new EtaListAdapter(this, texts, gps,
                        this.flags, this.etas);

                this.etaList.setAdapter(this.etaAdapter);

                // These keep the same array references, not copies, of the list that was just
                // shown.
                this.lastFlags = this.flags;
                this.lastExTimes = this.exTimes;
                this.lastTexts = texts;
            } catch (JSONException e) {
                e.printStackTrace();

                Log.v("etadated", "catchcatch");
            }

        }
    }

    /**
     * Selects the ETA tab: the ETA button gets a white background with red text, the other two
     * buttons get red backgrounds with white text, and the zoom icon and panels are toggled. The
     * map and street panels are not hidden here.
     */
    public void etaButtonPress(View view) {
        String labelAnalytics = this.routeNo + " & " + this.bound + " & "
                + getStopName(this.stopCode);
        if (hasEta) {
        }
        if (!this.etaShown) {
            this.etaShown = true;
        }
        this.photoButton.setBackgroundColor(this.getResources().getColor(
                R.color.Red));
        this.photoButton.setTextColor(this.getResources().getColor(
                R.color.White));
        this.mapButton.setBackgroundColor(this.getResources().getColor(
                R.color.Red));
        this.mapButton.setTextColor(this.getResources().getColor(R.color.White));
        this.etaButton.setBackgroundColor(this.getResources().getColor(
                R.color.White));
        this.etaButton
                .setTextColor(this.getResources().getColor(R.color.Red));
        this.mapZoom.setVisibility(View.GONE);


        this.etaListLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onFinished() {

    }

    /**
     * Selects the map tab. The street view is removed from its container first, and the map
     * fragment's view is added only if its container is empty. A view that already has a parent
     * cannot be added again.
     */
    public void mapButtonPress(View view) {
        String labelAnalytics = this.routeNo + " & " + this.bound + " & "
                + getStopName(this.stopCode);
        MainHomeActivity.analytics.trackEvent("Bus stop", "Stop Map", labelAnalytics, -1);

        mapStreetLayout.removeAllViews();
        if (mapTwoContainer.getChildCount() == 0) {
            mapTwoContainer.addView(mapFragment.getView());
        }
        mapTwoLayout.setVisibility(View.VISIBLE);
        mapStreetLayout.setVisibility(View.GONE);

        this.photoButton.setBackgroundColor(this.getResources().getColor(
                R.color.Red));
        this.photoButton.setTextColor(this.getResources().getColor(
                R.color.White));
        this.mapButton.setBackgroundColor(this.getResources().getColor(
                R.color.White));
        this.mapButton.setTextColor(this.getResources().getColor(R.color.Red));
        this.mapZoom.setVisibility(View.VISIBLE);

        this.etaListLayout.setVisibility(View.GONE);
        this.etaButton.setBackgroundColor(this.getResources().getColor(
                R.color.Red));
        this.etaButton
                .setTextColor(this.getResources().getColor(R.color.White));

    }

    /**
     * Opens MapfullActivity and passes only the stop code.
     */
    public void mapzoomPress(View view) {
        Intent i = new Intent();
        i.setClass(this, MapfullActivity.class);

        Bundle b = new Bundle();
        b.putString("stop_code", this.stopCode);
        i.putExtras(b);

        startActivity(i);
    }

    /**
     * The order matters here. The layout must be set before any findViewById. Locale must be read
     * before getStopName. Pending ETA requests are cleared before new subscriptions. The database
     * must be assigned before getStopName runs in the header text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_result_image_layout);



        this.country = this.getResources().getConfiguration().locale
                .getCountry();
        this.language = this.getResources().getConfiguration().locale.getLanguage();
        gpsCheckBox = (CheckBox) findViewById(R.id.GPScheckBox);

        // Look up the AdView as a resource and load a request.
        adView = (AdView)this.findViewById(R.id.ad_view);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        Bundle extras = getIntent().getExtras();
        // Clears requests left over from an earlier screen so they cannot answer into this one.
        EtaManager.getInstance().clearRequests();
        this.disclaimerView = (TextView) this.findViewById(R.id.disclaimer);

        // Any exception while reading extras is swallowed, leaving those fields null. seq is
        // dereferenced soon after, so these extras are expected to be present.
        try {
            this.stopCode = extras.getString("stop_code");
            this.routeNo = extras.getString("routeno");
            this.stopId = this.stopCode.replace("-", "");
            this.bound = extras.getString("bound");
            this.seq = extras.getString("seq");
            Log.v("xseqq", this.seq + "seqq~" + stopCode);

        } catch (Exception e) {

        }
        // With eta_getall set, eta_icon chooses between subscribing at once and first requesting
        // all routes. In the second case the ETAGETALL branch of onEtaResult decides whether to
        // subscribe.
        if (extras.getBoolean("eta_getall", false)) {

            if (extras.getBoolean("eta_icon", false)) {
                EtaManager.getInstance().subscribeEta(this, this.routeNo,
                        this.bound, this.stopCode, this.seq);
            } else {
                this.disclaimerView
                        .setText(R.string.eta_disclaimer_case_no);
                EtaManager.getInstance().requestAllEta();
            }
        }

        // Results are delivered to this activity from here on.
        EtaManager.getInstance().setListener(this);
        this.etaListLayout = (RelativeLayout) this
                .findViewById(R.id.etalist_layout);
        this.etaList = (ListView) this.findViewById(R.id.etalist);
        this.etaButton = (Button) this.findViewById(R.id.etaButton);
        this.mapZoom = (ImageView) this.findViewById(R.id.map_zoom);
        // A seq of "0" changes the ETA button's label.
        if (this.seq.equals("0")) {
            this.etaButton.setText(R.string.arrtimef);
        }
        this.mapStreetLayout = (RelativeLayout) this.findViewById(R.id.map_street);
        this.busNoLabel = (TextFitTextView) this.findViewById(R.id.BusNoLabel);
        this.mapTwoLayout = (RelativeLayout) this.findViewById(R.id.map_two);
        this.mapTwoContainer = (RelativeLayout) this
                .findViewById(R.id.map_two_con);
        this.mapFragment =
                ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview));
        // onMapReady is called back later and needs stopCode and database.
        this.mapFragment.getMapAsync(this);
        this.photoButton = (Button) this.findViewById(R.id.photoButton);
        this.mapButton = (Button) this.findViewById(R.id.mapButton);
        this.streetViewFragment = ((SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                .findFragmentById(R.id.streetviewpanorama));
        this.streetViewFragment.getStreetViewPanoramaAsync(new PanoramaReadyCallback(this));
        // The stop image is requested in the background; onResult, onSuccess and onFailure do
        // nothing with the outcome.
        UpdateTask imgTask = new UpdateTask();
        imgTask.url = "http://www.transit.example/chi/img.php?file=" + this.stopCode;
        new NetworkTask(this, imgTask).execute();

        this.database = DatabaseHelper.getInstance();

        etaList.setDividerHeight(0);

        if (!this.language.equals("en")) {
            this.busNoLabel.setDefaultTextSizeInSP(getBusNoTextSize());
            this.busNoLabel.setMinTextSizeInSP(getBusNoTextSize());
        }

        this.busNoLabel.setText(this.routeNo + " "
                + getStopName(this.stopCode));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        LinearLayout layout = (LinearLayout) findViewById(R.id.adBannerLayout);

        // The screen opens on the ETA tab. bookmarking is cleared only now, so bookmark presses
        // are handled only after setup has finished.
        etaButtonPress(null);
        bookmarking = false;

    }

    /**
     * Clears pending ETA requests so no more results are delivered to this activity, and releases
     * the banner ad.
     */
    @Override
    public void onDestroy() {
        this.etaLoaded = false;
        this.destroyed = true;
        this.active = false;

        if (worker != null) {
        }

        EtaManager.getInstance().clearRequests();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sets paused so that pushes are ignored until the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        this.paused = true;
        Log.v("onPause", "onPause" + resumed);

        if (adView != null) {
            adView.pause();
        }

    }

    /**
     * refreshEta runs only when returning from a pause. On the first resume after onCreate, paused
     * is still false, so the subscription from onCreate is not duplicated.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (this.paused == true) {
            this.paused = false;
            refreshEta();
        }


        this.resumed = true;

        Log.v("onResume", "onResume" + resumed);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.resumed = false;
        Log.v("onStop", "onStop" + resumed);
    }

    /**
     * Selects the street-view tab, mirroring mapButtonPress. The map view is removed from its
     * container, and the panorama view is added only if its layout is empty.
     */
    public void photoButtonPress(View view) {
        String labelAnalytics = this.routeNo + " & " + this.bound + " & "
                + getStopName(this.stopCode);
        MainHomeActivity.analytics
                .trackEvent("Bus stop", "Street view", labelAnalytics, -1);

        mapTwoContainer.removeAllViews();
        if (mapStreetLayout.getChildCount() == 0) {
            mapStreetLayout.addView(this.streetViewFragment.getView());
        }
        mapStreetLayout.setVisibility(View.VISIBLE);
        mapTwoLayout.setVisibility(View.GONE);
        this.photoButton.setBackgroundColor(this.getResources().getColor(
                R.color.White));
        this.photoButton.setTextColor(this.getResources().getColor(R.color.Red));
        this.mapButton.setBackgroundColor(this.getResources().getColor(
                R.color.Red));
        this.mapButton.setTextColor(this.getResources()
                .getColor(R.color.White));
        // The zoom icon opens the full map, so it is visible only on the map tab.
        this.mapZoom.setVisibility(View.GONE);

        this.etaListLayout.setVisibility(View.GONE);
        this.etaButton.setBackgroundColor(this.getResources().getColor(
                R.color.Red));
        this.etaButton
                .setTextColor(this.getResources().getColor(R.color.White));

    }
}
