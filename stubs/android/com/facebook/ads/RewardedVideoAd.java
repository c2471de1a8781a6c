// Stand-in for Facebook's Audience Network SDK: a rewarded video that loads unless the network
// refuses (AudienceNetworkAds.fills) and, once shown, plays to the end.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad
{
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId)
    {
    }

    public void setAdListener(RewardedVideoAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        AudienceNetworkAds.post(() -> {
            loaded = AudienceNetworkAds.fills;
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
        AudienceNetworkAds.post(() -> {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }
}
