// Stand-in for Google Sign-In: gives the intent that the account chooser answers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
    GoogleSignInClient()
    {
    }

    public Intent getSignInIntent()
    {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut()
    {
        GoogleSignIn.lastSignedInAccount = null;
        return Tasks.forResult(null);
    }
}
