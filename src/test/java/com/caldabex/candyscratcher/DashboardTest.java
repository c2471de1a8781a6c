/*
 * Checks the dashboard's reward videos, countdown, offerwall and donation link for a signed-in
 * user, comparing counts on screen with the backend's Account. Videos come through the ad SDK
 * classes, whose static fills switches are turned off in some tests to make the app fall back to
 * the next network. The restore() method turns every switch back on.
 */
package com.caldabex.candyscratcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.adcolony.sdk.AdColony;
import com.caldabex.candyscratcher.backend.BackendServer;
import com.caldabex.candyscratcher.ui.Const;
import com.caldabex.candyscratcher.ui.OfferwallActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.startapp.sdk.adsbase.StartAppSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
    private AppDriver app;
    private BackendServer.Account account;

    @Before
    public void signIn() throws Exception
    {
        app = new AppDriver();
        account = app.launchSignedIn("ann@example.com");
    }

    @After
    public void restore()
    {
        app.backend.stop();
        // These static switches outlive the test, so each is set back on for the next test.
        AudienceNetworkAds.fills = true;
        AdColony.fills = true;
        StartAppSDK.fills = true;
    }

    /**
     * Clicks a video card, then waits until both the backend count and the Scratches text show the
     * grant added, and checks the reward toast.
     */
    private void clickAndExpectScratches(int card, int granted)
    {
        app.activity.findViewById(card).performClick();
        // The backend's count at the click plus the grant, for example 5 + 2 = 7.
        int expected = account.scratches + granted;
        AppDriver.settleUntil(() -> account.scratches == expected && app.text(R.id.Scratches).equals("" + expected));
        assertEquals("You got " + granted + " extra Scratches.", AppDriver.toastText());
    }

    @Test
    public void dailyVideoCreditsTheServersScratchesAndRestartsTheTimer()
    {
        app.open(R.id.navigation_dashboard);
        // Waits until the daily video is due, which the screen shows as Click.
        AppDriver.settleUntil(() -> app.text(R.id.DailyLoginTextView).equals("Click"));
        clickAndExpectScratches(R.id.DailyVideoCard, BackendServer.DAILY_SCRATCHES);
        AppDriver.settle(1100);
        // After the reward the daily countdown restarts from a full day, so a second later it
        // reads 23:59:xx.
        assertTrue(app.text(R.id.DailyLoginTextView).startsWith("23:59:"));
    }

    @Test
    public void hourlyVideoCreditsTheServersScratches()
    {
        app.open(R.id.navigation_dashboard);
        clickAndExpectScratches(R.id.HourlyVideoCard, BackendServer.HOURLY_SCRATCHES);
    }

    @Test
    public void videosNotDueWhenTheScreenOpenedLoadOnTheClickOnceDue()
    {
        // Both times are set before the screen opens, then raised past the Const limits before the
        // clicks, so the state at the click differs from the state when the screen opened.
        UserService.GetUser().LastVideo = UserService.GetUser().LastLogin = 0;
        app.open(R.id.navigation_dashboard);
        UserService.GetUser().LastVideo = Const.LAST_VIDEO + 1;
        UserService.GetUser().LastLogin = Const.LAST_LOGIN + 1;
        clickAndExpectScratches(R.id.HourlyVideoCard, BackendServer.HOURLY_SCRATCHES);
        clickAndExpectScratches(R.id.DailyVideoCard, BackendServer.DAILY_SCRATCHES);
    }

    @Test
    public void withoutFacebookTheAdColonyVideoCredits()
    {
        // With the first network off, the AdColony video has to pay the reward.
        AudienceNetworkAds.fills = false;
        app.open(R.id.navigation_dashboard);
        clickAndExpectScratches(R.id.DailyVideoCard, BackendServer.DAILY_SCRATCHES);
    }

    @Test
    public void withoutFacebookAndAdColonyTheStartAppVideoCredits()
    {
        // With two networks off, only StartAppSDK still fills.
        AudienceNetworkAds.fills = false;
        AdColony.fills = false;
        app.open(R.id.navigation_dashboard);
        clickAndExpectScratches(R.id.HourlyVideoCard, BackendServer.HOURLY_SCRATCHES);
    }

    @Test
    public void countdownShowsTheTimeLeftAndAClickBeforeDueDoesNothing()
    {
        // lastDaily is in seconds and set 23 hours back, which leaves 86400 - 82800 = 3600 s. The
        // app loads it on the new launch.
        account.lastDaily = System.currentTimeMillis() / 1000 - (24 * 3600 - 3600);
        app.launch();
        app.open(R.id.navigation_dashboard);
        AppDriver.settle(1100);
        // About an hour left: the timers of the user's two starts count on by the second.
        assertTrue(app.text(R.id.DailyLoginTextView), app.text(R.id.DailyLoginTextView).matches("01:00:00|00:59:[45]\\d"));
        int progress = ((ProgressBar) app.activity.findViewById(R.id.ProgressDaily)).getProgress();
        // 82800 of 86400 seconds passed is 95.8 %, so the bar reads 95 or 96 depending on rounding
        // and the seconds elapsed.
        assertTrue(progress == 95 || progress == 96);

        app.activity.findViewById(R.id.DailyVideoCard).performClick();
        AppDriver.settle(300);
        // A click before the video is due starts no load: the bar stays determinate and the
        // backend credits nothing.
        assertFalse(((ProgressBar) app.activity.findViewById(R.id.ProgressDaily)).isIndeterminate());
        assertEquals(BackendServer.START_SCRATCHES, account.scratches);
    }

    @Test
    public void offerwallLoadsWithTheAdvertisingIdAndTheUserId() throws Exception
    {
        app.open(R.id.navigation_dashboard);
        app.activity.findViewById(R.id.Offerwall).performClick();
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        // The started activity is built from its intent, as Android would start it.
        OfferwallActivity offerwall = Robolectric.buildActivity(OfferwallActivity.class, intent).setup().get();
        WebView web = offerwall.findViewById(R.id.WebViewOfferWall);
        AppDriver.settleUntil(web::isShown);
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(offerwall).getId();
        String url = shadowOf(web).getLastLoadedUrl();
        // The offer URL carries the device's advertising id and the backend user id.
        assertTrue(url, url.contains("advertising_id=" + adId + "&external_identifier=" + account.id));

        // Web links stay in the WebView, while market: links are handed to another activity with
        // the same URI.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://offers.example/1"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals("market://details?id=x", shadowOf(offerwall).getNextStartedActivity().getDataString());

        // Up: shown on the action bar, and leads to the parent the manifest names.
        assertTrue((offerwall.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(), offerwall.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void buyMeACoffeeOpensItsPage()
    {
        app.open(R.id.navigation_dashboard);
        app.activity.findViewById(R.id.BuyMeACoffeCard).performClick();
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The card opens its page in a browser through ACTION_VIEW.
        assertEquals("https://www.buymeacoffee.com/example", intent.getDataString());
    }
}
