// Stand-in for Google Sign-In, a sign-in service that is not rebuilt here. The sign-in intent is
// answered by an account chooser (a person, a test or the start), whose result carries the chosen
// account in the EXTRA_ extras below; a result without an ID token is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHOTO_URL = "photoUrl";

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        if (data == null || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL),
                photoUrl == null ? null : Uri.parse(photoUrl));
        return Tasks.forResult(lastSignedInAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return lastSignedInAccount;
    }
}
