// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: it lets the app's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** The stand-in has no service to set up. */
    public static void initialize(Context context, String appId) {
    }
}
