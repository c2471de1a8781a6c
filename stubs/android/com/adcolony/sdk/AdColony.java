// Stand-in for the AdColony SDK, which no registry serves: every request is filled on the main
// thread. A test sets "fills" to false to make every request go unfilled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony
{
    public static boolean fills = true;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds)
    {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fills) listener.onRequestFilled(new AdColonyInterstitial(listener));
            else listener.onRequestNotFilled(new AdColonyZone());
        });
        return true;
    }
}
