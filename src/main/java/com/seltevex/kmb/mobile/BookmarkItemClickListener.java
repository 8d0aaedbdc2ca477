/*
 * Handles a click on one bookmark, which is identified by its index into the activity's routes and
 * bounds arrays. In edit mode it shows a confirmation dialog whose OK button deletes that
 * bookmark. Otherwise it opens P2PResultActivityGroup for the bookmarked route and bound and
 * closes the bookmark screen.
 */
package com.seltevex.kmb.mobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.engine.RouteSelection;

class BookmarkItemClickListener implements View.OnClickListener {
    final BookmarketaActivity activity;
    /**
     * This index must be valid for both activity.routes and activity.bounds.
     */
    final int position;

    BookmarkItemClickListener(BookmarketaActivity activity,int position) {
        this.activity=activity;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        if(activity.editMode) {
            new AlertDialog.Builder(activity).setMessage(R.string.bookmarkdel)
                    .setPositiveButton(android.R.string.ok, new BookmarkDeleteConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, null).create().show();
        }else{
            Intent intent = new Intent();
            intent.setClass(activity, P2PResultActivityGroup.class);

            Bundle extras = new Bundle();
            extras.putString("routeno", activity.routes[position]);
            extras.putString("bound", activity.bounds[position]);

            intent.putExtras(extras);

            // The static route and bound are set before refresh() is called; keep that order.
            RouteSelection.routeNo = activity.routes[position];
            RouteSelection.bound = activity.bounds[position];
            RouteSelection.refresh();

            activity.startActivity(intent);
            activity.finish();
        }
    }
}
