package com.seltevex.kmb.mobile.direct;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.P2PSearchActivity;
import com.seltevex.kmb.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest
{
    static void pick(P2PSearchActivity p2p, boolean start, String district, String area, String id)
    {
        if (start) p2p.startBtnPress(null); else p2p.endBtnPress(null);
        Intent asked = shadowOf(p2p).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.putExtra("district", district);
        result.putExtra("area", area);
        result.putExtra("id", id);
        shadowOf(p2p).receiveResult(asked, start ? 0 : 1, result);
    }

    @Test
    public void direct()
    {
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        pick(p2p, true, "Yau Tsim Mong", "Tsim Sha Tsui", "TST");
        pick(p2p, false, "Yau Tsim Mong", "Mong Kok", "MK");
        p2p.searchBtnPress(null);
        SearchResultActivity result = follow(p2p, SearchResultActivity.class);
        waitUntil("stars", () -> result.favouriteRoutes.size() > 0);
        ListView list = result.findViewById(R.id.resultListView);
        System.out.println("ROWS " + result.results);
        System.out.println("TEXT " + text(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        P2PResultActivityGroup group = follow(result, P2PResultActivityGroup.class);
        ResultListActivity stops = (ResultListActivity) group.getLocalActivityManager().getActivity("Module5");
        System.out.println("SHORT " + stops.shortStopList);
        System.out.println("TEXT " + text(stops.getWindow().getDecorView()));
    }
}
