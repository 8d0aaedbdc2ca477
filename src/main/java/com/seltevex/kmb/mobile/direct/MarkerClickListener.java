package com.seltevex.kmb.mobile.direct;

class MarkerClickListener implements com.google.android.gms.maps.h {
	final ResultDetailImageActivity activity;

	MarkerClickListener(ResultDetailImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean a(com.google.android.gms.maps.model.d marker) {
		// Returns true for every marker, with no per-marker handling.
		return true;
	}

}
