package com.seltevex.kmb.mobile.direct;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.NumberSearchActivity;
import com.seltevex.kmb.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest
{
    @Test
    public void explore()
    {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.336281); here.setLongitude(114.142681);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        MainHomeActivity home = launchToMain(true);
        home.onClick(home.tabButton2);
        NumberSearchActivity numbers = (NumberSearchActivity) tab(home, "Module2");
        ListView routes = numbers.findViewById(R.id.searchNumberListView);
        waitUntil("routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        System.out.println("ROUTES " + routes.getAdapter().getCount());
        ((EditText) numbers.findViewById(R.id.search_NumberText)).setText("2");
        System.out.println("ROUTES2 " + routes.getAdapter().getCount());
        routes.performItemClick(null, 0, 0);
        P2PResultActivityGroup group = follow(numbers, P2PResultActivityGroup.class);
        ResultListActivity list = (ResultListActivity) group.getLocalActivityManager().getActivity("Module5");
        System.out.println("LIST " + list + " finishing " + list.isFinishing());
        waitUntil("eta", () -> list.hasEta || !"--".equals(list.etaText));
        System.out.println("TEXT " + text(list.getWindow().getDecorView()));
    }
}
