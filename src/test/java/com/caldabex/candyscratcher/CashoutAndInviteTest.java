/*
 * Drives the balance, PayPal cash-out and invite screens of a signed-in user through AppDriver
 * against the backend replacement. Each check compares what the app shows, stores in its
 * preferences and caches in UserService.GetUser() with the backend's Account. Every test starts
 * from an account holding 250000 diamonds. The backend is stopped after each test, and some tests
 * stop it earlier so that a request fails.
 */
package com.caldabex.candyscratcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldabex.candyscratcher.backend.BackendServer;
import com.caldabex.candyscratcher.ui.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashoutAndInviteTest
{
    private AppDriver app;
    private BackendServer.Account account;

    @Before
    public void signIn() throws Exception
    {
        app = new AppDriver();
        account = app.launchSignedIn("ann@example.com");
        account.diamonds = 250000;
        // The app read the balance at sign-in, so it is launched again to load the 250000 just set
        // on the backend.
        app.launch();
    }

    @After
    public void stopBackend()
    {
        app.backend.stop();
    }

    private SharedPreferences preferences()
    {
        return app.activity.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Fills one or two fields of the latest dialog, presses its button and settles. It returns the
     * dialog so the caller can check whether the dialog stayed open.
     */
    private Dialog enterTwice(int button, int first, String firstText, int second, String secondText)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(first)).setText(firstText);
        // A second id of 0 fills only the first field, as the referral dialog needs.
        if (second != 0) ((EditText) dialog.findViewById(second)).setText(secondText);
        dialog.findViewById(button).performClick();
        AppDriver.settle(300);
        return dialog;
    }

    @Test
    public void balanceShowsPointsAndTheirMoneyValue()
    {
        app.open(R.id.navigation_notifications);
        assertEquals("250000", app.text(R.id.YourPointsText));
        // 250000 points show as 0.250 $, with three decimals.
        assertEquals("0.250 $", app.text(R.id.YourMoneyText));
    }

    @Test
    public void payPalCashOutAsksTheMailTwiceAndPaysACoveredAmount()
    {
        app.open(R.id.navigation_notifications);
        app.activity.findViewById(R.id.cashout_paypal).performClick();
        int mail1 = R.id.PaypalMailEditText1, mail2 = R.id.PaypalMailEditText2, save = R.id.btn_dialog_enter_mailpaypal;
        // The two mails differ, so the app refuses them with a toast and keeps the dialog open.
        Dialog mail = enterTwice(save, mail1, "ann@example.com", mail2, "ann@example.org");
        assertEquals("Please enter a valid E-Mail.", AppDriver.toastText());
        assertTrue(mail.isShowing());
        enterTwice(save, mail1, "ann@example.com", mail2, "ann@example.com");
        assertFalse(mail.isShowing());
        // Matching mails close the dialog and are stored under Const.PAYPALMAIL.
        assertEquals("ann@example.com", preferences().getString(Const.PAYPALMAIL, ""));

        // Saving the mail opens the withdraw dialog, which is now the latest one.
        Dialog withdraw = ShadowDialog.getLatestDialog();
        TextView fifty = withdraw.findViewById(R.id.fuffy);
        // R.id.fuffy is shown as not choosable, with no click listener and not in green, while
        // R.id.zehn takes clicks.
        assertFalse(fifty.hasOnClickListeners());
        assertFalse(fifty.getCurrentTextColor() == Color.parseColor("#00ff00"));
        assertTrue(withdraw.findViewById(R.id.zehn).hasOnClickListeners());
        withdraw.findViewById(R.id.zwei).performClick();
        // R.id.zwei takes 20000: 250000 - 20000 = 230000, both on screen and on the backend.
        AppDriver.settleUntil(() -> app.text(R.id.Diamonds).equals("230000"));
        assertEquals(230000, account.diamonds);
        assertEquals("Your payout has been requested.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrFailedPayoutTellsAndChangesNothing()
    {
        // With the mail already stored, the cash-out button opens the withdraw dialog directly.
        preferences().edit().putString(Const.PAYPALMAIL, "ann@example.com").commit();
        // The backend now holds fewer diamonds than the 250000 the app shows, so it refuses the
        // first payout.
        account.diamonds = 10000;
        app.open(R.id.navigation_notifications);
        // After the refusal the backend is stopped, so the second try gets no answer. Both times
        // the balance on screen and in the cached user stays 250000.
        for (String told : new String[] {"You do not have enough diamonds.", "Your payout could not be confirmed."}) {
            app.activity.findViewById(R.id.cashout_paypal).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.zwei).performClick();
            AppDriver.settleUntil(() -> told.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("250000", app.text(R.id.Diamonds));
            assertEquals(250000, UserService.GetUser().Diamonds);
            app.backend.stop();
        }
    }

    @Test
    public void inviteShowsTheAccountAndSharesTheOwnCode()
    {
        app.open(R.id.navigation_invite);
        // The code is CS followed by the id in uppercase hex, so id 26 gives CS1A.
        String code = "CS" + Integer.toHexString(account.id).toUpperCase();
        // The name is the part of the mail before '@', which AppDriver gave as the display name.
        assertEquals("ann", app.text(R.id.namee));
        assertEquals("ann@example.com", app.text(R.id.mail));
        assertEquals(code, app.text(R.id.recodenew));
        ImageView photo = app.activity.findViewById(R.id.profile_image);
        // The photo arrives after the screen has opened, so the test waits until it is a bitmap.
        AppDriver.settleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);

        app.activity.findViewById(R.id.ShareRefCodeButtonNew).performClick();
        Intent share = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The trailing space checks that the code ends where the message expects.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("My Code is: " + code + " "));
    }

    @Test
    public void referralCodeCreditsScratchesAndMarksTheUserReferred()
    {
        int friend = app.backend.signUp(AppDriver.idToken("bob@example.com")).id;
        app.open(R.id.navigation_invite);
        app.activity.findViewById(R.id.SubmitRefCodeNew).performClick();
        // A lowercase entry such as cs1b, for friend id 27, is accepted.
        enterTwice(R.id.btn_dialog_enter_ref, R.id.EnteredRefCodeDialogEditText, "cs" + Integer.toHexString(friend), 0, null);
        int scratches = BackendServer.START_SCRATCHES + BackendServer.REF_SCRATCHES;
        AppDriver.settleUntil(() -> app.text(R.id.Scratches).equals("" + scratches));
        assertEquals("You got " + BackendServer.REF_SCRATCHES + " extra Scratches.", AppDriver.toastText());
        assertEquals(scratches, account.scratches);
        // The code credits only scratches, so the diamonds stay at 250000.
        assertEquals("250000", app.text(R.id.Diamonds));
        assertTrue(account.hasRef);
        assertTrue(UserService.GetUser().HasRef);

        // Leaving and reopening the screen rebuilds it from the user now marked as referred, which
        // disables the submit button.
        app.open(R.id.navigation_home);
        app.open(R.id.navigation_invite);
        assertFalse(app.activity.findViewById(R.id.SubmitRefCodeNew).isEnabled());
    }

    @Test
    public void badlyFormedAndRejectedCodesAreRefused()
    {
        app.open(R.id.navigation_invite);
        app.activity.findViewById(R.id.SubmitRefCodeNew).performClick();
        // AB12 fails the app's format check, so a toast tells the user and the dialog stays open
        // for the next entry.
        Dialog dialog = enterTwice(R.id.btn_dialog_enter_ref, R.id.EnteredRefCodeDialogEditText, "AB12", 0, null);
        assertEquals("Incorrect format", AppDriver.toastText());
        assertTrue(dialog.isShowing());

        // The user's own code passes the format check, but the backend rejects it.
        // Integer.toHexString gives lowercase hex after the uppercase prefix.
        String own = "CS" + Integer.toHexString(account.id);
        enterTwice(R.id.btn_dialog_enter_ref, R.id.EnteredRefCodeDialogEditText, own, 0, null);
        AppDriver.settleUntil(() -> AppDriver.toastText().startsWith("Please check your REF-Code"));
        assertFalse(account.hasRef);
        assertFalse(UserService.GetUser().HasRef);
    }
}
