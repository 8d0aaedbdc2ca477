/*
 * Kinds of reply that EtaManager.onResult tags each listener callback with.
 */
package com.seltevex.eta;

public enum EtaRequestType {
    ETAGET,
    ETAPUSH,
    ETAGETALL,
    ETATIME
}
