package com.dallalor.bloodsugar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import statsserver.StatsServer;

/**
 * The start command (mvn test -Dtest=Launch), not a test: starts the stats server stand-in with
 * stubs/server/stats.properties, then the launcher activity Framework under Robolectric, its host
 * here, and prints what the start screen shows after 6 s.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        StatsServer server = StatsServer.fromFile("stubs/server/stats.properties");
        Framework screen = Robolectric.buildActivity(Framework.class).setup().get();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        int[] ids = {R.id.progressBar2, R.id.textView, R.id.btn_start, R.id.btn_share, R.id.row1, R.id.row2,
                R.id.ib_app1, R.id.ib_app2, R.id.ib_app3, R.id.ib_app4};
        for (int id : ids) {
            View view = screen.findViewById(id);
            System.out.println(screen.getResources().getResourceEntryName(id) + ": "
                    + (view.isShown() ? "shown" : "hidden"));
        }
        System.out.println("promoted: " + Framework.APP1_PKG + " " + Framework.APP2_PKG + " "
                + Framework.APP3_PKG + " " + Framework.APP4_PKG);
        server.stop();
    }
}
