/*
 * Shows a dialog with a title, up to three ETA lines, a close button and a bookmark button.
 * onCreate reads the initial times and the title from the arguments and sets running. onCreateView
 * finds the row, text and icon views and starts an EtaRefreshThread, which posts an update to the
 * UI thread every 30 seconds while running is true. onDestroy clears running so that loop ends,
 * and setTime can replace the stored times between updates. setEtaText turns a raw ETA string into
 * display text.
 */
package com.seltevex.kmb.mobile;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EtaDialogFragment extends DialogFragment {
    /**
     * Row, text and icon views stay null until onCreateView has run.
     */
    LinearLayout row1;
    LinearLayout row2;
    LinearLayout row3;
    TextView time1View;
    TextView time2View;
    TextView time3View;
    ImageView icon1;
    ImageView icon2;
    ImageView icon3;
    ImageView statusIcon1;
    ImageView statusIcon2;
    ImageView statusIcon3;

    /**
     * Raw ETA strings for the three lines; they stay empty when the arguments omit them.
     */
    String time1 = "";
    String time2 = "";
    String time3 = "";
    private String title = "";
    private boolean bookmarkPending = false;
    private boolean refreshing = false;
    private boolean dismissed = false;
    /**
     * Package-visible so the refresh thread can read it each loop and clear it when interrupted.
     */
    boolean running = false;
    private String subtitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // getArguments must be non-null, so the fragment has to be created with an arguments
        // bundle.
        time1 = getArguments().getString("time1","");
        time2 = getArguments().getString("time2","");
        time3 = getArguments().getString("time3","");
        title = getArguments().getString("title","");
        running = true;
    }

    /**
     * However the dialog goes (closed, or its screen destroyed or recreated), this fragment's
     * refresh thread ends with it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    /**
     * Splits the text at its first dash: the part before is a status or a number of minutes, and
     * the part after is appended as is. For example, Arr-X gives the arr string plus X, 12-abc
     * gives 12, the mins string and abc, and 3 gives 3 and the mins string.
     */
    private void setEtaText(TextView view,String etaText){
        String leftPart = etaText;
        if(etaText.indexOf("-")!=-1) {
            leftPart = etaText.substring(0, etaText.indexOf("-"));
        }
        if(leftPart.equals("Arr")){
            if(etaText.indexOf("-")==-1) {
                view.setText(getString(R.string.arr));
            }else {
                view.setText(getString(R.string.arr) + etaText.substring(etaText.indexOf("-")+1,etaText.length()));
            }
        }else if(leftPart.equals("Arr/\nDep")){
            if(etaText.indexOf("-")==-1) {
                view.setText(getString(R.string.arrdep).replace("\n",""));
            }else {
                view.setText(getString(R.string.arrdep).replace("\n","") + etaText.substring(etaText.indexOf("-")+1,etaText.length()));
            }
        } else if(etaText.length()>3 ){
            if(etaText.indexOf("-")==-1){
                view.setText(etaText);
            }else{
                if(etaText.substring(0,etaText.indexOf("-")).equals("1")){
                    view.setText(etaText.substring(0,etaText.indexOf("-")) + getString(R.string.min) +etaText.substring(etaText.indexOf("-")+1,etaText.length()));
                }else{
                    view.setText(etaText.substring(0,etaText.indexOf("-")) + getString(R.string.mins) +etaText.substring(etaText.indexOf("-")+1,etaText.length()));
                }
            }
        }else if(leftPart.equals("1")){
            view.setText(etaText + getString(R.string.min));
        }else{
            view.setText(etaText + getString(R.string.mins));
        }
    }

    // Lets the UI update runnable format an ETA into one of this dialog's views
    static void showEtaText(EtaDialogFragment fragment, TextView view, String etaText){
        fragment.setEtaText(view, etaText);
    }

    public void setTime(int line, String newTime){
        if(line==1){
            time1 = newTime;
        }else if(line==2){
            time2 = newTime;
        }else if(line==3){
            time3 = newTime;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.eta_dialog, container, false);

        time1View = (TextView) view.findViewById(R.id.textView1);
        time2View = (TextView) view.findViewById(R.id.textView2);
        time3View = (TextView) view.findViewById(R.id.textView3);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(this.title);
        icon1 = (ImageView) view.findViewById(R.id.imageView1);
        icon2 = (ImageView) view.findViewById(R.id.imageView2);
        icon3 = (ImageView) view.findViewById(R.id.imageView3);
        statusIcon1 = (ImageView) view.findViewById(R.id.im1);
        statusIcon2 = (ImageView) view.findViewById(R.id.im2);
        statusIcon3 = (ImageView) view.findViewById(R.id.im3);

        row1 = (LinearLayout) view.findViewById(R.id.LinearLayout1);
        row2 = (LinearLayout) view.findViewById(R.id.LinearLayout2);
        row3 = (LinearLayout) view.findViewById(R.id.LinearLayout3);

        // The thread starts only after every view field above is assigned, and a new thread starts
        // each time the view is created.
        new EtaRefreshThread(this).start();

        ImageView close = (ImageView) view.findViewById(R.id.cancel);
        ImageView bm = (ImageView) view.findViewById(R.id.bookmark);

        // Both handlers get this fragment so they can act on the dialog.
        close.setOnClickListener(new DismissDialogClickListener(this));
        bm.setOnClickListener(new BookmarkClickListener(this));
        return view;
    }
}
