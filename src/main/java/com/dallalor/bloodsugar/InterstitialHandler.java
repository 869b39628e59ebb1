/*
 * Holds the single interstitial ad that all screens share in a static field. Constructing the
 * handler replaces that ad, and every close starts a fresh load so an ad can be ready at the next
 * countdown hit.
 */
package com.dallalor.bloodsugar;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialHandler {

    public static InterstitialAd mInterstitialAd;

    public InterstitialHandler(Context c){

        mInterstitialAd = new InterstitialAd(c.getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * The constructor must run first, because mInterstitialAd is null until then.
     */
    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
