// Stand-in for Facebook's Audience Network SDK: a full-screen ad that loads unless the network
// refuses (AudienceNetworkAds.fills) and, once shown, is displayed and closed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad
{
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        AudienceNetworkAds.post(() -> {
            loaded = AudienceNetworkAds.fills;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, AdError.NO_FILL);
        });
    }

    public boolean isAdLoaded()
    {
        return loaded;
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
