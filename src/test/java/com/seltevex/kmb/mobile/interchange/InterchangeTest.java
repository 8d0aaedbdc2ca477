package com.seltevex.kmb.mobile.interchange;

import static com.seltevex.kmb.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.seltevex.kmb.mobile.MainHomeActivity;
import com.seltevex.kmb.mobile.P2PSearchActivity;
import com.seltevex.kmb.mobile.R;
import com.seltevex.kmb.mobile.direct.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterchangeTest
{
    static void pick(P2PSearchActivity p2p, boolean start, String id)
    {
        if (start) p2p.startBtnPress(null); else p2p.endBtnPress(null);
        Intent asked = shadowOf(p2p).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.putExtra("district", "d");
        result.putExtra("area", id);
        result.putExtra("id", id);
        shadowOf(p2p).receiveResult(asked, start ? 0 : 1, result);
    }

    @Test
    public void interchange()
    {
        MainHomeActivity home = launchToMain(true);
        P2PSearchActivity p2p = (P2PSearchActivity) tab(home, "Module1");
        pick(p2p, true, "TST");
        pick(p2p, false, "ST");
        p2p.searchBtnPress(null);
        SearchResultActivity direct = follow(p2p, SearchResultActivity.class);
        SearchInterchangeResultActivity s = follow(direct, SearchInterchangeResultActivity.class);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil("results", () -> s.results != null && s.interchangeCountLabel.getText().length() > 0);
        System.out.println("RES " + s.results);
        System.out.println("TEXT " + text(s.getWindow().getDecorView()));
        s.interchangeDetailBtnPress(null);
        InterchangeResultActivityGroup g = follow(s, InterchangeResultActivityGroup.class);
        InterchangeListActivity list = (InterchangeListActivity) g.getLocalActivityManager().getActivity("Module9");
        waitUntil("eta", () -> list.secondRouteFound);
        System.out.println("LIST " + text(g.getWindow().getDecorView()));
        g.onClick(g.findViewById(R.id.btnModule10));
        waitUntil("map", () -> ((InterchangeMapActivity) g.getLocalActivityManager().getActivity("Module10")).center != null);
        System.out.println("MAP " + text(g.getWindow().getDecorView()));
        g.onClick(g.findViewById(R.id.btnModule11));
        System.out.println("TT " + text(g.getWindow().getDecorView()));
        g.onClick(g.findViewById(R.id.btnModule12));
        System.out.println("NOT " + text(g.getWindow().getDecorView()));
    }
}
