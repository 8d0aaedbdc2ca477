package com.seltevex.eta;

/**
 * One ETA subscription made by EtaManager.subscribeEtaWithUpdate. It goes out as the request's
 * extra and comes back to EtaListener.onEtaResult with the reply. The screens read it under
 * different names, so EtaManager fills each of them: stopCode and stopId both hold the stop id
 * without hyphens, seq and stopSeq the stop sequence, and updateTime, updateSeq and requestTime
 * the server's "updated" value (-1 until a reply carries one).
 */
public class EtaRequest {
    public String action;
    public String routeNo;
    public String bound;
    public String stopCode;
    public String stopId;
    public String seq;
    public String stopSeq;
    public long updateTime = -1;
    public long updateSeq = -1;
    public long requestTime = -1;
    /**
     * The reply's "generated" time.
     */
    public long generated = -1;

    void setUpdated(long updated) {
        updateTime = updated;
        updateSeq = updated;
        requestTime = updated;
    }

    /**
     * One key per stop of a route bound, so a repeat subscription replaces the earlier one.
     */
    public String getKey() {
        return routeNo + "|" + bound + "|" + stopCode + "|" + seq;
    }
}
