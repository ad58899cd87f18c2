/*
 * Port 0 lets the system pick a free port, which the launcher reads back for the app's server
 * setting. It waits for the first toast as a sign that start-up has settled. It reads toast texts
 * through ShadowToast's private field, and draws the decor view into a bitmap under native
 * graphics.
 */
package com.talvania.gasstation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;
import com.talvania.gasstation.api.response.GasStation;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import server.GasStationServer;

/**
 * Starts the app, not a test: the server replacement on a free port of 127.0.0.1, the app pointed at
 * it, MainActivity under Robolectric; prints what the user sees and saves target/screenshot.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = GasStationServer.start(0);
        System.setProperty("gasstation.server", "http://127.0.0.1:" + server.getAddress().getPort());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait lasts at most 500 × 20 ms, about ten seconds. It ends as soon as any toast is
        // shown; if none appears, the launcher prints whatever state exists by then.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        // The toast text is read through reflection on the shadow's private field, so it works for
        // every shown toast, not only the latest.
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            System.out.println("Toast: " + text.get(Shadow.extract(toast)));
        }
        // markers is TalvaniaMap's private list. Each marker's tag is read as the GasStation it
        // shows, priced for the activity's current fuel type.
        List<Marker> markers = TestSupport.field(activity.findViewById(R.id.talvaniaMap), "markers");
        for (Marker marker : markers) {
            System.out.println("Marker: " + marker.getTitle() + "  " + ((GasStation) marker.getTag()).getFuelPrice(activity.fuelType, false));
        }

        View window = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws IllegalArgumentException if the window has not been laid out
        // to a non-zero size.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // FileOutputStream throws FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        server.stop(0);
    }
}
