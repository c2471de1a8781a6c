// Stand-in for the AdColony SDK: the options given to configure.
package com.adcolony.sdk;

public class AdColonyAppOptions
{
    public AdColonyAppOptions setGDPRConsentString(String consent)
    {
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required)
    {
        return this;
    }
}
