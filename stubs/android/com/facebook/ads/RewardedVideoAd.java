// Stand-in for Facebook's Audience Network SDK: a rewarded video that, once shown, plays to the end.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullscreenAd<RewardedVideoAdListener>
{
    public RewardedVideoAd(Context context, String placementId)
    {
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
