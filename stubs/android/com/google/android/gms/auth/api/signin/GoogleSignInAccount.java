// Stand-in for Google Sign-In: the account the chooser returned.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount
{
    private final String idToken;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String idToken, String displayName, String email, Uri photoUrl)
    {
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    /**
     * Returned even unrequested; real Google Sign-In gives null without requestIdToken.
     */
    public String getIdToken()
    {
        return idToken;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getEmail()
    {
        return email;
    }

    public Uri getPhotoUrl()
    {
        return photoUrl;
    }
}
