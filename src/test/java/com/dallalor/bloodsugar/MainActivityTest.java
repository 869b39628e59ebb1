/*
 * Drives MainActivity under Robolectric. A held touch on the field plays the tune, vibrates and
 * moves the scan line down, and reaching the bottom finishes the screen and restarts it with a
 * reading in Pvariable.mgdl. The @Before step registers the tune so ShadowMediaPlayer can prepare
 * it, and resets the static sound flag, reading and ad count that persist between tests. Rating
 * tests register a store app so market links resolve, and read each dialog back through
 * ShadowDialog.
 */
package com.dallalor.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The scan, the sound switch, rating in the store and the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * StarsDialog builds this link from getPackageName, so it matches only while the package is
     * com.dallalor.bloodsugar.
     */
    private static final String MARKET = "market://details?id=com.dallalor.bloodsugar";

    @Before
    public void tuneAndSettings() {
        // Without media info ShadowMediaPlayer cannot prepare the tune. The info gives a 500 ms
        // duration and no preparation delay, so the tune plays at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dallalor.bloodsugar/" + R.raw.tune_w),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Clears any player left by an earlier test. adsCounter 0 keeps interstitials out of these
        // tests.
        Tons.tune = null;
        Pvariable.soundTurnOff = false;
        Pvariable.mgdl = 0;
        Pvariable.adsCounter = 0;
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    /**
     * Sends one event at (10, 10), inside the field view.
     */
    private static void touch(MainActivity scan, int action) {
        scan.findViewById(R.id.imageView).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int drawableId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Registers a handler for the exact ACTION_VIEW market intent, so resolveActivity finds one;
     * without it the rate paths start nothing.
     */
    private static void storeApp(MainActivity scan) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(scan.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), store);
    }

    /**
     * Total vibration time the shadow vibrator has recorded.
     */
    private static long vibrated() {
        Vibrator vib = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        return shadowOf(vib).getMilliseconds();
    }

    /** Holds the field until the line reaches the bottom; returns the screen that then restarts. */
    private static MainActivity scanToTheEnd(MainActivity scan) {
        touch(scan, MotionEvent.ACTION_DOWN);
        // 30 s of main-looper time is enough for the line to reach the bottom. The screen then
        // finishes, and its restart intent builds the screen that shows the reading.
        idle(30000);
        Intent restart = shadowOf(scan).getNextStartedActivity();
        assertTrue(scan.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    @Test
    public void pressPlaysAndMovesTheLineAndTheBottomShowsTheReading() {
        // Mode 1 readings fall between 180 and 190, as readingsFallInEachModesRange checks.
        Pvariable.mode = 1;
        MainActivity scan = open();
        ImageView line = scan.findViewById(R.id.imageView12);
        touch(scan, MotionEvent.ACTION_DOWN);

        assertEquals(R.drawable.field_structure_clicked, drawableId(scan.findViewById(R.id.imageView)));
        assertEquals(View.VISIBLE, line.getVisibility());
        assertTrue(Tons.tune.sound.isPlaying());
        assertEquals(100, vibrated());
        float top = line.getTop();
        // The line steps one pixel at a time: it is at top+1 after 1 ms and only top+2 after 21
        // ms.
        idle(1);
        assertEquals(top + 1, line.getY(), 0);
        idle(20);
        assertEquals(top + 2, line.getY(), 0);

        MainActivity shown = scanToTheEnd(scan);
        assertTrue(Pvariable.mgdl >= 180 && Pvariable.mgdl <= 190);
        TextView mgdl = shown.findViewById(R.id.textView1);
        TextView mmol = shown.findViewById(R.id.textView);
        assertEquals(Pvariable.mgdl + " ", mgdl.getText().toString());
        // mmol is integer division by 18: a reading of 185 shows 10.
        assertEquals(Pvariable.mgdl / 18 + " ", mmol.getText().toString());
        Typeface digit = Typeface.createFromAsset(shown.getAssets(), "fonts/digit.ttf");
        assertEquals(digit, mgdl.getTypeface());
        assertEquals(digit, mmol.getTypeface());
    }

    @Test
    public void readingsFallInEachModesRange() {
        // Lowest reading for each mode, indexed by Pvariable.mode. Each range is 10 wide, so mode
        // 2 accepts 130 to 140.
        int[] lowest = {80, 180, 130};
        for (int mode = 0; mode < 3; mode++) {
            Pvariable.mode = mode;
            scanToTheEnd(open());
            assertTrue(mode + ": " + Pvariable.mgdl, Pvariable.mgdl >= lowest[mode] && Pvariable.mgdl <= lowest[mode] + 10);
        }
    }

    @Test
    public void releasingEarlyCancelsTheScan() {
        MainActivity scan = open();
        ImageView line = scan.findViewById(R.id.imageView12);
        float start = line.getTop();
        touch(scan, MotionEvent.ACTION_DOWN);
        idle(1000);
        // Releasing after 1 s, then idling 10 s more, must leave the field unpressed, the line
        // hidden at its start, the tune stopped, no restart and no reading.
        touch(scan, MotionEvent.ACTION_UP);
        idle(10000);

        assertEquals(R.drawable.field_structure, drawableId(scan.findViewById(R.id.imageView)));
        assertEquals(View.INVISIBLE, line.getVisibility());
        assertEquals(start, line.getY(), 0);
        assertFalse(Tons.tune.sound.isPlaying());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertEquals(0, Pvariable.mgdl);
    }

    @Test
    public void soundSwitchRestartsWithItsIconAndSilencesThePress() {
        MainActivity scan = open();
        assertEquals(R.drawable.tune_start, drawableId(scan.findViewById(R.id.soundOn)));
        // Switching flips soundTurnOff and finishes the screen, and the restarted screen shows the
        // stop icon. A null view is accepted.
        scan.playSoundOnOff(null);

        assertTrue(Pvariable.soundTurnOff);
        assertTrue(scan.isFinishing());
        MainActivity silent = Robolectric.buildActivity(MainActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        assertEquals(R.drawable.tune_stop, drawableId(silent.findViewById(R.id.soundOn)));
        // With sound off, a press neither plays the tune nor vibrates.
        touch(silent, MotionEvent.ACTION_DOWN);
        assertFalse(Tons.tune.sound.isPlaying());
        assertEquals(0, vibrated());

        silent.playSoundOnOff(null);
        assertFalse(Pvariable.soundTurnOff);
    }

    @Test
    public void rateOpensTheStoreUntilTheRatingDialogWasShownThenTheInfo() {
        MainActivity scan = open();
        // Until the dialog has been shown, rate goes to the store, but only when some app handles
        // the link.
        scan.make_star(null);
        assertNull("no app handles market links", shadowOf(scan).getNextStartedActivity());

        storeApp(scan);
        scan.make_star(null);
        assertEquals(MARKET, shadowOf(scan).getNextStartedActivity().getDataString());

        // Once make_star2 has shown the dialog, rate shows the info alert instead.
        scan.make_star2(null);
        ShadowDialog.getLatestDialog().dismiss();
        scan.make_star(null);
        assertInfoAlert(scan);
    }

    @Test
    public void ratingDialogShowsOnceAndItsStarsOpenTheStore() {
        MainActivity scan = open();
        storeApp(scan);
        scan.make_star2(null);

        Dialog stars = ShadowDialog.getLatestDialog();
        assertTrue(stars instanceof StarsDialog);
        // Showing the dialog stores 1 as OPENTIMES in the RATEIT preferences, and the second
        // make_star2 below then shows the info alert instead.
        assertEquals(1, scan.getSharedPreferences(Pvariable.RATEIT, Context.MODE_PRIVATE).getInt(Pvariable.OPENTIMES, 0));
        ((RatingBar) stars.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals(MARKET, shadowOf(scan).getNextStartedActivity().getDataString());
        assertFalse(stars.isShowing());

        scan.make_star2(null);
        assertInfoAlert(scan);
    }

    private static void assertInfoAlert(MainActivity scan) {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(scan.getString(R.string.app_info3msg),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The title is found by appcompat's alertTitle id, which matches an appcompat AlertDialog
        // layout.
        assertEquals(scan.getString(R.string.app_info1title),
                ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }
}
