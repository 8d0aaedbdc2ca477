/*
 * Walks the app from the splash screen, through its two dialogs, to the main screen, and then
 * opens each of the four tabs. At each step it saves a picture and prints the visible text. show
 * renders a view into a 480 by 800 bitmap under native graphics, writes it as a PNG under
 * target/screens, and prints its text. The Activity overload renders the window's decor view and
 * adds the activity's class name to the printed label.
 */
package com.seltevex.kmb.mobile;

import static com.seltevex.kmb.mobile.AppDriver.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app from its launcher activity under Robolectric, with the
 * replacement server up, through the main screen's four tabs; leaves a PNG of each screen under
 * target/screens and prints its visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        SplashScreenActivity splash = launch();
        show("splash", splash);
        show("splash-disclaimer", dialog().getWindow().getDecorView());
        // Each dialog is pictured before it is answered with its positive button; the second
        // dialog is the language choice.
        press(dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        show("splash-language", dialog().getWindow().getDecorView());
        press(dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        MainHomeActivity home = follow(splash, MainHomeActivity.class);
        show("tab1-point-to-point", home);
        home.onClick(home.tabButton2);
        android.widget.ListView routes = tab(home, "Module2").findViewById(R.id.searchNumberListView);
        // The route list fills asynchronously, so its picture waits for a non-empty adapter.
        waitUntil("the route list", () -> routes.getAdapter() != null && routes.getAdapter().getCount() > 0);
        show("tab2-route-number", home);
        home.onClick(home.tabButton3);
        show("tab3-nearby", home);
        home.onClick(home.tabButton4);
        show("tab4-reminders", home);
    }

    static void show(String name, Activity activity) throws Exception
    {
        show(name + " (" + activity.getClass().getSimpleName() + ")", activity.getWindow().getDecorView());
    }

    static void show(String name, View root) throws Exception
    {
        waitUntil("the screen to settle", () -> true);
        int w = 480, h = 800;
        // Measured with EXACTLY specs and laid out at a fixed size, so every picture is 480 by 800
        // whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file takes only the label's first word, so "tab1-point-to-point (MainHomeActivity)"
        // becomes tab1-point-to-point.png. Two labels with the same first word would write to the
        // same file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name.split(" ")[0] + ".png")))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + "\n" + text(root));
    }
}
