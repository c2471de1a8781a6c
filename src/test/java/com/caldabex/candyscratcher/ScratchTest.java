/*
 * Scratches the home card with touch swipes and checks the draw made on the backend. The checks
 * cover the three slot images, the win text, and the balances and scratch counts on screen, on the
 * backend Account and in UserService.GetUser(). Each test starts from a new account whose five
 * scratches it counts down from.
 */
package com.caldabex.candyscratcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.caldabex.candyscratcher.backend.BackendServer;
import com.caldabex.candyscratcher.ui.ImageHelper;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest
{
    /**
     * The values that ImageHelper.GetSlotImage maps to images. slotValue tries each one to turn a
     * shown image back into its value.
     */
    private static final int[] SLOT_VALUES = {70, 65, 30, 25, 15, 10, 5, 1};
    private AppDriver app;
    private BackendServer.Account account;

    @Before
    public void signIn() throws Exception
    {
        app = new AppDriver();
        account = app.launchSignedIn("ann@example.com");
    }

    @After
    public void stopBackend()
    {
        app.backend.stop();
    }

    private int slotValue(int imageId)
    {
        // The resource id the shown drawable was created from.
        int drawable = shadowOf(((ImageView) app.activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
        for (int value : SLOT_VALUES) {
            if (ImageHelper.GetSlotImage(value) == drawable) return value;
        }
        // An image that matches none of these values fails the test.
        throw new AssertionError("no slot image");
    }

    /** Scratches the card on screen past half and waits for the next card. */
    private void scratchPastHalfAndWaitForTheNextCard()
    {
        Object card = app.activity.findViewById(R.id.scratch_view);
        app.swipe(R.id.scratch_view, 0.5f, 0.15f, 0.85f);
        // The app puts a new scratch view in place for the next card, so a different object means
        // the card was replaced.
        AppDriver.settleUntil(() -> app.activity.findViewById(R.id.scratch_view) != card);
    }

    @Test
    public void scratchingDrawsOnTheServerAndShowsTheWin()
    {
        // One swipe at mid-height uses up a scratch at once, from 5 to 4, before the server
        // answers.
        app.swipe(R.id.scratch_view, 0.5f);
        assertEquals("4", app.text(R.id.Scratches));
        AppDriver.settleUntil(() -> app.text(R.id.CoinText).length() > 0);
        int won = account.diamonds;
        assertEquals("+ " + won + " ", app.text(R.id.CoinText));
        // The win is the sum of the three slot values, for example 30 + 10 + 5 = 45.
        assertEquals(won, slotValue(R.id.slot1image) + slotValue(R.id.slot2image) + slotValue(R.id.slot3image));
        assertEquals(4, account.scratches);

        Object card = app.activity.findViewById(R.id.scratch_view);
        // Two more rows reveal the card, and the win stays shown until the next card.
        app.swipe(R.id.scratch_view, 0.15f, 0.85f);
        assertTrue(app.isShown(R.id.CoinText));
        assertTrue(app.isShown(R.id.TableRowPoints));
        AppDriver.settleUntil(() -> app.activity.findViewById(R.id.scratch_view) != card);
        assertEquals(Integer.toString(won), app.text(R.id.Diamonds));
        assertEquals("4", app.text(R.id.Scratches));
        assertTrue(app.isShown(R.id.scratch_view));
    }

    @Test
    public void aFailedDrawGivesTheScratchBackWithAnError()
    {
        // With the backend down, the draw fails.
        app.backend.stop();
        app.swipe(R.id.scratch_view, 0.5f);
        assertEquals("4", app.text(R.id.Scratches));
        // The scratch taken at the swipe is given back, from 4 to 5, together with an error toast.
        AppDriver.settleUntil(() -> app.text(R.id.Scratches).equals("5"));
        assertEquals("Something went wrong. Please try again.", AppDriver.toastText());
    }

    @Test
    public void theNextCardScratchesAgainInStepWithTheServer()
    {
        scratchPastHalfAndWaitForTheNextCard();
        scratchPastHalfAndWaitForTheNextCard();
        // Two cards from five scratches leave 3 on the backend.
        assertEquals(3, account.scratches);
        assertEquals(Integer.toString(account.diamonds), app.text(R.id.Diamonds));
        assertEquals(account.diamonds, UserService.GetUser().Diamonds);
    }

    @Test
    public void withoutScratchesTheCardIsHiddenAndNothingIsDrawn()
    {
        account.scratches = 0;
        // The new launch loads the zero scratches set on the backend.
        app.launch();
        assertTrue(app.isShown(R.id.NoscratchesLinearLayout));
        app.swipe(R.id.scratch_view, 0.15f, 0.5f, 0.85f);
        AppDriver.settle(300);
        assertEquals("0", app.text(R.id.Scratches));
        // The swipe draws nothing: the count stays at 0 and no diamonds are won.
        assertEquals(0, account.diamonds);
    }
}
