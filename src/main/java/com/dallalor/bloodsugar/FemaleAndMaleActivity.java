/*
 * Shows a screen with a banner ad and a button that opens SelectActivity. On creation it also
 * steps the shared interstitial countdown kept in Pvariable, which decides whether this screen
 * shows the full-screen ad.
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

public class FemaleAndMaleActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The action bar feature is requested before setContentView, as the window requires, and
        // the bar is then hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_female_and_male);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        try{
            // Framework's start button sets this flag after it has already stepped the countdown,
            // so this screen skips one step. The flag is cleared below so that later visits count
            // normally.
            if (!Pvariable.lastActivityFramework) {
                if (Pvariable.adsCounter > 0) {
                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                        if (Pvariable.adShowed) {
                            Pvariable.adShowed = false;
                            // After an ad, the next gap is drawn from 0 up to adsCounter minus
                            // one. With adsCounter at 3, this skips zero to two screens before the
                            // next show.
                            Pvariable.counterVar = (int) (Math.random() * Pvariable.adsCounter);
                        } else {
                            if (Pvariable.counterVar == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                Pvariable.adShowed = true;
                            } else
                                Pvariable.counterVar--;
                        }
                    } else {
                        InterstitialHandler.requestNewInterstitial();
                    }
                }
            }
            Pvariable.lastActivityFramework = false;
        }
        catch (Exception e) {
            try{
                new InterstitialHandler(this);
            }
            catch (Exception e2)
            {

            }
        }

    }

    public void nextpage(View view)
    {
            Intent intent = new Intent(this, SelectActivity.class);
            startActivity(intent);

    }
}
