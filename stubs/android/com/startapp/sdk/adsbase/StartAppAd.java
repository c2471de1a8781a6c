// Stand-in for the StartApp SDK: an ad that loads unless StartAppSDK.fills is false; a shown
// rewarded video plays to the end.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad
{
    public enum AdMode
    {
        REWARDED_VIDEO
    }

    private VideoListener videoListener;
    private boolean ready;

    public StartAppAd(Context context)
    {
    }

    public static void disableSplash()
    {
    }

    public void setVideoListener(VideoListener videoListener)
    {
        this.videoListener = videoListener;
    }

    public boolean loadAd(AdMode mode, AdEventListener listener)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = StartAppSDK.fills;
            if (ready) listener.onReceiveAd(this);
            else listener.onFailedToReceiveAd(this);
        });
        return true;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Shows nothing on screen; it only posts onVideoCompleted, where the StartApp SDK would first
     * play the video.
     */
    public boolean showAd()
    {
        if (!ready) return false;
        ready = false;
        if (videoListener != null) new Handler(Looper.getMainLooper()).post(videoListener::onVideoCompleted);
        return true;
    }
}
