/*
 * Shows the results of an interchange search, where each result is a pair of routes joined at an
 * interchange area. onCreate binds the views. Unless the noRoute extra is true, it also shows a
 * tips dialog, reads the locale, gets the database, copies startPoint/endPoint into
 * RouteSelection.GET_ON/GET_OFF and installs the gallery listeners. When the download arrives
 * through onResult, the XML becomes a list of HashMap rows in results. Each row gets its area
 * name, per-leg stop counts and fares from SQL lookups, and the rows are then sorted. One row per
 * distinct area then feeds the area gallery. interchangeDetailBtnPress writes the chosen
 * combination into RouteSelection statics and opens the detail screen. onFinished and the noRoute
 * path show the call layout instead of the results.
 */
package com.seltevex.kmb.mobile.interchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.engine.DatabaseHelper;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;
import com.seltevex.kmb.mobile.parser.RoutesXmlHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SearchInterchangeResultActivity extends Activity implements UpdateListener {
    /**
     * The current gallery choices; interchangeDetailBtnPress matches rows against all three.
     */
    String selectedArea;
    String selectedFirstRoute;
    String selectedSecondRoute;
    /**
     * Dismissed by both onResult and onFinished, so it must exist before either callback runs.
     */
    ProgressDialog progressDialog;
    private Gallery interchangeBarGallery;
    Gallery firstRouteGallery;
    Gallery secondRouteGallery;
    TextView interchangeCountLabel;
    TextView firstRouteCountLabel;
    TextView secondRouteCountLabel;
    private AreaGalleryAdapter interchangeAdapter;
    RouteGalleryAdapter firstRouteAdapter;
    RouteGalleryAdapter secondRouteAdapter;
    private DatabaseHelper database;
    private String countryCode;
    private String languageCode;
    /**
     * One row per route pair, keyed by strings such as interchange_area, first_route_no,
     * first_bound, first_stop_seq and their second_ counterparts. computeFares adds areaName,
     * per-leg stops and prices, totalStop and totalPrice.
     */
    ArrayList results;
    ArrayList sortedResults;
    ArrayList filteredResults;
    /**
     * One representative row per distinct interchange_area, in the sorted order.
     */
    ArrayList areas;
    /**
     * contentLayout and callLayout are switched as a pair: one VISIBLE, the other GONE.
     */
    LinearLayout contentLayout;
    RelativeLayout callLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * The screen width, halved in landscape; set in onCreate.
     */
    private int galleryWidth;

    /**
     * Keeps the rows with the given area and first route, and only the first row for each distinct
     * second_route_no, in results order. Example: rows (A,1,X), (A,1,Y), (A,1,X), (B,1,Z) with
     * area A and route 1 give the X and Y rows. The duplicate check is a linear scan, so cost
     * grows with the square of the matches.
     */
    final ArrayList getSecondRoutes(String area, String firstRouteNo) {
        ArrayList uniqueSecondRoutes = new ArrayList();
        for (int i = 0; i < results.size(); i++) {
            HashMap result = (HashMap) results.get(i);
            String areaName = (String) result.get("interchange_area");
            String routeNo = (String) result.get("first_route_no");
            if (areaName.equals(area) && routeNo.equals(firstRouteNo)) {
                boolean duplicate = false;
                int j = 0;
                while (true) {
                    if (j < uniqueSecondRoutes.size()) {
                        HashMap uniqueResult = (HashMap) uniqueSecondRoutes.get(j);
                        String secondRouteNo = (String) result.get("second_route_no");
                        String uniqueSecondRouteNo = (String) uniqueResult.get("second_route_no");
                        if (secondRouteNo.equals(uniqueSecondRouteNo)) {
                            duplicate = true;
                            break;
                        }
                        j++;
                    } else {
                        break;
                    }
                }
                if (!duplicate) {
                    uniqueSecondRoutes.add(result);
                }
            }
        }
        return uniqueSecondRoutes;
    }

    /**
     * Returns the first result for each distinct interchange_area, in results order. It also hides
     * the gallery arrows when there are no results.
     */
    private ArrayList getUniqueAreas() {
        if (results.size() == 0) {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
        ArrayList uniqueAreas = new ArrayList();
        for (int i = 0; i < results.size(); i++) {
            HashMap result = (HashMap) results.get(i);
            boolean duplicate = false;
            int j = 0;
            while (true) {
                if (j < uniqueAreas.size()) {
                    HashMap uniqueArea = (HashMap) uniqueAreas.get(j);
                    String areaName = (String) result.get("interchange_area");
                    String uniqueAreaName = (String) uniqueArea.get("interchange_area");
                    if (areaName.equals(uniqueAreaName)) {
                        duplicate = true;
                        break;
                    }
                    j++;
                } else {
                    break;
                }
            }
            if (!duplicate) {
                uniqueAreas.add(result);
            }
        }
        return uniqueAreas;
    }

    /**
     * Uses the same first-occurrence rule as getSecondRoutes, here over first_route_no within one
     * area. Once onResult has sorted results, the row kept for each route is its best-ranked one.
     */
    ArrayList getFirstRoutesInArea(String area) {
        ArrayList uniqueRoutes = new ArrayList();
        for (int i = 0; i < results.size(); i++) {
            HashMap result = (HashMap) results.get(i);
            String areaName = (String) result.get("interchange_area");
            if (areaName.equals(area)) {
                boolean duplicate = false;
                int j = 0;
                while (true) {
                    if (j < uniqueRoutes.size()) {
                        HashMap uniqueResult = (HashMap) uniqueRoutes.get(j);
                        String routeNo = (String) result.get("first_route_no");
                        String uniqueRouteNo = (String) uniqueResult.get("first_route_no");
                        if (routeNo.equals(uniqueRouteNo)) {
                            duplicate = true;
                            break;
                        }
                        j++;
                    } else {
                        break;
                    }
                }
                if (!duplicate) {
                    uniqueRoutes.add(result);
                }
            }
        }
        return uniqueRoutes;
    }

    /**
     * Parses the whole download in memory with RoutesXmlHandler. On any parser or IO exception the
     * stack trace is printed and results is left empty.
     */
    private void parseXml(UpdateTask dlTask) {
        // Reset first so that a failed parse cannot leave the previous download's rows behind.
        results = new ArrayList();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // RoutesXmlHandler matches element names on localName, which only a namespace-aware
            // parser fills in.
            spf.setNamespaceAware(true);
            XMLReader xmlReader = spf.newSAXParser().getXMLReader();
            // never resolve external entities from the downloaded document
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            RoutesXmlHandler handler = new RoutesXmlHandler();
            xmlReader.setContentHandler(handler);
            // The raw bytes go to the parser, so SAX detects the encoding from the XML declaration
            // or byte order mark.
            InputSource inStream = new InputSource(new ByteArrayInputStream(dlTask.getData()));
            xmlReader.parse(inStream);
            results = handler.getRoutes();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sortByPrice() {
        // Collections.sort is stable, so rows that compare equal here keep their current relative
        // order.
        PriceComparator comparator = new PriceComparator(this);
        Collections.sort(results, comparator);
    }

    private void sortByStopCount() {
        StopCountComparator comparator = new StopCountComparator(this);
        Collections.sort(results, comparator);
    }

    // escapes single quotes for use inside an SQL string literal
    private static String quote(String value) {
        // Example: O'Neil becomes O''Neil. null stays null, and string concatenation then inserts
        // the text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Uses the same locale rule as the stop rows: zh in TW or HK reads area_name_chi, zh in CN
     * reads area_name_cn, and any other locale reads area_name. The cursor is not moved inside the
     * loop, so the value comes from the first matching row. With no matching row the loop never
     * runs and an empty string is returned.
     */
    public String getAreaName(String area) {
        int i;
        Cursor cursor = database.rawQuery("select * from " + "kmb_areafile" + " where area = '" + quote(area) + "'");
        cursor.moveToFirst();
        String areaName = "";
        for (i = 0; i < cursor.getCount(); i++) {
            if (countryCode.equals("TW") && languageCode.equals("zh")) {
                areaName = cursor.getString(cursor.getColumnIndex("area_name_chi"));
            } else if (countryCode.equals("HK") && languageCode.equals("zh")) {
                areaName = cursor.getString(cursor.getColumnIndex("area_name_chi"));
            } else if (countryCode.equals("CN") && languageCode.equals("zh")) {
                areaName = cursor.getString(cursor.getColumnIndex("area_name_cn"));
            } else {
                areaName = cursor.getString(cursor.getColumnIndex("area_name"));
            }
        }
        cursor.close();
        return areaName;
    }

    /**
     * Each leg's fare is its air-con fare when above 0.1, otherwise its normal fare. Example:
     * first leg {5, 4.2, 5.0} and second leg {3, 6.1, 0} give totalStop 8 and totalPrice
     * 5.0+6.1=11.1. The first_stop_seq and second_stop_seq values must be integer strings, because
     * Integer.parseInt throws otherwise.
     */
    public void computeFares() {
        for (int i = 0; i < results.size(); i++) {
            HashMap result = (HashMap) results.get(i);
            result.put("areaName", getAreaName((String) result.get("interchange_area")));
            // The first leg runs from the boarding area GET_ON to the interchange stop; GET_ON
            // must already be set by onCreate.
            double[] firstLeg = computeFirstLeg((String) result.get("first_route_no"), (String) result.get("first_bound"), RouteSelection.GET_ON, Integer.parseInt((String) result.get("first_stop_seq")));
            result.put("firstStop", (int) firstLeg[0]);
            result.put("firstNonAirPrice", Double.valueOf(firstLeg[1]));
            result.put("firstAirPrice", Double.valueOf(firstLeg[2]));
            // The second leg runs from the interchange stop to the alighting area GET_OFF.
            double[] secondLeg = computeSecondLeg((String) result.get("second_route_no"), (String) result.get("second_bound"), RouteSelection.GET_OFF, Integer.parseInt((String) result.get("second_stop_seq")));
            result.put("secondStop", (int) secondLeg[0]);
            result.put("secondNonAirPrice", Double.valueOf(secondLeg[1]));
            result.put("secondAirPrice", Double.valueOf(secondLeg[2]));
            int totalStop = (int) firstLeg[0];
            result.put("totalStop", Integer.valueOf(totalStop + ((int) secondLeg[0])));
            double totalPrice = firstLeg[2] > 0.1d ? firstLeg[2] : firstLeg[1];
            result.put("totalPrice", Double.valueOf(totalPrice + (secondLeg[2] > 0.1d ? secondLeg[2] : secondLeg[1])));
        }
    }

    @Override
    public void onResult(UpdateTask result) {
        parseXml(result);
        if (results.size() == 0) {
            callLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            computeFares();
            sortByPrice();
            // Because the sort is stable, this second sort becomes the primary order, and the
            // order from sortByPrice only breaks ties.
            sortByStopCount();
            // Built after sorting, so each area is represented by its first row in the sorted
            // order.
            areas = getUniqueAreas();
            interchangeAdapter = new AreaGalleryAdapter(this, this, areas);
            interchangeBarGallery.setAdapter(interchangeAdapter);
        }
        progressDialog.dismiss();
    }

    // Counts stops from the boarding area to the given stop; returns {stops, normal fare, air-con fare}.
    public double[] computeFirstLeg(String routeNo, String bound, String stopName, int order) {
        double[] durationAndPrice = new double[3];
        Cursor cursor = database.rawQuery("select  stop_seq , area ,normal_fare, air_cond_fare from " + "kmb_routestopfile" + " where route_no='" + quote(routeNo) + "' and bound = '" + quote(bound) + "' order by stop_seq asc");
        cursor.moveToFirst();
        // Walks the stops in stop_seq order. Every stop whose area equals stopName restarts the
        // count at zero and takes that stop's fares, and counting ends at the stop whose stop_seq
        // equals order. Example: seq 1–5 with areas P,Q,Q,R,S, stopName Q and order 5 restart at
        // seq 2 and again at seq 3, then count seq 3,4,5 as 3 stops with seq 3's fares. If the
        // area never matches, the result is {0, 0, 0}. If order is never reached, counting runs to
        // the last stop.
        int flag = 0;
        int stopCount = 0;
        double normalPrice = 0.0d;
        double airPrice = 0.0d;
        for (int i = 0; i < cursor.getCount(); i++) {
            String areaName = cursor.getString(cursor.getColumnIndex("area"));
            int stopSeq = cursor.getInt(cursor.getColumnIndex("stop_seq"));
            if (areaName.equals(stopName)) {
                normalPrice = cursor.getDouble(cursor.getColumnIndex("normal_fare"));
                airPrice = cursor.getDouble(cursor.getColumnIndex("air_cond_fare"));
                flag = 1;
                stopCount = 0;
            }
            if (flag != 0) {
                stopCount++;
                if (stopSeq == order) {
                    break;
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        durationAndPrice[0] = stopCount;
        durationAndPrice[1] = normalPrice;
        durationAndPrice[2] = airPrice;
        return durationAndPrice;
    }

    // Counts stops from the given stop to the alighting area; returns {stops, normal fare, air-con fare}.
    public double[] computeSecondLeg(String routeNo, String bound, String stopName, int order) {
        double[] durationAndPrice = new double[3];
        Cursor cursor = database.rawQuery("select  stop_seq , area ,normal_fare, air_cond_fare from " + "kmb_routestopfile" + " where route_no='" + quote(routeNo) + "' and bound = '" + quote(bound) + "' order by stop_seq asc");
        cursor.moveToFirst();
        // Counting starts at the stop whose stop_seq equals order, taking that stop's fares, and
        // ends at the first stop from there whose area equals stopName. Example: seq 4–7 with
        // areas R,S,T,T, order 4 and stopName T give 3 stops (seq 4 to 6). If order is not found,
        // the result is {0, 0, 0}. If the area is never reached, counting runs to the route's last
        // stop.
        int flag = 0;
        int stopCount = 0;
        double normalPrice = 0.0d;
        double airPrice = 0.0d;
        for (int i = 0; i < cursor.getCount(); i++) {
            String areaName = cursor.getString(cursor.getColumnIndex("area"));
            int stopSeq = cursor.getInt(cursor.getColumnIndex("stop_seq"));
            if (stopSeq == order) {
                normalPrice = cursor.getDouble(cursor.getColumnIndex("normal_fare"));
                airPrice = cursor.getDouble(cursor.getColumnIndex("air_cond_fare"));
                flag = 1;
                stopCount = 0;
            }
            if (flag != 0) {
                stopCount++;
                if (areaName.equals(stopName)) {
                    break;
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        durationAndPrice[0] = stopCount;
        durationAndPrice[1] = normalPrice;
        durationAndPrice[2] = airPrice;
        return durationAndPrice;
    }

    public void backBtnPress(View v) {
        finish();
    }

    /**
     * A non-cancellable confirmation: CallConfirmListener handles the confirm button and
     * DismissDialogClickListener the cancel button.
     */
    public void callButtonPress(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.callOutMessage)).setCancelable(false).setPositiveButton(getString(R.string.enter), new CallConfirmListener(this)).setNegativeButton(getString(R.string.cancel), new DismissDialogClickListener(this));
        builder.create().show();
    }

    @Override
    public void onFinished() {
        progressDialog.dismiss();
        callLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Takes the bounds and stop sequences from the first row that matches the selected area, first
     * route and second route. found starts true and turns false after that match, so later matches
     * are ignored while the loop still runs to the end. With no match these values stay empty
     * strings. The selection travels through RouteSelection statics, and the next screen is
     * started with an intent that carries no extras.
     */
    public void interchangeDetailBtnPress(View v) {
        String firstBound = "";
        String secondBound = "";
        String firstStopSeq = "";
        String secondStopSeq = "";
        boolean found = true;
        int i = 0;
        while (i < results.size()) {
            HashMap result = (HashMap) results.get(i);
            String interchangeArea = (String) result.get("interchange_area");
            String firstRouteNo = (String) result.get("first_route_no");
            String secondRouteNo = (String) result.get("second_route_no");
            if (interchangeArea.equals(selectedArea) && firstRouteNo.equals(selectedFirstRoute) && secondRouteNo.equals(selectedSecondRoute) && found) {
                firstBound = (String) result.get("first_bound");
                firstStopSeq = (String) result.get("first_stop_seq");
                secondBound = (String) result.get("second_bound");
                secondStopSeq = (String) result.get("second_stop_seq");
                found = false;
            }
            i++;
        }
        RouteSelection.area = selectedArea;
        RouteSelection.firstRouteNo = selectedFirstRoute;
        RouteSelection.firstBound = firstBound;
        RouteSelection.firstInterchangeStop = firstStopSeq;
        RouteSelection.secondRouteNo = selectedSecondRoute;
        RouteSelection.secondBound = secondBound;
        RouteSelection.interchangeIndex = secondStopSeq;
        Intent intent = new Intent();
        intent.setClass(this, InterchangeResultActivityGroup.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views are bound before the branch because both paths below use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_interchange_result_layout);
        interchangeBarGallery = (Gallery) findViewById(R.id.interchangebarGallery);
        firstRouteGallery = (Gallery) findViewById(R.id.interchange_first_Gallery);
        secondRouteGallery = (Gallery) findViewById(R.id.interchange_second_Gallery);
        interchangeCountLabel = (TextView) findViewById(R.id.interchangeCountLabel);
        firstRouteCountLabel = (TextView) findViewById(R.id.interchange_first_CountLabel);
        secondRouteCountLabel = (TextView) findViewById(R.id.interchange_second_CountLabel);
        contentLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
        callLayout = (RelativeLayout) findViewById(R.id.callRelativeLayout);
        leftArrow = (ImageView) findViewById(R.id.interchangebarLeftArrow);
        rightArrow = (ImageView) findViewById(R.id.interchangebarRightArrow);
        Bundle extras = getIntent().getExtras();
        // With no extras, or noRoute absent or false, the full search screen is set up. With
        // noRoute true, only the call layout is shown, and database and the locale codes stay
        // null.
        if (extras == null || !extras.getBoolean("noRoute", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Tips).setMessage(getString(R.string.transferTips)).setCancelable(false).setPositiveButton(getString(R.string.enter), new RetryQueryClickListener(this)).setNegativeButton(getString(R.string.cancel), new ResultsVisibilityClickListener(this));
            builder.create().show();
            // These codes decide which name column getAreaName reads.
            countryCode = getResources().getConfiguration().locale.getCountry();
            languageCode = getResources().getConfiguration().locale.getLanguage();
            database = DatabaseHelper.getInstance();
            // The boarding and alighting areas of this search, which computeFares and the list
            // tabs compare stop areas with.
            RouteSelection.GET_ON = RouteSelection.startPoint;
            RouteSelection.GET_OFF = RouteSelection.endPoint;
            interchangeBarGallery.setOnItemSelectedListener(new AreaSelectedListener(this));
            firstRouteGallery.setOnItemSelectedListener(new FirstRouteSelectedListener(this));
            secondRouteGallery.setOnItemSelectedListener(new SecondRouteSelectedListener(this));
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;
            // In landscape only half the width is used. Example: 1280x720 gives 640, while
            // 720x1280 keeps 720.
            if (width > height) {
                width /= 2;
            }
            galleryWidth = width;
            LinearLayout adBannerLayout = (LinearLayout) findViewById(R.id.adBannerLayout);
            // Returns early so the call-layout switch below runs only on the noRoute path.
            return;
        }
        callLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
