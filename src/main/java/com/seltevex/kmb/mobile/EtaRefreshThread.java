package com.seltevex.kmb.mobile;

/**
 * Holds the fragment and stops only once running is false.
 */
class EtaRefreshThread extends Thread {
    final EtaDialogFragment fragment;

    EtaRefreshThread(EtaDialogFragment fragment) { this.fragment=fragment; }

    @Override
    public void run() {
        // Refresh the ETA views on the UI thread every 30 seconds while the dialog is running
        while (fragment.running) {
            // While the fragment is detached nothing is posted for that round, but the loop keeps
            // going.
            android.app.Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new EtaUpdateTask(this));
            }
            try {
                sleep(30000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt stops the loop by clearing running, which the fragment shares.
                fragment.running = false;
            }
        }
    }
}
