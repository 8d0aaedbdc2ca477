/*
 * Switches the bookmark screen between edit and view mode. It flips editMode, changes the button
 * label between edit and done, and in every ETA box either shows the del view and hides min_t, or
 * does the reverse. BookmarkItemClickListener reads editMode to decide whether a tap deletes or
 * opens the bookmark.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

class BookmarkEditToggleListener implements View.OnClickListener {
    final BookmarketaActivity activity;

    BookmarkEditToggleListener(BookmarketaActivity activity) { this.activity=activity; }

    @Override
    public void onClick(View v) {
        if(activity.editMode) {
            activity.editMode = false;
            activity.bookmarkButton.setText(activity.getString(R.string.edit));

            for(int i=0;i<activity.etaBoxes.length;i++) {
                activity.etaBoxes[i].findViewById(R.id.del).setVisibility(View.GONE);
                activity.etaBoxes[i].findViewById(R.id.min_t).setVisibility(View.VISIBLE);
            }
        }else{
            activity.editMode = true;
            activity.bookmarkButton.setText(activity.getString(R.string.done));

            for(int i=0;i<activity.etaBoxes.length;i++) {
                activity.etaBoxes[i].findViewById(R.id.del).setVisibility(View.VISIBLE);
                activity.etaBoxes[i].findViewById(R.id.min_t).setVisibility(View.GONE);
            }
        }
    }
}
