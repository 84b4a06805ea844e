/*
 * Stand-in for Google Mobile Ads, which no registry here serves: ads are not rebuilt. It keeps
 * the calls of SelectAppsActivity working and loads, shows and sends nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
