// Stand-in for Facebook's Audience Network SDK: a full-screen ad that, once shown, is displayed
// and closed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd<InterstitialAdListener>
{
    public InterstitialAd(Context context, String placementId)
    {
    }

    public boolean show()
    {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}
