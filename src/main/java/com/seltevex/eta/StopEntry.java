package com.seltevex.eta;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the point-to-point stop list: a route calling at a nearby stop, with its ETA state.
 * A stop code of "" means the row gets no ETA. stopName is the list's "stopName" value (the
 * route's destination) and stopName2 its "stopName2" value (the stop's own name).
 */
public class StopEntry {
    private final String routeNo;
    private final String bound;
    private final String stopCode;
    private final String stopSeq;
    private final String stopName;
    private final String stopName2;

    private boolean bookmarked = false;
    private boolean etaRequested = false;
    private JSONArray etaData = null;
    private long requestTime = 0;

    public StopEntry(String routeNo, String bound, String stopCode, String stopSeq, String stopName, String stopName2) {
        this.routeNo = routeNo;
        this.bound = bound;
        this.stopCode = stopCode;
        this.stopSeq = stopSeq;
        this.stopName = stopName;
        this.stopName2 = stopName2;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public String getBound() {
        return bound;
    }

    public String getStopCode() {
        return stopCode;
    }

    public String getStopId() {
        return stopCode;
    }

    public String getStopSeq() {
        return stopSeq;
    }

    public String getSeq() {
        return stopSeq;
    }

    public String getStopName() {
        return stopName;
    }

    public String getStop() {
        return stopName2;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public boolean isEtaRequested() {
        return etaRequested;
    }

    public void setEtaRequested(boolean etaRequested) {
        this.etaRequested = etaRequested;
    }

    /**
     * The ETA list of the latest push, or null to clear it.
     */
    public void setEtaData(JSONArray etaData) {
        this.etaData = etaData;
    }

    /**
     * The first ETA of the latest push, or null when there is none.
     */
    public JSONObject getEta() {
        if (etaData == null) return null;
        return etaData.optJSONObject(0);
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
