/*
 * Checks the interstitial rotation by building InfoActivity under Robolectric and reading the
 * static counters in Pvariable and the ad held in InterstitialHandler.mInterstitialAd. Each test
 * starts with adsCounter 3 and counterVar 0, so the first visit is expected to show the ad. The
 * InterstitialAd here closes at once on show, and the assertions expect that close to load the
 * next ad.
 */
package com.dallalor.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The interstitial rotation that each screen's creation takes a step in. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Before
    public void loadedAdAndCounters() {
        // Builds the shared ad that the visits use. The counters are static and outlive a test, so
        // they are reset after it for every test.
        new InterstitialHandler(RuntimeEnvironment.getApplication());
        Pvariable.adsCounter = 3;
        Pvariable.adShowed = false;
        Pvariable.counterVar = 0;
        // Marks the visit as not coming from the start screen, which StartScreenTest shows makes
        // InfoActivity skip its ad step once.
        Pvariable.lastActivityFramework = false;
    }

    private static void visit() {
        Robolectric.buildActivity(InfoActivity.class).setup();
    }

    @Test
    public void adShowsAtZeroThenAWaitIsDrawnAndCountedDown() {
        visit();
        assertTrue(Pvariable.adShowed);
        assertTrue("closing the ad loads the next", InterstitialHandler.mInterstitialAd.isLoaded());

        // A wait of 99 right after an ad is not counted down: the visit is expected to draw a new
        // wait from 0 to 2, below adsCounter 3.
        Pvariable.counterVar = 99;
        visit();
        assertFalse(Pvariable.adShowed);
        assertTrue(Pvariable.counterVar >= 0 && Pvariable.counterVar < 3);

        // A wait of 2 is only counted down, 2 to 1, and shows nothing.
        Pvariable.counterVar = 2;
        visit();
        assertFalse(Pvariable.adShowed);
        assertEquals(1, Pvariable.counterVar);
    }

    @Test
    public void noLoadedAdRequestsOneAndNoCountShowsNone() {
        // A fresh InterstitialAd is not loaded, so the visit cannot show it and is expected to
        // request one instead.
        InterstitialHandler.mInterstitialAd = new InterstitialAd(RuntimeEnvironment.getApplication());
        visit();
        assertFalse(Pvariable.adShowed);
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());

        // adsCounter 0 shows no ad even though one is now loaded.
        Pvariable.adsCounter = 0;
        visit();
        assertFalse(Pvariable.adShowed);
    }

    @Test
    public void aScreenWithNoSharedAdBuildsOne() {
        InterstitialHandler.mInterstitialAd = null;
        visit();
        assertNotNull(InterstitialHandler.mInterstitialAd);
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());
    }
}
