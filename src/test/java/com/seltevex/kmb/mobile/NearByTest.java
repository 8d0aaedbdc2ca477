package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26 the nearby tab and J27 the older nearby map screen. */
@RunWith(RobolectricTestRunner.class)
public class NearByTest
{
    static Location fix(String provider, double lat, double lng, float accuracy)
    {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static LocationManager locationManager()
    {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> rows(NearByListActivity a)
    {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> m : a.routeList) out.add(m.get("stopNo") + "/" + m.get("bound"));
        return out;
    }

    @Test
    public void theNearbyTabListsTheRoutesAtTheFixWithDeparturesAndOpensOne()
    {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainHomeActivity home = launchToMain(true);
        home.onClick(home.tabButton3);
        NearByListActivity nearby = (NearByListActivity) tab(home, "Module3");
        waitUntil("the map", () -> nearby.googleMap != null);
        // the device's fix at the Star Ferry stop (TS01)
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 22.294, 114.1686, 30));
        waitUntil("the routes at Star Ferry", () -> rows(nearby).size() == 8);
        System.out.println("ROWS " + rows(nearby) + " dep " + nearby.departureDataList);
        nearby.refreshButtonClick(null);
        waitUntil("the departures", () -> nearby.departureDataList.size() > 0 && nearby.routeList.size() == 8);
        System.out.println("ROWS " + rows(nearby) + " dep " + nearby.departureDataList);
        ListView list = nearby.findViewById(R.id.nearByAllListView);
        for (int i = 0; i < 8; i++) System.out.println("ROW " + i + ": " + text(list.getAdapter().getView(i, null, list)).replace('\n', '|')
            + " wc=" + list.getAdapter().getView(i, null, list).findViewById(R.id.wheelchair).getVisibility());
        nearby.showMapButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("DRAWER " + nearby.mapSlidingDrawer.isOpened() + " my " + nearby.googleMap.getMyLocation() + " cam " + nearby.googleMap.getCameraPosition().target);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        P2PResultActivityGroup group = follow(nearby, P2PResultActivityGroup.class);
        System.out.println("GROUP " + text(group.getWindow().getDecorView()).replace('\n', '|'));
    }
}
