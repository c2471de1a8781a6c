// Stand-in for Facebook's Audience Network SDK.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener
{
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
