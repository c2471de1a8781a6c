package com.caldabex.candyscratcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest
{
    @Test
    public void freshInstallStartsOnTheLoginScreen()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View signIn = activity.findViewById(R.id.SignInWithGoogleButton);
        assertTrue(signIn.isShown());
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
