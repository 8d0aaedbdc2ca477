/*
 * Callback through which EtaManager delivers each parsed reply, tagged with its request kind.
 */
package com.seltevex.eta;

import org.json.JSONArray;

public interface EtaListener {
    public void onEtaResult(JSONArray etaList, EtaRequestType type, Object extra);
}
