// Stand-in for Facebook's Audience Network SDK: what its full-screen ads share. A load fills unless
// the network refuses (AudienceNetworkAds.fills), and reports back on the main thread.
package com.facebook.ads;

abstract class FullscreenAd<L extends AdListener> implements Ad
{
    L listener;
    boolean loaded;

    public void setAdListener(L listener)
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
}
