// Stand-in for Facebook's Audience Network SDK: any ad.
package com.facebook.ads;

public interface Ad
{
}
