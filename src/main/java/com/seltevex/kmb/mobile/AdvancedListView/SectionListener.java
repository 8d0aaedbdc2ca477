/*
 * Empty interface with no methods; SectionedBaseAdapter stores one through setListener.
 */
package com.seltevex.kmb.mobile.AdvancedListView;

public interface SectionListener {

}
