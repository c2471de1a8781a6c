// Stand-in for Google Sign-In: the options a sign-in asks for; the stand-in's chooser always
// answers with ID token and e-mail.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder
    {
        public Builder(GoogleSignInOptions options)
        {
        }

        public Builder requestEmail()
        {
            return this;
        }

        public Builder requestIdToken(String serverClientId)
        {
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions();
        }
    }
}
