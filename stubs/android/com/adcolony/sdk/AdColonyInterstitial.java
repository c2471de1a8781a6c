// Stand-in for the AdColony SDK: a filled full-screen ad; shown once, it reports onOpened.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial
{
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener)
    {
        this.listener = listener;
    }

    public boolean show()
    {
        if (shown) return false;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onOpened(this));
        return true;
    }
}
