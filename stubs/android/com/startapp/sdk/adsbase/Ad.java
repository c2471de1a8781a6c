// Stand-in for the StartApp SDK: any ad.
package com.startapp.sdk.adsbase;

public class Ad
{
}
