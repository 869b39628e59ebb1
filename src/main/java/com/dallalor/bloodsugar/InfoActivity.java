/*
 * Shows an information screen with a banner ad and a button that leads to FemaleAndMaleActivity.
 * On creation it steps the same interstitial countdown in Pvariable that the other screens use.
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

public class InfoActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The feature request has to come before setContentView, and the bar is hidden straight
        // after.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_info);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        try{
            // Framework sets this flag just before starting this activity, so the countdown it has
            // already stepped is not stepped again here. Clearing the flag afterwards lets the
            // following screens count.
            if (!Pvariable.lastActivityFramework) {
                if (Pvariable.adsCounter > 0) {
                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                        if (Pvariable.adShowed) {
                            Pvariable.adShowed = false;
                            Pvariable.counterVar = (int) (Math.random() * Pvariable.adsCounter);
                        } else {
                            // An ad shows only when the countdown is at zero and the previous step
                            // did not show one. For example, counterVar 2 needs two more eligible
                            // screens first.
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
            // A missing interstitial, such as a null mInterstitialAd, ends up here, and a new one
            // is created that starts loading.
            try{
                new InterstitialHandler(this);
            }
            catch (Exception e2)
            {

            }
        }

    }

    public void next(View view)
    {
            Intent intent = new Intent(this, FemaleAndMaleActivity.class);
            startActivity(intent);

    }
}
