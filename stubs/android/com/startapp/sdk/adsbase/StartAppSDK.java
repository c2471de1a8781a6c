// Stand-in for the StartApp SDK, which no registry serves: its ads load on the main thread.
// A test sets "fills" to false to make every load fail.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK
{
    public static boolean fills = true;

    public static void init(Context context, String appId, boolean returnAds)
    {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled)
    {
    }
}
