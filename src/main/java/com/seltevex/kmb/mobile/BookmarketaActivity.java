package com.seltevex.kmb.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.eta.EtaListener;
import com.seltevex.eta.EtaManager;
import com.seltevex.eta.EtaRequest;
import com.seltevex.eta.EtaRequestType;

import org.json.JSONArray;

import java.util.Locale;

/**
 * The bookmarked stops, one box each, from the KMBookmark preferences that the route screens
 * write (KMBlength entries under route_key, bound_key, stop_key, seq_key, en_key, tc_key and
 * cn_key plus the index), each with its stop's arrival time from EtaManager. A tap opens the
 * route; in edit mode it asks to delete the bookmark.
 */
public class BookmarketaActivity extends KmbActivity implements EtaListener {

	private static final String[] KEYS = { "route_key", "bound_key", "stop_key", "seq_key", "en_key", "tc_key", "cn_key" };

	boolean editMode = false;
	Button bookmarkButton;
	View[] etaBoxes = new View[0];
	String[] routes = new String[0];
	String[] bounds = new String[0];
	String[] stops = new String[0];
	String[] seqs = new String[0];
	private LinearLayout boxList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_bookmark_layout);

		boxList = (LinearLayout) findViewById(R.id.bookmarkList);
		bookmarkButton = (Button) findViewById(R.id.bookmarkEditBtn);
		bookmarkButton.setText(getString(R.string.edit));
		bookmarkButton.setOnClickListener(new BookmarkEditToggleListener(this));
		EtaManager.getInstance().setListener(this);
		loadBookmarks();
	}

	/** Builds one box per stored bookmark, showing del instead of min_t while in edit mode. */
	void loadBookmarks() {
		SharedPreferences prefs = getSharedPreferences("KMBookmark", MODE_PRIVATE);
		int count = prefs.getInt("KMBlength", 0);
		Locale locale = getResources().getConfiguration().locale;
		String nameKey = "en_key";
		if (locale.getLanguage().equals("zh")) {
			nameKey = locale.getCountry().equals("CN") ? "cn_key" : "tc_key";
		}

		boxList.removeAllViews();
		etaBoxes = new View[count];
		routes = new String[count];
		bounds = new String[count];
		stops = new String[count];
		seqs = new String[count];
		for (int i = 0; i < count; i++) {
			routes[i] = prefs.getString("route_key" + i, "");
			bounds[i] = prefs.getString("bound_key" + i, "");
			stops[i] = prefs.getString("stop_key" + i, "");
			seqs[i] = prefs.getString("seq_key" + i, "");
			View box = getLayoutInflater().inflate(R.layout.new_bookmark_box, boxList, false);
			((TextView) box.findViewById(R.id.bookmarkRoute)).setText(routes[i]);
			((TextView) box.findViewById(R.id.bookmarkStop)).setText(prefs.getString(nameKey + i, ""));
			box.findViewById(R.id.del).setVisibility(editMode ? View.VISIBLE : View.GONE);
			box.findViewById(R.id.min_t).setVisibility(editMode ? View.GONE : View.VISIBLE);
			box.setOnClickListener(new BookmarkItemClickListener(this, i));
			boxList.addView(box);
			etaBoxes[i] = box;
			EtaManager.getInstance().subscribeEta(this, routes[i], bounds[i], stops[i], seqs[i]);
		}
	}

	/**
	 * A push shows the stop's times in its box, as the arrival-time rows word them; a push without
	 * news (null) shows the last times again. Each push asks for the next change.
	 */
	@Override
	public void onEtaResult(JSONArray etaList, EtaRequestType type, Object extra) {
		if (type != EtaRequestType.ETAPUSH) {
			return;
		}
		EtaRequest request = (EtaRequest) extra;
		for (int i = 0; i < etaBoxes.length; i++) {
			if (routes[i].equals(request.routeNo) && bounds[i].equals(request.bound)
					&& stops[i].replace("-", "").equals(request.stopCode) && seqs[i].equals(request.stopSeq)) {
				if (etaList != null) {
					etaBoxes[i].setTag(etaList);
				}
				if (etaBoxes[i].getTag() != null) {
					String eta = EtaManager.getInstance().formatEtaList((JSONArray) etaBoxes[i].getTag(), System.currentTimeMillis());
					TextView min = (TextView) etaBoxes[i].findViewById(R.id.e_min);
					TextView minText = (TextView) etaBoxes[i].findViewById(R.id.e_min_text);
					if (eta.equals("Arr") || eta.equals("Arr/\nDep")) {
						min.setText(eta.equals("Arr") ? R.string.arr : R.string.arrdep);
						minText.setVisibility(View.GONE);
					} else {
						min.setText(eta);
						minText.setText(eta.equals("1") ? R.string.min : R.string.mins);
						minText.setVisibility(View.VISIBLE);
					}
				}
				EtaManager.getInstance().subscribeEtaWithUpdate(this, routes[i], bounds[i], stops[i], seqs[i], request.updateTime);
				return;
			}
		}
	}

	/** Removes bookmark index, moving the later ones down one place, and rebuilds the boxes. */
	void removeBookmark(int index) {
		SharedPreferences prefs = getSharedPreferences("KMBookmark", MODE_PRIVATE);
		int count = prefs.getInt("KMBlength", 0);
		if (index < 0 || index >= count) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = index; i < count - 1; i++) {
			for (String key : KEYS) {
				editor.putString(key + i, prefs.getString(key + (i + 1), ""));
			}
		}
		for (String key : KEYS) {
			editor.remove(key + (count - 1));
		}
		editor.putInt("KMBlength", count - 1);
		editor.commit();
		loadBookmarks();
	}
}
