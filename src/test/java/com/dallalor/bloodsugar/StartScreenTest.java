/*
 * Checks Framework, the launcher screen. A spinner and its text show first and give way to the
 * start and share buttons, share sends this app's store page, and start opens InfoActivity after
 * taking the ad step.
 */
package com.dallalor.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen, its share button and its start button. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void spinnerGivesWayToStartAndShareAfterFiveSeconds() throws Exception {
        Framework screen = Robolectric.buildActivity(Framework.class).setup().get();
        int[] loading = {R.id.progressBar2, R.id.textView};
        int[] buttons = {R.id.btn_start, R.id.btn_share};
        for (int id : loading) assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        for (int id : buttons) assertEquals(View.GONE, screen.findViewById(id).getVisibility());

        // The switch is waited for in real time, 5.5 s for margin. idle then runs what was posted
        // to the main looper by then.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : loading) assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        for (int id : buttons) assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
    }

    @Test
    public void shareSendsTheTextAndThisAppsStorePage() {
        Framework screen = Robolectric.buildActivity(Framework.class).setup().get();
        screen.findViewById(R.id.btn_share).performClick();

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text is share_text, a space, then this package's Play Store page.
        assertEquals(screen.getString(R.string.share_text)
                        + " https://play.google.com/store/apps/details?id=com.dallalor.bloodsugar",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startOpensInfoAfterTheAdStepWhichInfoThenSkipsOnce() {
        // Even with a wait of 2 left, start is expected to show the ad, whereas a screen visit
        // would only count the wait down.
        Pvariable.adsCounter = 3;
        Pvariable.adShowed = false;
        Pvariable.counterVar = 2;
        Framework screen = Robolectric.buildActivity(Framework.class).setup().get();
        screen.findViewById(R.id.btn_start).performClick();

        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(Pvariable.adShowed);

        // InfoActivity built from start's intent leaves adShowed as it was and clears
        // lastActivityFramework, skipping its own ad step this once.
        Robolectric.buildActivity(InfoActivity.class, info).setup();
        assertTrue(Pvariable.adShowed);
        assertFalse(Pvariable.lastActivityFramework);
    }
}
