// Stand-in for the Google Maps Android API's SupportMapFragment: a support-library Fragment whose
// view is a plain coloured panel and which hands its callers a stand-in GoogleMap (on the main
// looper, after the caller's current work) that keeps markers, camera and listeners.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4D8);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    map().onTap(event.getX(), event.getY(), v.getWidth(), v.getHeight(),
                            v.getResources().getDisplayMetrics().density);
                }
                return true;
            }
        });
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (map != null) {
            map.release();
        }
        super.onDestroy();
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(getActivity().getApplicationContext());
        }
        return map;
    }
}
