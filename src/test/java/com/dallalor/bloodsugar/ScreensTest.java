/*
 * Checks the way from the info screen through the intro and mode choice to the scan, reading each
 * step from the activity the shadow recorded as started next, and checks that each screen
 * requested its banner.
 */
package com.dallalor.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The way from the info screen to the scan, and the banner on each screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String opened(Activity from) {
        // getNextStartedActivity consumes the recorded intent, so consecutive calls read
        // consecutive starts.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void infoNextOpensTheIntro() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.next(null);
        assertEquals(FemaleAndMaleActivity.class.getName(), opened(info));
    }

    @Test
    public void introNextOpensTheModes() {
        FemaleAndMaleActivity intro = Robolectric.buildActivity(FemaleAndMaleActivity.class).setup().get();
        intro.nextpage(null);
        assertEquals(SelectActivity.class.getName(), opened(intro));
    }

    @Test
    public void eachModeIsSetAndOpensTheScan() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // Each button sets Pvariable.mode before opening the scan: just ate 1, after eating 2,
        // fasting 0.
        select.justAte(null);
        assertEquals(1, Pvariable.mode);
        assertEquals(MainActivity.class.getName(), opened(select));
        select.afterEating(null);
        assertEquals(2, Pvariable.mode);
        assertEquals(MainActivity.class.getName(), opened(select));
        select.fasting(null);
        assertEquals(0, Pvariable.mode);
        assertEquals(MainActivity.class.getName(), opened(select));
    }

    @Test
    public void everyScreenLoadsItsBanner() {
        Class<?>[] screens = {InfoActivity.class, FemaleAndMaleActivity.class, SelectActivity.class, MainActivity.class};
        for (Class<?> screen : screens) {
            // An empty Intent is passed to every screen, MainActivity included, as
            // MainActivityTest also does.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent()).setup().get();
            // The AdView here shows the text Ad only after loadAd, so the text shows that the
            // banner was requested.
            assertEquals(screen.getName(), "Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        }
    }
}
