/*
 * Caches a row's area-name TextView: the first getAreaNameView call finds it by id, and later
 * calls reuse that reference.
 */
package com.seltevex.kmb.mobile.holder;

import android.view.View;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

public class AreaNameHolder {

    private View  view;

    private TextView areaNameView;
    public AreaNameHolder(View view) {
            this.view = view;
    }

    public TextView getAreaNameView() {
            if(areaNameView ==null)
            	areaNameView = (TextView) view.findViewById(R.id.areaNameTextView);
            return areaNameView;
    }
}
