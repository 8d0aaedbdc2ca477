/*
 * Caches the interchange TextView (id interchnge_gallery_interchnge) of one view: the first
 * getInterchangeView call finds it, and later calls reuse it.
 */
package com.seltevex.kmb.mobile.holder;

import android.view.View;
import android.widget.TextView;

import com.seltevex.kmb.mobile.R;

public class InterchangeHolder {

    private View  view;

    private TextView interchangeView;

    public InterchangeHolder(View view) {
            this.view = view;
    }

    public TextView getInterchangeView() {
            if(interchangeView ==null)
            	interchangeView  = (TextView) view.findViewById(R.id.interchnge_gallery_interchnge);
            return interchangeView ;
    }
}
