/*
 * Click handler that forwards a bookmark press to the ResultListActivity hosting the given
 * EtaDialogFragment; the cast needs that activity type.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

import com.seltevex.kmb.mobile.direct.ResultListActivity;

class BookmarkClickListener implements View.OnClickListener {
    
    final EtaDialogFragment dialog;

    BookmarkClickListener(EtaDialogFragment dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View view) {
        ResultListActivity activity = (ResultListActivity) dialog.getActivity();
        activity.bookmarkBtnPress();
    }
}
