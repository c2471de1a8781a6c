// Stand-in for Facebook's Audience Network SDK, which no registry serves: its ads load and show
// at once on the main thread. A test sets "fills" to false to make every request fail.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds
{
    public static boolean fills = true;

    public static void initialize(Context context)
    {
    }

    static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
