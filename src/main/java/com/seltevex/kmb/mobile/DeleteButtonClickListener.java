/*
 * Delete button handler that passes the clicked button, tagged with its history index, to the
 * activity's showDeleteDialog.
 */
package com.seltevex.kmb.mobile;

import android.view.View;

class DeleteButtonClickListener implements View.OnClickListener {
    
    final HistoryListAdapter adapter;
    
    DeleteButtonClickListener(HistoryListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        adapter.activity.showDeleteDialog(v);
    }
}
