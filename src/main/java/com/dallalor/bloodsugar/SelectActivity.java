/*
 * Runs the meal-timing choice screen. On creation it loads a banner ad and uses counters shared in
 * Pvariable to decide whether to show a preloaded interstitial. Each of its three handlers stores
 * a mode number before opening MainActivity. The interstitial step reads and changes static
 * Pvariable fields, so how often this screen is created sets how often an interstitial appears.
 */
package com.dallalor.bloodsugar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class SelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView, or Android throws; the bar is
        // then hidden at once.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_select);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Pacing: after a show, the next creation clears adShowed and draws counterVar evenly from
        // 0 to adsCounter-1. Each later creation lowers it by one, and the ad shows when it
        // reaches zero. For example, with adsCounter 3 a draw of 2 lets two creations pass before
        // the next show.
        try {//interstitial
            if (!Pvariable.lastActivityFramework) {
                if (Pvariable.adsCounter > 0) {
                    if (InterstitialHandler.mInterstitialAd.isLoaded()){
                        if (!Pvariable.adShowed) {
                            if (Pvariable.counterVar == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                Pvariable.adShowed = true;
                            } else {
                                Pvariable.counterVar--;
                            }
                        } else {
                            Pvariable.adShowed = false;
                            Pvariable.counterVar = (int) (Math.random() * Pvariable.adsCounter);
                        }
                    } else {
                        // Nothing is loaded yet, so another ad is requested and the counters stay
                        // as they are.
                        InterstitialHandler.requestNewInterstitial();
                    }
                }
            }
            // Cleared here so that a set flag skips only the one creation that follows it.
            Pvariable.lastActivityFramework = false;
        } catch (Exception e){
            // On any exception from the step above, a new InterstitialHandler is built for this
            // activity, and a failure there is ignored.
            try {
                new InterstitialHandler(SelectActivity.this);
            } catch (Exception f) {}
        }
    }

    /**
     * The three handlers differ only in the mode they store: 0 for fasting, 1 for just ate, 2 for
     * after eating.
     */
    public void fasting(View v) {
        Pvariable.mode = 0;
        startActivity(new Intent(SelectActivity.this, MainActivity.class));
    }
    public void justAte(View v) {
        Pvariable.mode = 1;
        startActivity(new Intent(SelectActivity.this, MainActivity.class));
    }
    public void afterEating(View v) {
        Pvariable.mode = 2;
        startActivity(new Intent(SelectActivity.this, MainActivity.class));
    }
}
