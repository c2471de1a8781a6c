// Stand-in for the AdColony SDK: what an interstitial request reports.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener
{
    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone)
    {
    }

    public void onOpened(AdColonyInterstitial ad)
    {
    }
}
