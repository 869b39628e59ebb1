package com.dallalor.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import statsserver.StatsServer;

/** The stats report, the route it goes to, and the promoted icons it brings. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    private StatsServer server;

    /** Stats keeps its task and route for the whole process: each test starts as a new process. */
    @Before
    public void newProcess() throws Exception {
        // These names must match private statics in Stats; a rename there fails every test with
        // NoSuchFieldException.
        setStats("statistic", null);
        setStats("CURRENT_ROUTE", "0.0.0.0");
        setStats("routeCheckCompleted", false);
        // -1 lets a test wait for any count, 0 included.
        Framework.iconsAmount = -1;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static void setStats(String field, Object value) throws Exception {
        Field f = Stats.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 50 ms sleep plus 100 ms of looper time, about 5 s real time,
        // then the condition must hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last argument sets whether it is connected; the network is Wi-Fi either way.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Starts the start screen and waits until its icons, as many as the server promotes, show. */
    private Framework startWithIcons(int count) throws InterruptedException {
        Framework screen = Robolectric.buildActivity(Framework.class).setup().get();
        int[] ids = {R.id.ib_app1, R.id.ib_app2, R.id.ib_app3, R.id.ib_app4};
        // Waits on the last expected button, ids[count - 1], so count must be 1 to 4.
        waitFor(() -> ((ImageButton) screen.findViewById(ids[count - 1])).getDrawable() != null);
        return screen;
    }

    private static int iconSize(Framework screen, int id) {
        return ((ImageButton) screen.findViewById(id)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void reportSetsAdCountAndPackagesAndIconsShowInTheFirstRow() throws Exception {
        // One route line; every report is answered with 5 ads and two packages.
        server = new StatsServer("127.0.0.1 1\n", 5, "com.example.one", "com.example.two");

        Framework screen = startWithIcons(2);

        // A first start reports the id alone.
        assertEquals(Arrays.asList("YOUR_STATS_ID"), server.visits);
        assertEquals(5, Pvariable.adsCounter);
        assertEquals("com.example.one", Framework.APP1_PKG);
        assertEquals("com.example.two", Framework.APP2_PKG);
        assertEquals(2, Framework.iconsAmount);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.row1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.row2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ib_app3).getVisibility());
        // Without Wi-Fi, on the default screen, icons are 128 px.
        assertEquals(128, iconSize(screen, R.id.ib_app1));

        // Reset so the wait below sees the second reply, not the first.
        Framework.iconsAmount = -1;
        Stats.reEx(screen, "YOUR_STATS_ID", "YOUR_STATS_KEY");
        waitFor(() -> Framework.iconsAmount == 2);
        // A repeat report in the same process sends the id followed by " 1".
        assertEquals("YOUR_STATS_ID 1", server.visits.get(1));
    }

    @Test
    public void fourIconsFillBothRowsAndOpenTheirStorePages() throws Exception {
        server = new StatsServer("127.0.0.1 1\n", 2, "com.example.a", "com.example.b", "com.example.c", "com.example.d");

        Framework screen = startWithIcons(4);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.row2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_app4).getVisibility());
        screen.findViewById(R.id.ib_app4).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Clicking an icon opens its package's Play Store page over https.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.d", store.getDataString());
    }

    @Test
    public void emptyReplyShowsNoIcons() throws Exception {
        // A null ad count makes the server reply with an empty body, so no icons come and the
        // panel stays gone.
        server = new StatsServer("127.0.0.1 1\n", null);

        Framework screen = Robolectric.buildActivity(Framework.class).setup().get();
        waitFor(() -> Framework.iconsAmount == 0);
        // One more second of looper time lets delayed changes run before the panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, screen.findViewById(R.id.linearLayout2).getVisibility());
    }

    @Test
    public void invalidRouteLinesAreSkipped() throws Exception {
        server = new StatsServer("localhost 4\n300.1.2.3 9\n127.0.0.1 2\n127.0.0 3\n", null);

        Robolectric.buildActivity(Framework.class).setup();
        waitFor(() -> Framework.iconsAmount == 0);

        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("com.dallalor.bloodsugar", Context.MODE_PRIVATE);
        assertEquals(1, sp.getInt("stats_routes_amount", 0));
        assertEquals("127.0.0.1 2", sp.getString("stats_available_routes_0", null));
    }

    @Test
    public void routeIsPickedByWeightAmongListedRoutesElseTheRouteServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // With the check marked done and no routes stored, the route server's own address is
        // returned.
        setStats("routeCheckCompleted", true);
        assertEquals("127.0.0.1", Stats.getRoutingIp(ctx));

        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit().putInt("stats_routes_amount", 3)
                .putString("stats_available_routes_0", "127.0.0.2 1")
                .putString("stats_available_routes_1", "127.0.0.3 0")
                .putString("stats_available_routes_2", "127.0.0.4 1").commit();
        boolean[] seen = new boolean[5];
        // Forty fresh picks over weights 1, 0 and 1. The zero-weight route must never come, and
        // the other two must each come at least once, which fails by chance only with probability
        // 2 × 0.5^40.
        for (int i = 0; i < 40; i++) {
            newProcess();
            setStats("routeCheckCompleted", true);
            String ip = Stats.getRoutingIp(ctx);
            assertTrue(ip, ip.equals("127.0.0.2") || ip.equals("127.0.0.4"));
            // charAt(8) is the last digit of a 127.0.0.x address, so it marks which route was
            // picked.
            seen[ip.charAt(8) - '0'] = true;
        }
        assertTrue(seen[2] && seen[4]);
    }

    @Test
    public void iconsAre512OnWifiAndStay512Once512IsStored() throws Exception {
        // A 512 px icon fetched on Wi-Fi stores 512, and the size stays 512 after Wi-Fi drops.
        server = new StatsServer("127.0.0.1 1\n", 1, "com.example.wifi");
        setWifi(true);
        assertEquals(512, iconSize(startWithIcons(1), R.id.ib_app1));

        setWifi(false);
        assertEquals(512, iconSize(startWithIcons(1), R.id.ib_app1));
    }

    @Test
    @Config(qualifiers = "w1100dp-h2000dp")
    public void iconsAre256OnMobileDataOnLargeScreens() throws Exception {
        server = new StatsServer("127.0.0.1 1\n", 1, "com.example.large");
        assertEquals(256, iconSize(startWithIcons(1), R.id.ib_app1));
    }
}
