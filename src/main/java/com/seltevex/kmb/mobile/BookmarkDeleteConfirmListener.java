/*
 * Handles the OK button of the bookmark delete dialog by removing the bookmark at the index held
 * by the BookmarkItemClickListener that opened the dialog.
 */
package com.seltevex.kmb.mobile;

import android.content.DialogInterface;

class BookmarkDeleteConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkItemClickListener parent;

    BookmarkDeleteConfirmListener(BookmarkItemClickListener parent) { this.parent=parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.removeBookmark(parent.position);
    }
}
