package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P2PSearchTest
{
    static void at(double lat, double lng)
    {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat); here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    @Test
    public void explore()
    {
        at(22.336281, 114.142681);
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        System.out.println("START " + ((TextView) p2p.findViewById(R.id.start_textView)).getText());
        ListView list = p2p.findViewById(R.id.mainlist);
        waitUntil("list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        System.out.println("ROWS " + list.getAdapter().getCount() + " stops " + p2p.displayedStops.size());
        for (Object o : p2p.displayedStops) { com.seltevex.eta.StopEntry e = (com.seltevex.eta.StopEntry) o; System.out.println("  " + e.getRouteNo() + "/" + e.getBound() + " " + e.getStopCode() + " " + e.getStopSeq() + " eta=" + e.getEta()); }
        waitUntil("eta", () -> ((com.seltevex.eta.StopEntry) p2p.displayedStops.get(0)).getEta() != null);
        System.out.println("TEXT " + text(p2p.getWindow().getDecorView()));
        p2p.startBtnPress(null);
        AreaSelectActivity asa = follow(p2p, AreaSelectActivity.class);
        System.out.println("ASA " + text(asa.getWindow().getDecorView()));
    }
}
