/*
 * Runs the nearby-routes screens against the app's data at two stops, Star Ferry and Cheung Sha
 * Wan Plaza. Location fixes are fed through Robolectric's shadow `LocationManager`. The first test
 * covers the nearby tab: its routes and departures for a fix, the map drawer, opening a route, and
 * a refresh followed by a new fix. The second drives the older map screen, with its stop overlays,
 * the routes near the map centre and the panel of a picked route. The third covers the fallback to
 * a saved location and a camera move that searches again and saves the new position.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.seltevex.kmb.mobile.direct.P2PResultActivityGroup;
import com.seltevex.kmb.mobile.engine.RouteSelection;
import com.seltevex.kmb.mobile.engine.StopOverlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J26 the nearby tab and J27 the older nearby map screen. */
@RunWith(RobolectricTestRunner.class)
public class NearByTest
{
    // the data's stops Star Ferry (TS01) and Cheung Sha Wan Plaza (CS01)
    static final double[] STAR_FERRY = {22.294, 114.1686}, CHEUNG_SHA_WAN = {22.336281, 114.142681};

    /**
     * Builds a fix for the shadow location manager; the time is set to now, so the fix is not
     * taken for a stale one.
     */
    static Location fix(String provider, double[] at, float accuracy)
    {
        Location l = new Location(provider);
        l.setLatitude(at[0]);
        l.setLongitude(at[1]);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Renders each route map as "stopNo/bound", so route 2 bound 1 becomes "2/1" and lists compare
     * as plain strings.
     */
    private static List<String> routes(ArrayList<? extends HashMap> list)
    {
        List<String> out = new ArrayList<>();
        // Keys are read as the screens store them; the "stopNo" value holds the route number, not
        // a stop code.
        for (HashMap m : list) out.add(m.get("stopNo") + "/" + m.get("bound"));
        return out;
    }

    @Test
    public void theNearbyTabListsTheRoutesAtTheFixWithTheirDeparturesAndOpensOne()
    {
        // The network provider must be enabled before the tab opens, or the simulated fix further
        // down would have no listener to reach.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainHomeActivity home = launchToMain(true);
        home.onClick(home.tabButton3);
        NearByListActivity nearby = (NearByListActivity) tab(home, "Module3");
        waitUntil("the map", () -> nearby.googleMap != null);

        // the device's fix at Star Ferry: its eight routes (both bounds of 2, 5C, A21, N21) with the
        // departures of those starting here, which move to the top
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, STAR_FERRY, 30));
        // At Star Ferry eight route-bounds are near, but only four start there, hence four
        // departures beside eight routes.
        waitUntil("the departures", () -> nearby.departureDataList.size() == 4 && nearby.routeList.size() == 8);
        // The four starting bounds lead, in the same route order as the four that follow.
        assertEquals(List.of("2/1", "5C/2", "A21/2", "N21/2", "2/2", "5C/1", "A21/1", "N21/1"), routes(nearby.routeList));
        ListView list = nearby.findViewById(R.id.nearByAllListView);
        // Rows are built with a null convertView, so each is a fresh view of position 2 (A21/2) or
        // 3 (N21/2) from the order above.
        View a21 = list.getAdapter().getView(2, null, list), n21 = list.getAdapter().getView(3, null, list);
        assertTrue(text(a21), text(a21).matches("A21\nAirport\n\\d\\d:\\d\\d departs from Tsim Sha Tsui\n"));
        assertEquals("every A21 is low-floor", View.VISIBLE, a21.findViewById(R.id.wheelchair).getVisibility());
        assertEquals(View.VISIBLE, n21.findViewById(R.id.nearClock).getVisibility());
        assertEquals("no N21 is", View.INVISIBLE, n21.findViewById(R.id.wheelchair).getVisibility());
        // Position 4 is 2/2, which does not start at Star Ferry, so its clock icon stays
        // invisible.
        assertEquals("no departure from the far end", View.INVISIBLE, list.getAdapter().getView(4, null, list).findViewById(R.id.nearClock).getVisibility());

        // the map drawer, centred on the device's location layer; the list makes room for it
        nearby.showMapButton.performClick();
        // Advances the main looper one second so the drawer's posted work finishes before its
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(nearby.mapSlidingDrawer.isOpened());
        assertEquals(STAR_FERRY[0], nearby.googleMap.getMyLocation().getLatitude(), 1e-9);
        assertEquals(STAR_FERRY[1], nearby.googleMap.getCameraPosition().target.longitude, 1e-9);
        // The list's bottom margin equals the drawer's height, so the list ends where the drawer
        // begins.
        assertEquals(nearby.mapSlidingDrawer.getLayoutParams().height, ((RelativeLayout.LayoutParams) nearby.nearByAllListLayout.getLayoutParams()).bottomMargin);

        // Position 2 is A21 bound 2, which the opened route and `RouteSelection.bound` must carry.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        P2PResultActivityGroup route = follow(nearby, P2PResultActivityGroup.class);
        assertEquals("A21", route.getIntent().getStringExtra("routeno"));
        assertEquals("2", RouteSelection.bound);
        // The route screen's text shows the destination in full and Star Ferry as its stop.
        assertTrue(text(route.getWindow().getDecorView()).contains("\nA21 to Airport Ground Transportation Centre\nAlert\nStar Ferry\n"));

        // the map dragged away; the drawer's My location brings it back to the device
        nearby.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(CHEUNG_SHA_WAN[0], CHEUNG_SHA_WAN[1])));
        nearby.findViewById(R.id.userLocationButton).performClick();
        // Only the latitude is checked after the button, since the camera was moved to Cheung Sha
        // Wan in both coordinates.
        assertEquals(STAR_FERRY[0], nearby.googleMap.getCameraPosition().target.latitude, 1e-9);

        // Refresh, then the device's next fix, at Cheung Sha Wan: the routes there, 2/2 (starting
        // there) first with its departure
        nearby.refreshButtonClick(null);
        // Refresh reloads departures; the new fix is sent only once they are loaded, so both
        // updates do not race.
        waitUntil("the refresh's departures", () -> nearby.departureDataLoaded);
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, CHEUNG_SHA_WAN, 30));
        // At Cheung Sha Wan only route 2 stops; 2/2 starts there, so it leads.
        waitUntil("the routes at Cheung Sha Wan", () -> routes(nearby.routeList).equals(List.of("2/2", "2/1")));
    }

    @Test
    public void theOlderNearbyMapShowsARoutesStopsAndTheRoutesNearItsCentre()
    {
        // As in the tab test, the provider is enabled first so the later fix is delivered.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launchToMain(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearByActivity.class)
            .putExtra("routeno", "2").putExtra("bound", "1").putExtra("stopName_en", "Cheung Sha Wan");
        // The older map screen is started directly with route 2 bound 1 in its extras, skipping
        // any path through the tabs.
        NearByActivity screen = Robolectric.buildActivity(NearByActivity.class, intent).setup().get();
        MapView map = screen.findViewById(R.id.mapview);
        // the location layer and one stop overlay for each of route 2's six stops
        waitUntil("route 2's stops", () -> map.getOverlays().size() == 7);
        // Index 6, the last overlay, is a stop overlay, which leaves index 0 for the location
        // layer.
        assertTrue(map.getOverlays().get(6) instanceof StopOverlay);

        // the first fix: the routes near it, the map moved there
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, CHEUNG_SHA_WAN, 30));
        // The route adapter is private, so it is read by reflection once the fix has produced it.
        waitUntil("the routes near the fix", () -> ReflectionHelpers.getField(screen, "stopAdapter") != null);
        NearByRouteAdapter routes = ReflectionHelpers.getField(screen, "stopAdapter");
        assertEquals(List.of("2/1", "2/2"), routes(adapterRoutes(routes)));
        // 22336281 is CHEUNG_SHA_WAN's latitude 22.336281 in microdegrees, showing the map centred
        // on the fix.
        assertEquals(22336281, map.getMapCenter().getLatitudeE6());

        // the map dragged to Star Ferry and let go: the routes near the new centre
        map.getController().animateTo(new GeoPoint(22294000, 114168600));
        // The ACTION_UP event stands for the finger lifting after the drag, which starts the
        // search at the new centre.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // At Star Ferry the adapter holds the same eight route-bounds as the tab test.
        waitUntil("the routes near the centre", () -> routes.getCount() == 8);
        ListView list = screen.findViewById(R.id.nearbyRouteListView);
        View row = list.getAdapter().getView(3, null, list);

        // a route picked: its panel and its four stops; the panel opens the route
        list.performItemClick(row, 3, 3);
        // Picking row 3 swaps route 2's overlays for 5C's, leaving the location layer plus four
        // stops, five in all.
        waitUntil("5C's stops", () -> map.getOverlays().size() == 5);
        assertEquals("Back\nMy location\n2\nCheung Sha Wan\n2\nTsim Sha Tsui\n5C\nKwun Tong\nHide\n", text(screen.getWindow().getDecorView()));
        // The panel press starts the route screen with the picked route's number and bound, 5C and
        // 2.
        screen.nearby_busStopBGPress(null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(P2PResultActivityGroup.class.getName(), next.getComponent().getClassName());
        assertEquals("5C", next.getStringExtra("routeno"));
        assertEquals("2", next.getStringExtra("bound"));
    }

    /**
     * Copies the adapter's routes into a list so the `routes` helper can render them.
     */
    private static ArrayList<HashMap> adapterRoutes(NearByRouteAdapter a)
    {
        ArrayList<HashMap> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(a.getRoute(i));
        return out;
    }

    @Test
    public void withoutAFixTheSavedLocationIsUsedAndAMapMoveSearchesAtTheCamera()
    {
        // No provider is enabled in this test, so the tab can only fall back to the coordinates
        // saved under "KMB".
        MainHomeActivity home = launchToMain(true);
        home.getSharedPreferences("KMB", Context.MODE_PRIVATE).edit()
            .putString("Latitude", "" + CHEUNG_SHA_WAN[0]).putString("Longitude", "" + CHEUNG_SHA_WAN[1]).commit();
        home.onClick(home.tabButton3);
        NearByListActivity nearby = (NearByListActivity) tab(home, "Module3");
        waitUntil("the routes at the saved location", () -> routes(nearby.routeList).equals(List.of("2/1", "2/2")));
        // Without a fix the map has no device location, even though routes were found.
        assertNull(nearby.googleMap.getMyLocation());

        nearby.googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
            new com.google.android.gms.maps.model.LatLng(STAR_FERRY[0], STAR_FERRY[1]), 15));
        // Moving the camera to Star Ferry searches there, giving its eight route-bounds.
        waitUntil("the routes at the camera", () -> nearby.routeList.size() == 8);
        // The camera's latitude replaces the saved one, stored as the string form of the double.
        assertEquals("" + STAR_FERRY[0], home.getSharedPreferences("KMB", Context.MODE_PRIVATE).getString("Latitude", ""));
    }
}
