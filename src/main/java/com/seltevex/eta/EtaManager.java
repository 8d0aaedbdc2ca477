/*
 * Keeps one shared object that builds arrival-time requests, sends them through NetworkTask with
 * itself as the callback, and turns each reply into an onEtaResult call on the single registered
 * EtaListener. The UpdateTask type string set when a request is built ("2" for stop subscriptions,
 * "3" for the full list, "4" for server time) picks the reply branch in onResult and the
 * EtaRequestType passed on. The format methods turn the "t" and "ex" fields of returned entries
 * into a minutes label, shifting device time by timeOffset first. Stop ids chosen by the user are
 * kept as one comma-joined string in private preferences.
 */
package com.seltevex.eta;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.UpdateTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtaManager implements UpdateListener {

    /**
     * Created on the first getInstance call; all later callers share its timeOffset, listener and
     * request map.
     */
    private static EtaManager instance = null;

    /**
     * Milliseconds added to the caller's device time in every format method before it is compared
     * with arrival and expiry times; stays 0 until setTimeOffset is called.
     */
    private long timeOffset = 0;
    /**
     * Only one listener is held: every reply of every type goes to whichever listener was set
     * last, and replies get no callback while it is null.
     */
    EtaListener listener = null;

    /**
     * Subscriptions keyed by EtaRequest.getKey(); a second subscribe with the same key replaces
     * the stored UpdateTask.
     */
    HashMap requests = null;
    Context context;

    /**
     * No locking is used around the lazy creation; the first call builds the instance and every
     * later call returns that same object.
     */
    public static EtaManager getInstance() {
        if (instance == null)
            instance = new EtaManager();

        return instance;
    }

    private EtaManager() {
        requests = new HashMap();
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    /**
     * Picks the first entry that has not expired and renders its time as minutes left: a positive
     * count as digits, 0 as "Arr", and a past time as "Arr/\nDep". An expired entry falls through
     * to the next one, up to the third; if the checked entries are all expired, or the list is
     * empty or null, or the first entry lacks "t", the result is "--".
     */
    public String formatEtaList(JSONArray list, long deviceTime) {
        String mins = "--";

        // The offset is applied once here, so every hour, minute and expiry comparison below uses
        // the corrected clock.
        deviceTime = timeOffset + deviceTime;
        try {
            if (list.length() > 0) {
                // parse our etas
                String et = list.getJSONObject(0).getString("t");
                // -1 marks a field that did not parse; the check after the try returns "--" for
                // it.
                int etahour = -1;
                int etamin = -1;
                int nowhour;
                int nowmin;

                try {
                    // The "t" value is read by position as HH:mm, so "10:35" gives hour 10 and
                    // minute 35; anything too short or non-numeric throws and leaves the -1
                    // markers.
                    etahour = Integer.parseInt(et.substring(0, 2));
                    etamin = Integer.parseInt(et.substring(3, 5));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (etahour == -1 || etamin == -1)
                    return "--";

                // Whole hours since the epoch modulo 24 give the UTC hour, and adding 8 with a
                // wrap past 23 gives the UTC+8 hour: at 17:30 UTC this is 17 + 8 = 25, so nowhour
                // becomes 1.
                if (((deviceTime / 3600000) % 24) + 8 > 23) // UTC -> UTC+8 hr
                    nowhour = (int) (((deviceTime / 3600000) % 24) + 8 - 24); // UTC -> UTC+8 hr
                else
                    nowhour = (int) (((deviceTime / 3600000) % 24) + 8); // UTC -> UTC+8 hr

                // The minute needs no shift because the zone offset is a whole number of hours.
                nowmin = (int) ((deviceTime / 60000) % 60);

                int minleft = 0;

                // An arrival at hour 0 seen during hour 23 is moved to hour 24 so it counts as
                // later, not earlier: now 23:58 with "00:05" gives 5 + 60 - 58 = 7.
                if (nowhour == 23 && etahour == 0) {
                    etahour = 24;
                }

                // Within the same hour the gap is the minute difference, which turns negative once
                // the minute has passed; an earlier hour gives -1; a later hour adds 60 to the
                // arrival minute, so now 10:50 with "11:05" gives 65 - 50 = 15.
                if (nowhour == etahour) {// cannot be before
                    minleft = etamin - nowmin;
                } else if (nowhour > etahour) {// cannot be before
                    minleft = -1;
                } else if (nowhour < etahour) {// etahr IS AHEAD nowHr and
                                               // nowMin is behind
                    minleft = (etamin + 60) - nowmin;
                }

                // Any negative gap, including the -1 for an earlier hour, maps to the two-line
                // arrived/departed label.
                if (minleft > 0)
                    mins = "" + minleft;
                else if (minleft == 0)
                    mins = "Arr";
                else
                    mins = "Arr/\nDep";

                // check expire
                String expireEn = list.getJSONObject(0).getString("ex");
                // The "ex" value is read by fixed positions as yyyy-MM-dd HH:mm:ss in UTC+8, so
                // the resulting epoch milliseconds compare directly with the shifted device time.
                Calendar exp = Calendar.getInstance(TimeZone
                        .getTimeZone("GMT+8"));

                // Parse failures here are neither JSONException nor NullPointerException, so a
                // malformed "ex" value throws out of this method to the caller.
                int year = Integer.parseInt(expireEn.substring(0, 4));
                int month = Integer.parseInt(expireEn.substring(5, 7)) - 1; // 0
                                                                            // to
                                                                            // 11
                int day = Integer.parseInt(expireEn.substring(8, 10));
                int hour = Integer.parseInt(expireEn.substring(11, 13));
                int min = Integer.parseInt(expireEn.substring(14, 16));
                int sec = Integer.parseInt(expireEn.substring(17, 19));

                exp.set(year, month, day, hour, min, sec);

                // Once past the expiry the first label is discarded and the second entry, if any,
                // is judged the same way, reusing nowhour and nowmin computed above.
                if (deviceTime > exp.getTimeInMillis()) {
                    // expired
                    mins = "--";

                    if (list.length() > 1) {
                        // second eta
                        et = list.getJSONObject(1).getString("t");
                        etahour = -1;
                        etamin = -1;
                        try {
                            etahour = Integer.parseInt(et.substring(0, 2));
                            etamin = Integer.parseInt(et.substring(3, 5));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (nowhour == 23 && etahour == 0) {
                            etahour = 24;
                        }

                        minleft = 0;

                        if (nowhour == etahour) {// cannot be before
                            minleft = etamin - nowmin;
                        } else if (nowhour > etahour) {// cannot be before
                            minleft = -1;
                        } else if (nowhour < etahour) {// etahr IS AHEAD nowHr
                                                       // and nowMin is behind
                            minleft = (etamin + 60) - nowmin;
                        }

                        if (minleft > 0)
                            mins = "" + minleft;
                        else if (minleft == 0)
                            mins = "Arr";
                        else
                            mins = "Arr/\nDep";

                        // check expire
                        expireEn = list.getJSONObject(1).getString("ex");
                        exp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                        year = Integer.parseInt(expireEn.substring(0, 4));
                        month = Integer.parseInt(expireEn.substring(5, 7)) - 1; // 0
                                                                                // to
                                                                                // 11
                        day = Integer.parseInt(expireEn.substring(8, 10));
                        hour = Integer.parseInt(expireEn.substring(11, 13));
                        min = Integer.parseInt(expireEn.substring(14, 16));
                        sec = Integer.parseInt(expireEn.substring(17, 19));

                        exp.set(year, month, day, hour, min, sec);

                        // A second expired entry moves on to the third, judged against the same
                        // clock values.
                        if (deviceTime > exp.getTimeInMillis()) {
                            // expired
                            mins = "--";

                            // The third entry is the last one considered; with more than three,
                            // later entries are never read and an expired third entry gives "--".
                            if (list.length() > 2) {
                                // third eta
                                et = list.getJSONObject(2).getString("t");
                                etahour = -1;
                                etamin = -1;
                                try {
                                    etahour = Integer.parseInt(et.substring(0, 2));
                                    etamin = Integer.parseInt(et.substring(3, 5));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                if (nowhour == 23 && etahour == 0) {
                                    etahour = 24;
                                }

                                minleft = 0;

                                if (nowhour == etahour) {// cannot be before
                                    minleft = etamin - nowmin;
                                } else if (nowhour > etahour) {// cannot be before
                                    minleft = -1;
                                } else if (nowhour < etahour) {// etahr IS AHEAD
                                                               // nowHr and
                                                               // nowMin is
                                                               // behind
                                    minleft = (etamin + 60) - nowmin;
                                }

                                if (minleft > 0)
                                    mins = "" + minleft;
                                else if (minleft == 0)
                                    mins = "Arr";
                                else
                                    mins = "Arr/\nDep";

                                // check expire
                                expireEn = list.getJSONObject(2).getString("ex");
                                exp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                                year = Integer.parseInt(expireEn.substring(0, 4));
                                month = Integer.parseInt(expireEn.substring(5, 7)) - 1; // 0
                                                                                        // to
                                                                                        // 11
                                day = Integer.parseInt(expireEn.substring(8, 10));
                                hour = Integer.parseInt(expireEn.substring(11, 13));
                                min = Integer.parseInt(expireEn.substring(14, 16));
                                sec = Integer.parseInt(expireEn.substring(17, 19));

                                exp.set(year, month, day, hour, min, sec);

                                if (deviceTime > exp.getTimeInMillis()) {
                                    mins = "--";
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            // A missing "t" or "ex" key, a non-object entry or a null list ends here and returns
            // whatever label was set so far, which is "--" if the failure came before the first
            // label.
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return mins;
    }

    /**
     * Same walk as formatEtaList, except that when the first entry's "t" does not parse as HH:mm
     * its raw text is returned instead of "--", so a non-time message can be shown as is; later
     * entries keep the formatEtaList behaviour.
     */
    public String formatEtaListOrRaw(JSONArray list, long deviceTime) {
        String mins = "--";

        deviceTime = timeOffset + deviceTime;

        try {
            if (list.length() > 0) {
                // parse our etas
                String et = list.getJSONObject(0).getString("t");
                int etahour = -1;
                int etamin = -1;
                int nowhour;
                int nowmin;

                try {
                    etahour = Integer.parseInt(et.substring(0, 2));
                    etamin = Integer.parseInt(et.substring(3, 5));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Set before the -1 check below so that the early return carries the raw text;
                    // any "t" whose first two characters are not digits comes back exactly as
                    // given.
                    mins = et;
                }

                if (etahour == -1 || etamin == -1)
                    return mins;

                if (((deviceTime / 3600000) % 24) + 8 > 23) // UTC -> UTC+8 hr
                    nowhour = (int) (((deviceTime / 3600000) % 24) + 8 - 24); // UTC -> UTC+8 hr
                else
                    nowhour = (int) (((deviceTime / 3600000) % 24) + 8); // UTC -> UTC+8 hr

                nowmin = (int) ((deviceTime / 60000) % 60);

                int minleft = 0;

                if (nowhour == 23 && etahour == 0) {
                    etahour = 24;
                }

                if (nowhour == etahour) {// cannot be before
                    minleft = etamin - nowmin;
                } else if (nowhour > etahour) {// cannot be before
                    minleft = -1;
                } else if (nowhour < etahour) {// etahr IS AHEAD nowHr and
                                               // nowMin is behind
                    minleft = (etamin + 60) - nowmin;
                }

                if (minleft > 0)
                    mins = "" + minleft;
                else if (minleft == 0)
                    mins = "Arr";
                else
                    mins = "Arr/\nDep";

                // check expire
                String expireEn = list.getJSONObject(0).getString("ex");
                Calendar exp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                int year = Integer.parseInt(expireEn.substring(0, 4));
                int month = Integer.parseInt(expireEn.substring(5, 7)) - 1; // 0
                                                                            // to
                                                                            // 11
                int day = Integer.parseInt(expireEn.substring(8, 10));
                int hour = Integer.parseInt(expireEn.substring(11, 13));
                int min = Integer.parseInt(expireEn.substring(14, 16));
                int sec = Integer.parseInt(expireEn.substring(17, 19));

                exp.set(year, month, day, hour, min, sec);

                if (deviceTime > exp.getTimeInMillis()) {
                    // expired
                    mins = "--";

                    if (list.length() > 1) {
                        // second eta
                        et = list.getJSONObject(1).getString("t");
                        etahour = -1;
                        etamin = -1;
                        try {
                            etahour = Integer.parseInt(et.substring(0, 2));
                            etamin = Integer.parseInt(et.substring(3, 5));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (nowhour == 23 && etahour == 0) {
                            etahour = 24;
                        }

                        minleft = 0;

                        if (nowhour == etahour) {// cannot be before
                            minleft = etamin - nowmin;
                        } else if (nowhour > etahour) {// cannot be before
                            minleft = -1;
                        } else if (nowhour < etahour) {// etahr IS AHEAD nowHr
                                                       // and nowMin is behind
                            minleft = (etamin + 60) - nowmin;
                        }

                        if (minleft > 0)
                            mins = "" + minleft;
                        else if (minleft == 0)
                            mins = "Arr";
                        else
                            mins = "Arr/\nDep";

                        // check expire
                        expireEn = list.getJSONObject(1).getString("ex");
                        exp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                        year = Integer.parseInt(expireEn.substring(0, 4));
                        month = Integer.parseInt(expireEn.substring(5, 7)) - 1; // 0
                                                                                // to
                                                                                // 11
                        day = Integer.parseInt(expireEn.substring(8, 10));
                        hour = Integer.parseInt(expireEn.substring(11, 13));
                        min = Integer.parseInt(expireEn.substring(14, 16));
                        sec = Integer.parseInt(expireEn.substring(17, 19));

                        exp.set(year, month, day, hour, min, sec);

                        if (deviceTime > exp.getTimeInMillis()) {
                            // expired
                            mins = "--";

                            if (list.length() > 2) {
                                // third eta
                                et = list.getJSONObject(2).getString("t");
                                etahour = -1;
                                etamin = -1;
                                try {
                                    etahour = Integer.parseInt(et.substring(0, 2));
                                    etamin = Integer.parseInt(et.substring(3, 5));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                if (nowhour == 23 && etahour == 0) {
                                    etahour = 24;
                                }

                                minleft = 0;

                                if (nowhour == etahour) {// cannot be before
                                    minleft = etamin - nowmin;
                                } else if (nowhour > etahour) {// cannot be
                                                               // before
                                    minleft = -1;
                                } else if (nowhour < etahour) {// etahr IS
                                                               // AHEAD nowHr
                                                               // and nowMin
                                                               // is behind
                                    minleft = (etamin + 60) - nowmin;
                                }

                                if (minleft > 0)
                                    mins = "" + minleft;
                                else if (minleft == 0)
                                    mins = "Arr";
                                else
                                    mins = "Arr/\nDep";

                                // check expire
                                expireEn = list.getJSONObject(2).getString("ex");
                                exp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                                year = Integer.parseInt(expireEn.substring(0, 4));
                                month = Integer.parseInt(expireEn.substring(5, 7)) - 1; // 0
                                                                                        // to
                                                                                        // 11
                                day = Integer.parseInt(expireEn.substring(8, 10));
                                hour = Integer.parseInt(expireEn.substring(11, 13));
                                min = Integer.parseInt(expireEn.substring(14, 16));
                                sec = Integer.parseInt(expireEn.substring(17, 19));

                                exp.set(year, month, day, hour, min, sec);

                                if (deviceTime > exp.getTimeInMillis()) {
                                    mins = "--";
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            // As in formatEtaList, a missing key or a null list returns the label set so far.
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return mins;
    }

    /**
     * Renders one entry rather than a list, with no fallback to a later entry, so an expired entry
     * gives "--". A "t" that fails to parse is returned raw, and any text after the first five
     * characters of a parsed "t" is appended after a dash, so "10:35XY" with 15 minutes left gives
     * "15-XY".
     */
    public String formatEta(JSONObject etaObj, long deviceTime) {
        String mins = "--";

        deviceTime = timeOffset + deviceTime;
        // Declared outside the try so the suffix step after it can read the raw "t"; it stays ""
        // for an empty object, which adds no suffix.
        String eta = "";
        try {
            // length() counts keys, so an object with no keys skips straight to the suffix step
            // and gives "--".
            if (etaObj.length() > 0) {
                // parse our etas
                eta = etaObj.getString("t");
                int etahour = -1;
                int etamin = -1;
                int nowhour;
                int nowmin;

                try {
                    etahour = Integer.parseInt(eta.substring(0, 2));
                    etamin = Integer.parseInt(eta.substring(3, 5));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Returns before the suffix step, so the raw text is not given a second copy
                    // of its tail.
                    return eta;
                }

                if (etahour != -1 &&
                    etamin != -1) {

                    if (((deviceTime / 3600000) % 24) + 8 > 23) // UTC -> UTC+8 hr
                        nowhour = (int) (((deviceTime / 3600000) % 24) + 8 - 24); // UTC -> UTC+8 hr
                    else
                        nowhour = (int) (((deviceTime / 3600000) % 24) + 8); // UTC -> UTC+8 hr

                    nowmin = (int) ((deviceTime / 60000) % 60);

                    int minleft = 0;

                    if (nowhour == 23 && etahour == 0) {
                        etahour = 24; // special treatment for midnight
                    }

                    if (nowhour == etahour) { // cannot be before
                        minleft = etamin - nowmin;
                    }
                    else if (nowhour > etahour) { // cannot be before
                        minleft = -1;
                    }
                    else if (nowhour < etahour) { // etahr IS AHEAD nowHr and nowMin is behind
                        minleft = (etamin + 60) - nowmin;
                    }

                    if (minleft > 0)
                        mins = "" + minleft;
                    else if (minleft == 0)
                        mins = "Arr";
                    else
                        mins = "Arr/\nDep";

                    // check expire
                    String expireEn = etaObj.getString("ex");
                    Calendar exp = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

                    int year = Integer.parseInt(expireEn.substring(0, 4));
                    int month = Integer.parseInt(expireEn.substring(5, 7)) - 1; // 0
                                                                                // to
                                                                                // 11
                    int day = Integer.parseInt(expireEn.substring(8, 10));
                    int hour = Integer.parseInt(expireEn.substring(11, 13));
                    int min = Integer.parseInt(expireEn.substring(14, 16));
                    int sec = Integer.parseInt(expireEn.substring(17, 19));

                    exp.set(year, month, day, hour, min, sec);

                    if (deviceTime > exp.getTimeInMillis()) {
                        // expire
                        mins = "--";
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // A missing key returns without the suffix step, keeping whatever label was already
            // set.
            return mins;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return mins;
        }

        try {
            // Positions 0 to 4 hold HH:mm; anything longer is treated as trailing text for the
            // label.
            if (eta.length() > 5)
                mins = mins + "-" + eta.substring(5, eta.length());

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return mins;
    }

    /**
     * Splits the saved comma-joined string on each comma: "12,34" gives [12, 34], "12,,34" keeps
     * an empty middle item, a trailing comma adds nothing, and an unset or empty value gives an
     * empty list.
     */
    public ArrayList getSavedStopIds(Activity activity) {

        // The same private preferences file and "kmbetaliat" key are read by getSavedStopIdsQuery
        // and written by saveStopIds.
        SharedPreferences settings = activity.getSharedPreferences("KMB", Context.MODE_PRIVATE);

        String st = settings.getString("kmbetaliat", "");
        ArrayList list = new ArrayList();

        while (st.indexOf(",") != -1) {
            list.add(st.substring(0, st.indexOf(",")));
            st = st.substring(st.indexOf(",") + 1, st.length());
        }

        if (!st.equals("")) {
            list.add(st);
        }

        return list;
    }

    /**
     * The value is added to device time in the format methods, so a positive offset moves the
     * device clock forward before comparison.
     */
    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * Stores the string exactly as given; the readers split it on commas, so ids are passed joined
     * by commas. commit() blocks until the write finishes.
     */
    public void saveStopIds(Activity activity, String stopIds) {
        SharedPreferences settings = activity.getSharedPreferences("KMB", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("kmbetaliat", stopIds);
        editor.commit();
    }

    /**
     * Records an analytics event whose label joins the four inputs with " & ", then subscribes
     * with updated = -1 so the request URL carries no updated parameter.
     */
    public void subscribeEta(Context c, String route, String bound, String stopId,
            String stopSeq) {

        // analytics event
        String label = route + " & " + bound + " & " + stopId + " & " +
                       stopSeq;
        // Uses the static analytics object held by MainHomeActivity, which has to be non-null when
        // this runs.
        MainHomeActivity.analytics.trackEvent("ETA設定", "ETA設定", label, -1);

        subscribeEtaWithUpdate(c, route, bound, stopId, stopSeq, -1);
    }

    /**
     * Builds the stop query, records it under its key and starts a NetworkTask that reports back
     * to onResult, where type "2" routes the reply to the subscription branch. A positive updated
     * value is added to the query.
     */
    public void subscribeEtaWithUpdate(Context c, String route, String bound, String stopId,
            String stopSeq, long updated) {

        context = c;

        String lang = "tc";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);

        // Language codes "0", "1" and "2" select tc, sc and en; the default "3" and any other
        // value keep tc.
        String savedLang = settings.getString("language", "3");

        if (savedLang.equals("0")) {
            lang = "tc";
        } else if (savedLang.equals("1")) {
            lang = "sc";
        } else if (savedLang.equals("2")) {
            lang = "en";
        }

        // Dashes are dropped before the id goes into both the query and the request, so "AB-12" is
        // sent and keyed as "AB12".
        stopId = stopId.replace("-", "");

        // Route, bound, stop and sequence are inserted as given, with no URL encoding.
        String url = String.format("%s%s&lang=%s&route=%s&bound=%s&stop=%s&stop_seq=%s",
                "http://eta.transit.example/?action=",
                "geteta", lang, route, bound, stopId, stopSeq);

        // Zero and negative values, including the -1 from subscribeEta, leave the parameter out.
        if (updated > 0) {
            url += "&updated=";
            url += updated;
        }

        // The EtaRequest travels as pack.extra and comes back in onResult, where the updated and
        // generated values from the reply are written onto it before it is handed to the listener.
        EtaRequest req = new EtaRequest();
        req.action = "subscribeFirstETA";
        req.routeNo = route;
        req.bound = bound;
        req.stopCode = stopId;
        req.stopId = stopId;
        req.seq = stopSeq;
        req.stopSeq = stopSeq;
        req.setUpdated(updated);

        UpdateTask pack = new UpdateTask();
        pack.url = url;
        pack.extra = req;
        pack.type = "2";

        Log.v("BusApp", "pack.url " + pack.url);

        // Stored under the request key; onResult looks the entry up but builds its callback from
        // request.extra.
        requests.put(req.getKey(), pack);

        new NetworkTask(this, pack).execute();
    }

    /**
     * Replaces any earlier listener; passing null stops callbacks.
     */
    public void setListener(EtaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished() {
        Log.v("FailReceived", "false");
    }

    /**
     * Dispatches on the task's type string. Types "0", "1" and "2" expect an object with
     * "responsecode" and an optional "response" array; "3" and "4" expect a bare array. Only "3"
     * and "4" report failures to the listener, as a null list; the object branches stay silent on
     * parse errors and empty lists, and type "0" on any non-zero code.
     */
    @Override
    public void onResult(UpdateTask request) {
        // Decoded below with new String(byte[]), which uses the platform default charset.
        byte[] result = request.getData();
        JSONObject obj = null;
        JSONArray list = null;

        if (request.type.equals("0")) {
            try {
                obj = new JSONObject(new String(result));

                // A missing or non-array "response" leaves list null, which is checked before the
                // callback.
                try {
                    list = obj.getJSONArray("response");
                } catch (Exception ex) {

                }

                // A missing code throws JSONException, which the outer catch swallows, so no
                // callback is made.
                int code = obj.getInt("responsecode");

                if (code == 0) {

                    Log.v("eta_manager ", list.toString());

                    if (listener != null) {
                        if (list != null) {
                            if (list.length() > 0) {
                                if (listener != null) {
                                    listener.onEtaResult(list, EtaRequestType.ETAGET, request.extra);
                                }
                            } else {
                                Log.v("callback", "no data");
                            }
                        } else {
                            Log.v("callback2", "no data");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (request.type.equals("1") || request.type.equals("2")) {

            try {

                // Subscription replies must carry their EtaRequest; a null extra is ignored.
                if (request.extra != null) {

                    UpdateTask pack = (UpdateTask) requests
                            .get(((EtaRequest) request.extra).getKey());
                    obj = new JSONObject(new String(result));

                    try {
                        list = obj.getJSONArray("response");
                    } catch (Exception ex) {

                    }

                    int code = obj.getInt("responsecode");

                    if (code == 0) {

                        long updateTime = -1;
                        // A reply's "updated" value is stored on the request via setUpdated; if
                        // the key is absent, the request keeps its previous value.
                        try {
                            updateTime = obj.getLong("updated");
                            ((EtaRequest) request.extra).setUpdated(updateTime);
                        } catch (Exception ex) {

                        }

                        if (listener != null) {
                            if (list != null) {
                                if (list.length() > 0) {

                                    // "generated" is required here: if it is missing, getLong
                                    // throws, the Throwable catch below swallows it and the
                                    // listener is not called.
                                    if (request.extra != null) {

                                        ((EtaRequest) request.extra).generated = obj
                                                .getLong("generated");
                                    }

                                    if (listener != null) {
                                        listener.onEtaResult(list, EtaRequestType.ETAPUSH, request.extra);
                                    }
                                    Log.v("callback", "have data");
                                } else {
                                    Log.v("callback", "no data");
                                }
                            } else {
                                Log.v("callback2", "no data");
                            }
                        }
                    } else if (code == 1) {
                        // Code 1 reaches the listener with a null list, still tagged ETAPUSH and
                        // carrying the same request object.
                        long updateTime = ((EtaRequest) request.extra).updateTime;
                        if (listener != null) {
                            listener.onEtaResult(null, EtaRequestType.ETAPUSH, request.extra);
                        }
                    }
                }
            } catch (Throwable ex) {
                // Throwable is caught, so a ClassCastException from an extra that is not an
                // EtaRequest also ends here.
                ex.printStackTrace();
            }
        } else if (request.type.equals("3")) {
            try {
                // The all-stops reply is parsed as a top-level array; an empty array or any parse
                // error reaches the listener as a null list.
                list = new JSONArray(new String(result));
                if (list != null) {
                    Log.v("eta_manager ", list.toString());
                    if (listener != null) {
                        if (list != null) {
                            if (list.length() > 0) {
                                if (listener != null) {
                                    listener.onEtaResult(list, EtaRequestType.ETAGETALL, request.extra);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onEtaResult(null,
                                            EtaRequestType.ETAGETALL, request.extra);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                if (listener != null) {
                    listener.onEtaResult(null, EtaRequestType.ETAGETALL, request.extra);
                }
                ex.printStackTrace();
            }
        } else if (request.type.equals("4")) {
            try {
                // Same handling as type "3", tagged ETATIME.
                list = new JSONArray(new String(result));
                if (list != null) {
                    Log.v("eta_manager ", list.toString());
                    if (listener != null) {
                        if (list != null) {
                            if (list.length() > 0) {
                                if (listener != null) {
                                    listener.onEtaResult(list, EtaRequestType.ETATIME, request.extra);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onEtaResult(null, EtaRequestType.ETATIME, request.extra);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                if (listener != null) {
                    listener.onEtaResult(null, EtaRequestType.ETATIME, request.extra);
                }
                ex.printStackTrace();
            }
        }
    }

    /**
     * Joins the saved ids into a quoted list, so "12,34" gives "'12','34'". With no saved id it
     * gives "".
     */
    public String getSavedStopIdsQuery(Activity activity) {

        SharedPreferences settings = activity.getSharedPreferences("KMB", Context.MODE_PRIVATE);

        String st = settings.getString("kmbetaliat", "");
        ArrayList list = new ArrayList();

        // Splitting matches getSavedStopIds, so an empty item between commas becomes ''.
        while (st.indexOf(",") != -1) {
            list.add(st.substring(0, st.indexOf(",")));
            st = st.substring(st.indexOf(",") + 1, st.length());
        }

        if (!st.equals("")) {
            list.add(st);
        }

        if (list.isEmpty()) return "";

        String query = "'" + list.get(0) + "'";
        int i = 1;
        while (i < list.size()) {
            query += ",'" + list.get(i) + "'";
            i++;
        }
        return query;
    }

    /**
     * Type "3" routes the reply to the array branch of onResult; no extra is set and the task is
     * not stored in requests, so the listener receives a null extra.
     */
    public void requestAllEta() {
        UpdateTask pack = new UpdateTask();
        pack.url = "http://datafeed.transit.example:1933/GetData.ashx?type=ETA_R";

        pack.type = "3";

        Log.v("BusApp", "pack.url " + pack.url);

        new NetworkTask(this, pack).execute();
    }

    /**
     * Type "4" comes back to the listener as ETATIME with a null extra; onResult does not itself
     * apply the result to timeOffset.
     */
    public void requestServerTime() {
        UpdateTask pack = new UpdateTask();
        pack.url = "http://datafeed.transit.example:1933/GetData.ashx?type=Server_T";

        pack.type = "4";

        Log.v("BusApp", "pack.url " + pack.url);

        new NetworkTask(this, pack).execute();
    }

    /**
     * Drops stored subscriptions by replacing the map; replies already in flight still reach the
     * listener, since onResult builds its callback from the returned task's extra.
     */
    public void clearRequests() {
        requests = new HashMap();
    }

}
