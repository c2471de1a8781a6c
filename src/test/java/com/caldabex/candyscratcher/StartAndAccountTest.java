/*
 * Robolectric tests that drive the app through AppDriver against the in-process BackendServer,
 * covering sign-in, the start screen's figures, the policy, ad and update dialogs, navigation and
 * toasts. Each test gets a fresh driver in startBackend and has its backend stopped in
 * stopBackend. A test first changes server or account state, then launches, then checks views,
 * saved preferences, dialogs and toasts. The Firebase token and Google sign-in answers come from
 * the stubs, whose state lasts for the whole process.
 */
package com.caldabex.candyscratcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.caldabex.candyscratcher.backend.BackendServer;
import com.caldabex.candyscratcher.ui.Const;
import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest
{
    /**
     * Replaced before every test, so a test sees only the server and account state that it sets up
     * itself.
     */
    private AppDriver app;

    @Before
    public void startBackend() throws Exception
    {
        app = new AppDriver();
    }

    @After
    public void stopBackend()
    {
        // Without this, each test would leave its HTTP server listening on the loopback address.
        app.backend.stop();
    }

    /**
     * Opens the same private preferences file that the app writes. Tests read what sign-in and the
     * policy dialog saved from it, and change the stored API key through it.
     */
    private SharedPreferences preferences()
    {
        return app.activity.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void freshInstallStartsOnTheLoginScreen()
    {
        app.launch();
        // A fresh install must show the Google button with the action bar hidden, before any
        // backend call needs a user.
        assertTrue(app.isShown(R.id.SignInWithGoogleButton));
        assertFalse(app.activity.getSupportActionBar().isShowing());
    }

    @Test
    public void signInSavesTheUserAndReloadsIntoTheMainScreen()
    {
        BackendServer.Account account = app.launchSignedIn("ann@example.com");
        assertEquals(account.apiKey, preferences().getString(Const.APIKEY, ""));
        // The stub FirebaseInstanceId makes its token once per process, so asking again gives the
        // token the app sent at sign-up.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), account.firebaseToken);
        assertTrue(app.isShown(R.id.nav_view));
        assertTrue(app.activity.getSupportActionBar().isShowing());
        // A new backend account starts with START_SCRATCHES (5), so the counter must read "5".
        assertEquals(Integer.toString(BackendServer.START_SCRATCHES), app.text(R.id.Scratches));
        assertTrue(app.isShown(R.id.scratch_view));
    }

    @Test
    public void cancelledSignInStaysOnTheLoginScreen()
    {
        app.launch();
        app.activity.findViewById(R.id.SignInWithGoogleButton).performClick();
        // The button click starts the sign-in intent for a result. Answering it with
        // RESULT_CANCELED and null data makes the sign-in stub return a CANCELED ApiException.
        Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        AppDriver.settle(300);
        assertFalse(app.activity.isFinishing());
        assertTrue(app.isShown(R.id.SignInWithGoogleButton));
        // -1 is only the default here, so it shows that no user ID was ever saved.
        assertEquals(-1, preferences().getInt(Const.USERID, -1));
    }

    @Test
    public void signedInStartShowsTheServersFiguresAndCountsUpOnResume()
    {
        BackendServer.Account account = app.launchSignedIn("ann@example.com");
        // The server-side account is changed after sign-in and before relaunch. The 250 and 0
        // below can only come from the backend's fresh answer, not from values kept since sign-in.
        account.diamonds = 250;
        account.scratches = 0;
        app.launch();
        assertEquals("250", app.text(R.id.Diamonds));
        assertEquals("0", app.text(R.id.Scratches));
        // With 0 scratches, the no-scratches layout must replace the scratch view.
        assertTrue(app.isShown(R.id.NoscratchesLinearLayout));
        assertFalse(app.isShown(R.id.scratch_view));

        // After a resume, the diamond count must restart from "0" and count up to the server's 250
        // within 1.1 s. idleFor moves the main looper's clock forward by that amount and runs
        // every message that falls due.
        app.controller.pause().resume();
        assertEquals("0", app.text(R.id.Diamonds));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("250", app.text(R.id.Diamonds));
    }

    @Test
    public void aClosedMainScreenStopsCountingTheRewardTimesOn()
    {
        app.launchSignedIn("ann@example.com");
        app.controller.pause().stop().destroy();
        // With a delta of 0, LastLogin must stay exactly unchanged for 1.1 s after destroy. This
        // shows that nothing still counts the reward times once the screen is gone.
        double lastLogin = UserService.GetUser().LastLogin;
        AppDriver.settle(1100);
        assertEquals(lastLogin, UserService.GetUser().LastLogin, 0);
    }

    @Test
    public void policyIsAgreedOnceLoadedAndLaterStartsShowTheAdDialog()
    {
        // The backend reports this flag in GetUserInfo. With it set, the first signed-in start
        // must open the privacy policy dialog.
        app.backend.advertising = true;
        app.launchSignedIn("ann@example.com");
        Dialog policy = ShadowDialog.getLatestDialog();
        View agree = policy.findViewById(R.id.AgreePolicyButton);
        assertFalse(agree.isEnabled());
        WebView page = policy.findViewById(R.id.PrivacyPolicyWebView);
        // Robolectric's WebView only records the loaded URL, so the test fires onPageFinished
        // itself. Agree must stay disabled until this call.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertFalse(policy.isShowing());
        assertTrue(preferences().getBoolean(Const.PRIVACYPOLICY, false));

        // Once the policy is saved as agreed, the next start shows the ad dialog instead.
        app.launch();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad.findViewById(R.id.webviewads));
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.closebuttonads).performClick();
        assertFalse(ad.isShowing());
    }

    @Test
    public void newerServerVersionOffersTheStorePageOrLater()
    {
        // The backend's default of 1 asks for no update (see the next test). 2 counts as newer and
        // brings up the update prompt.
        app.backend.appVersion = 2;
        app.launchSignedIn("ann@example.com");
        Dialog prompt = AppDriver.openDialog("Update");
        prompt.findViewById(R.id.AgreeNewVersionAvailable).performClick();
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must name the app's own package.
        assertTrue(store.getDataString().endsWith("id=com.caldabex.candyscratcher"));
        assertFalse(prompt.isShowing());

        app.launch();
        AppDriver.openDialog("Later").findViewById(R.id.LaterVersionAvailable).performClick();
        assertTrue(AppDriver.toastText().startsWith("Maybe some features"));
        // After Later, the toast appears and no dialog with a Later button remains open.
        assertNull(AppDriver.openDialog("Later"));
    }

    @Test
    public void serverOfTheSameVersionAsksForNoUpdate()
    {
        app.launchSignedIn("ann@example.com");
        assertNull(AppDriver.openDialog("Update"));
    }

    @Test
    public void wrongApiKeyIsRefusedAndTheWaitEndsWithAnError()
    {
        app.launchSignedIn("ann@example.com");
        // From now on, every backend call except SignUp finds the key mismatched and is refused
        // with 401. The test expects the generic error toast as the result.
        preferences().edit().putString(Const.APIKEY, "wrong").commit();
        app.launch();
        assertEquals("Something went wrong. Please try again.", AppDriver.toastText());
    }

    @Test
    public void bottomNavigationReachesEveryScreen()
    {
        app.launchSignedIn("ann@example.com");
        // Each pair is a bottom-navigation item and a view that only its screen shows. Home comes
        // last, so the loop ends back on the start screen.
        int[][] screens = {
                {R.id.navigation_dashboard, R.id.DailyVideoCard},
                {R.id.navigation_notifications, R.id.YourPointsText},
                {R.id.navigation_invite, R.id.recodenew},
                {R.id.navigation_home, R.id.slotsScratchs}};
        for (int[] screen : screens) {
            app.open(screen[0]);
            assertTrue(app.isShown(screen[1]));
        }
    }

    @Test
    public void toastsShowTheColourAndIconOfTheirState()
    {
        app.launch();
        // Each row gives a toast state, the background colour it must have and the icon resource
        // it must load.
        Object[][] states = {
                {CustomToast.ToastState.ERROR, "#c0392b", R.drawable.ic_close_black_24dp},
                {CustomToast.ToastState.GOOD, "#2ecc71", R.drawable.ic_check_black_24dp},
                {CustomToast.ToastState.WARNING, "#e67e22", R.drawable.ic_info_outline_black_24dp}};
        for (Object[] state : states) {
            CustomToast.ShowToast(app.activity, (CustomToast.ToastState) state[0], "Hello");
            View toast = ShadowToast.getLatestToast().getView();
            ColorDrawable background = (ColorDrawable) toast.findViewById(R.id.LinearLayoutToast).getBackground();
            assertEquals(Color.parseColor((String) state[1]), background.getColor());
            ImageView icon = toast.findViewById(R.id.toastimage);
            // getCreatedFromResId gives the resource that the icon's drawable was loaded from.
            assertEquals(state[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("Hello", AppDriver.toastText());
        }
    }

    @Test
    public void infoAndComingSoonDialogsCloseWithOk()
    {
        app.launch();
        Dialogs.ShowInfo(app.activity);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.InfoOkButton).performClick();
        assertFalse(info.isShowing());

        Dialogs.ComingSoon(app.activity);
        Dialog soon = ShadowDialog.getLatestDialog();
        assertTrue(soon.isShowing());
        soon.findViewById(R.id.ComingSoonOkButton).performClick();
        assertFalse(soon.isShowing());
    }
}
