/*
 * Shows a daily and an hourly reward card whose countdowns come from the user's LastLogin and
 * LastVideo, measured against the Const cooldowns. onCreateView caches the user and may preload
 * ads. onViewCreated then starts a one-second timer that redraws the countdowns on the UI thread
 * until onDestroyView cancels it. Ads are tried in a fixed chain: a Facebook rewarded video first,
 * on error an AdColony interstitial, and if that is unfilled a StartApp rewarded video. Whichever
 * ad finishes calls a Sent*Reward method, which resets the local counter and asks the backend,
 * through GetVideoCoins, for Scratches.
 */
package com.caldabex.candyscratcher.ui.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldabex.candyscratcher.CustomToast;
import com.caldabex.candyscratcher.MainActivity;
import com.caldabex.candyscratcher.R;
import com.caldabex.candyscratcher.UserService;
import com.caldabex.candyscratcher.ui.Const;
import com.caldabex.candyscratcher.ui.HashHelper;
import com.caldabex.candyscratcher.ui.OfferwallActivity;
import com.caldabex.candyscratcher.ui.User;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment
{
    /**
     * One Facebook rewarded video per card. Each is created in LoadDailyVideo or LoadHourlyVideo
     * and stays null until then, which the click handlers check.
     */
    private RewardedVideoAd interstitialDailyFacebook;
    private RewardedVideoAd interstitialHourlyFacebook;
    /**
     * Created before the Facebook request, so the last fallback and its VideoListener exist when
     * needed. A null value tells the click handler that no load has started yet.
     */
    private StartAppAd interstitialDailyStartApp;
    private StartAppAd interstitialHourlyStartApp;
    /**
     * Fetched once in onCreateView and changed in place: rewards zero LastLogin or LastVideo, and
     * a successful server reply adds to Scratches.
     */
    private User _currentUser;
    /**
     * Background timer that drives Timer_Tick; created in StartTimer and cancelled in
     * onDestroyView.
     */
    private Timer myTimer;
    /**
     * Set once the pulse animation for a ready card has started, so the per-second tick starts it
     * only once; cleared while the countdown is still running.
     */
    private Boolean startedDailyLoginAnimation;
    private Boolean startedHourlyVideoAnimation;
    /**
     * Record that the user tapped a card. Async ad callbacks show an ad only when the flag is
     * true, so a preloaded ad never appears unasked. Both flags are reset to false in each
     * onCreateView.
     */
    private Boolean havealreadyclickedDaily;
    private Boolean haveAlreadyclickedHourly;
    /**
     * AdColony ads kept after a fill, so a later tap can show them directly.
     */
    private AdColonyInterstitial interstitialHourlyAdcolony;
    private AdColonyInterstitial interstitialDailyAdcolony;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Must be set before onViewCreated starts the timer, because Timer_Tick reads this field.
        _currentUser =UserService.GetUser();
        havealreadyclickedDaily = false;
        haveAlreadyclickedHourly = false;
        // Preloads when fewer than 360 seconds remain, which includes a reward that is already
        // ready. Example: LastLogin 86100 gives 86400 - 86100 = 300, so ads load now. LastLogin
        // 86000 leaves 400, so nothing loads until a tap finds no StartApp ad.
        if((Const.LAST_LOGIN-_currentUser.LastLogin)<360)
        {
            LoadDailyVideo();
        }
        // Same rule for the hourly card: LastVideo 3300 leaves 300 seconds, so ads preload.
        if((Const.LAST_VIDEO-_currentUser.LastVideo)<360)
        {
            LoadHourlyVideo();
        }
        SetupOnclickListener(root);
        return root;
    }

    /**
     * Starts the hourly ad chain. Each level shows its ad from its own callback only if the hourly
     * card was tapped and the progress view is still found, which means the fragment is attached.
     * Otherwise the loaded ad waits for the click handler.
     */
    private void LoadHourlyVideo()
    {
        interstitialHourlyStartApp = new StartAppAd(getContext());
        interstitialHourlyStartApp.setVideoListener(new VideoListener()
        {
            @Override
            public void onVideoCompleted()
            {
                // StartApp reports a finished video here; this is the StartApp reward path.
                SentHourlyReward();
            }

        });
        interstitialHourlyFacebook = new RewardedVideoAd(getActivity(), "YOUR_FACEBOOK_HOURLY_PLACEMENT_ID");
        interstitialHourlyFacebook.setAdListener(new RewardedVideoAdListener()
        {

            // A Facebook failure starts the AdColony fallback; the analytics event is logged right
            // after that request is made.
            @Override
            public void onError(Ad ad, AdError adError)
            {

                AdColony.requestInterstitial("YOUR_ADCOLONY_HOURLY_ZONE_ID", new AdColonyInterstitialListener()
                {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial ad)
                    {
                        // getActivity() returns null once the fragment is detached, so it is
                        // checked before findViewById.
                        ProgressBar progressBarHourly = getActivity() == null ? null : getActivity().findViewById(R.id.ProgressHourly);
                        if(progressBarHourly != null &&haveAlreadyclickedHourly)
                        {
                            ad.show();
                        }
                        // Stored even when already shown, so the click handler can show the ad
                        // later if no tap has come yet.
                        interstitialHourlyAdcolony = ad;
                    }

                    // AdColony grants the reward as soon as the ad opens, not when it completes.
                    @Override
                    public void onOpened(AdColonyInterstitial ad)
                    {
                        SentHourlyReward();
                    }

                    // Last fallback: requests a StartApp rewarded video using the object created
                    // at the top of this method.
                    @Override
                    public void onRequestNotFilled(AdColonyZone zone)
                    {


                        interstitialHourlyStartApp.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener()
                        {
                            @Override
                            public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad)
                            {
                                // The try catches the NullPointerException from getActivity() when
                                // the fragment is already detached.
                                try
                                {
                                    ProgressBar progressBarHourly = getActivity().findViewById(R.id.ProgressHourly);
                                    if(progressBarHourly != null &&haveAlreadyclickedHourly)
                                    {
                                        interstitialHourlyStartApp.showAd();
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad)
                            {
                                Bundle params = new Bundle();
                                params.putString("ID", Integer.toString(_currentUser.ID));
                                MainActivity.Analytics.logEvent("StartAppFailedHourly",params);
                            }
                        });
                    }
                });
                Bundle params = new Bundle();
                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("FacebookFailedHourly",params);
            }

            // Shows the ad automatically only for a pending tap. Without one the ad stays loaded,
            // and isAdLoaded() lets the click handler show it.
            @Override
            public void onAdLoaded(Ad ad)
            {
                try
                {
                    ProgressBar progressBarHourly = getActivity().findViewById(R.id.ProgressHourly);
                    if(progressBarHourly != null && haveAlreadyclickedHourly)
                    {
                        interstitialHourlyFacebook.show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdClicked(Ad ad)
            {

            }

            @Override
            public void onLoggingImpression(Ad ad)
            {

            }

            // Facebook rewards only on completion; closing early grants nothing.
            @Override
            public void onRewardedVideoCompleted()
            {
                SentHourlyReward();
            }

            @Override
            public void onRewardedVideoClosed()
            {

            }
        });
        // The request starts last, after every listener is set.
        interstitialHourlyFacebook.loadAd();
    }
    /**
     * Runs from whichever ad network finished. Setting LastLogin to 0 restarts the countdown at
     * the full 86400 seconds before the server confirms. The progress bar stops spinning, and the
     * try swallows errors once the fragment is detached.
     */
    private void SentDailyReward()
    {
        try
        {
            Log.d("fsd", "Rewarded video completed!");
            _currentUser.LastLogin = 0 ;
            // Path appended to Const.BACKENDBASEURL; the reply's amount is added to Scratches.
            GetVideoCoins("Video/DailyLoginVideo");
            ProgressBar progressBarDaily = getActivity().findViewById(R.id.ProgressDaily);
            if(progressBarDaily != null)
            {
                progressBarDaily.setIndeterminate(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Hourly twin of SentDailyReward that also stops the label's pulse with the stopscale
     * animation.
     */
    private void SentHourlyReward()
    {
        try
        {
            Log.d("fsd", "Rewarded video completed!");
            // Restarts the hourly countdown at 3600 seconds.
            _currentUser.LastVideo = 0 ;
            GetVideoCoins("Video/HourlyVideo");
            TextView text = getActivity().findViewById(R.id.HourlyVideoTextView);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.stopscale);
            text.startAnimation(animation);
            ProgressBar progressBarHourly = getActivity().findViewById(R.id.ProgressHourly);
            if(progressBarHourly != null)
            {
                progressBarHourly.setIndeterminate(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Daily twin of LoadHourlyVideo, with its own placement, zone and daily flags, in the same
     * Facebook, AdColony, StartApp order.
     */
    private void LoadDailyVideo()
    {
        interstitialDailyStartApp = new StartAppAd(getContext());
        interstitialDailyStartApp.setVideoListener(new VideoListener()
        {
            @Override
            public void onVideoCompleted()
            {
                SentDailyReward();
            }

        });
        interstitialDailyFacebook = new RewardedVideoAd(getActivity(), "YOUR_FACEBOOK_DAILY_PLACEMENT_ID");
        interstitialDailyFacebook.setAdListener(new RewardedVideoAdListener()
        {

            @Override
            public void onError(Ad ad, AdError adError)
            {
                // Logged before the AdColony fallback is requested.
                Bundle params = new Bundle();
                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("FacebookFailedDaily",params);
                AdColony.requestInterstitial("YOUR_ADCOLONY_DAILY_ZONE_ID", new AdColonyInterstitialListener()
                {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial ad)
                    {
                        ProgressBar progressBarDaily = getActivity() == null ? null : getActivity().findViewById(R.id.ProgressDaily);
                        if(progressBarDaily != null && havealreadyclickedDaily )
                        {
                            ad.show();
                        }
                        interstitialDailyAdcolony = ad;
                    }

                    @Override
                    public void onOpened(AdColonyInterstitial ad)
                    {
                        SentDailyReward();
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone zone)
                    {

                        interstitialDailyStartApp.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener()
                        {
                            @Override
                            public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad)
                            {
                                try
                                {
                                    ProgressBar progressBarDaily = getActivity().findViewById(R.id.ProgressDaily);
                                    if(progressBarDaily != null && havealreadyclickedDaily )
                                    {
                                        interstitialDailyStartApp.showAd();
                                    }

                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                    }

                            @Override
                            public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad)
                            {
                                Bundle params = new Bundle();
                                params.putString("ID", Integer.toString(_currentUser.ID));
                                MainActivity.Analytics.logEvent("StartAppFailedDaily",params);
                            }
                        });
                    }
                });
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                try
                {
                    ProgressBar progressBarDaily = getActivity().findViewById(R.id.ProgressDaily);
                    if(progressBarDaily != null && havealreadyclickedDaily )
                    {
                        interstitialDailyFacebook.show();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(Ad ad)
            {

            }

            @Override
            public void onLoggingImpression(Ad ad)
            {

            }

            @Override
            public void onRewardedVideoCompleted()
            {
                SentDailyReward();
            }

            @Override
            public void onRewardedVideoClosed()
            {

            }
        });
        interstitialDailyFacebook.loadAd();
    }

    /**
     * Wires the four cards. The video cards ignore taps until their countdown is over. After that
     * a tap sets the pending-tap flag and shows whichever ad is ready, or starts loading if
     * nothing was preloaded.
     */
    private void SetupOnclickListener(View root)
    {
        root.findViewById(R.id.Offerwall).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), OfferwallActivity.class);
                startActivity(intent);
            }

        });
        // Every tap is logged, including one that is then rejected.
        root.findViewById(R.id.HourlyVideoCard).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle params = new Bundle();
                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("HourlyVideoClicked",params);
                // Accepts a tap only when 0 or fewer seconds remain. Example: LastVideo 3500
                // leaves 100, so the handler returns. LastVideo 3600 leaves 0, so it proceeds,
                // although the timer label still reads 00:00:00 until the count drops below zero.
                if((Const.LAST_VIDEO-_currentUser.LastVideo)>0)
                {
                    return;
                }
                ProgressBar progressBarHourly = getActivity().findViewById(R.id.ProgressHourly);
                // The bar keeps spinning until a Sent*Reward call resets it.
                progressBarHourly.setIndeterminate(true);
                haveAlreadyclickedHourly = true;
                // Tries ready ads in chain order. A null StartApp ad means nothing was preloaded,
                // so LoadHourlyVideo starts the chain, and with the tap flag set its callbacks
                // show the first ad that arrives. If StartApp exists but isn't ready, nothing
                // happens here; the pending callbacks see the flag and show the ad.
                if(interstitialHourlyFacebook != null && interstitialHourlyFacebook.isAdLoaded())
                {
                    interstitialHourlyFacebook.show();
                }
                else if(interstitialHourlyAdcolony != null)
                {
                    interstitialHourlyAdcolony.show();
                }
                else if(interstitialHourlyStartApp == null)
                {
                    LoadHourlyVideo();
                }
                else if(interstitialHourlyStartApp.isReady())
                {
                    interstitialHourlyStartApp.showAd();
                }

            }
        });
        root.findViewById(R.id.DailyVideoCard).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle params = new Bundle();
                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("DailyVideoClicked",params);
                // Same gate for the daily card: it proceeds only once LastLogin reaches 86400.
                if((Const.LAST_LOGIN-_currentUser.LastLogin)>0)
                {
                    return;
                }
                ProgressBar progressBarDaily = getActivity().findViewById(R.id.ProgressDaily);
                progressBarDaily.setIndeterminate(true);
                havealreadyclickedDaily = true;
                // Same order and fallback as the hourly card.
                if(interstitialDailyFacebook != null && interstitialDailyFacebook.isAdLoaded())
                {
                    interstitialDailyFacebook.show();
                }
                else if(interstitialDailyAdcolony != null)
                {
                    interstitialDailyAdcolony.show();
                }
                else if(interstitialDailyStartApp == null)
                {
                    LoadDailyVideo();
                }
                else if(interstitialDailyStartApp.isReady())
                {
                    interstitialDailyStartApp.showAd();
                }


            }
        });
        // Logs the tap and opens the external page with ACTION_VIEW.
        root.findViewById(R.id.BuyMeACoffeCard).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Bundle params = new Bundle();
                params.putString("ID", Integer.toString(_currentUser.ID));
                MainActivity.Analytics.logEvent("BuyMeACoffeeClicked",params);
                Uri uri = Uri.parse("https://www.buymeacoffee.com/example"); // missing 'http://' will cause crashed

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        });
    }

    /**
     * Resets the animation flags before starting the timer, so the first tick can start the pulse
     * for a ready card.
     */
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState)
    {
        startedHourlyVideoAnimation = false;
        startedDailyLoginAnimation = false;
        StartTimer();
    }

    @Override
    public void onDestroyView()
    {
        // Cancelled here so ticks stop once the views are gone.
        myTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Runs TimerMethod at once and then every 1000 ms on the Timer's own background thread.
     */
    private void  StartTimer()
{
    myTimer = new Timer();
    try
    {
        myTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                TimerMethod();
            }

        }, 0, 1000);
    }
    catch (Exception e)
    {

    }
}

    /**
     * Views may only be changed on the UI thread, so each tick hands Timer_Tick to runOnUiThread.
     */
    private void TimerMethod()
    {
        getActivity().runOnUiThread(Timer_Tick);
    }
    //This method runs in the same thread as the UI.
    //Do something to the UI thread here
    private Runnable Timer_Tick = new Runnable() {
        // Recomputes both countdowns from the user's fields on each tick; this method never
        // decrements them.
        public void run() {
            // The cast truncates, so a LastLogin of 100.7 counts as 100.
            int secondsUntilDailyLogin = Const.LAST_LOGIN - (int) _currentUser.LastLogin;
            int secondsUntilHourlyVideo = Const.LAST_VIDEO - (int) _currentUser.LastVideo;
            try
            {
                TextView dailyLoginTextView = getActivity().findViewById(R.id.DailyLoginTextView);
                TextView hourlyVideoTextView = getActivity().findViewById(R.id.HourlyVideoTextView);
                ProgressBar progressBarHourly = getActivity().findViewById(R.id.ProgressHourly);
                ProgressBar progressBarDaily = getActivity().findViewById(R.id.ProgressDaily);
                // A null view means the layout isn't showing, so that card is skipped.
                if (dailyLoginTextView != null)
                {
                    // A negative count means the reward is ready: the label reads Click, and the
                    // bar is set full and the pulse started only on the first such tick.
                    if (secondsUntilDailyLogin < 0)
                    {
                        dailyLoginTextView.setText("Click");
                        if (!startedDailyLoginAnimation)
                        {
                            progressBarDaily.setProgress(100);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scaleupdownanim);
                            dailyLoginTextView.startAnimation(animation);
                            startedDailyLoginAnimation = true;
                        }
                    }
                    else
                    {
                        // Share of the cooldown already elapsed. Example: 3600 seconds left gives
                        // (86400 - 3600) / 86400 * 100 = 95.8, shown as 95.
                        double percent = (Const.LAST_LOGIN- secondsUntilDailyLogin)
                            /  (double)Const.LAST_LOGIN * 100;

                        progressBarDaily.setProgress((int) percent);
                        startedDailyLoginAnimation = false;
                        // Formats hours, minutes and seconds, so 3725 seconds becomes 01:02:05.
                        // Hours don't wrap, so 86400 shows 24:00:00.
                        dailyLoginTextView.setText(String.format("%02d:%02d:%02d", secondsUntilDailyLogin / 3600, (secondsUntilDailyLogin % 3600) / 60, (secondsUntilDailyLogin % 60)));
                    }
                }
                if (hourlyVideoTextView != null)
                {
                    if (secondsUntilHourlyVideo < 0)
                    {
                        hourlyVideoTextView.setText("Click");
                        if (!startedHourlyVideoAnimation)
                        {
                            progressBarHourly.setProgress(100);
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scaleupdownanim);
                            hourlyVideoTextView.startAnimation(animation);
                            startedHourlyVideoAnimation = true;
                        }
                    }
                    else
                    {
                        // Clearing the flag lets the pulse start again the next time this
                        // countdown drops below zero.
                        startedHourlyVideoAnimation = false;
                        // Same share for the hour: 900 seconds left gives (3600 - 900) / 3600 *
                        // 100 = 75.
                        double percent = (Const.LAST_VIDEO- secondsUntilHourlyVideo) /  (double) Const.LAST_VIDEO * 100;
                        progressBarHourly.setProgress((int) percent);
                        hourlyVideoTextView.setText(String.format("%02d:%02d:%02d", secondsUntilHourlyVideo / 3600, (secondsUntilHourlyVideo % 3600) / 60, (secondsUntilHourlyVideo % 60)));
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts the user's ID, API key and a validation hash to the given backend path. On success it
     * adds the reply's amount to Scratches, shows a toast and refreshes the MainActivity toolbar.
     */
    public void GetVideoCoins(final String url)
    {
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("ID", _currentUser.ID);
        jsonParams.put("API_Key", _currentUser.API_Key);
        try
        {
            User user = UserService.GetUser();
            // The hash input is the decimal string of Diamonds + ID + 5, so Diamonds 10 and ID 7
            // give "22" to HashHelper.md5. If hashing throws, the request is sent without a
            // Validation key.
            int validation = user.Diamonds+user.ID+5;
            jsonParams.put("Validation",  HashHelper.md5(Integer.toString(validation)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
            Const.BACKENDBASEURL +url, new JSONObject(jsonParams),
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {

                    // A null body leaves the user unchanged.
                    if (response == null)
                    {

                        return;
                    }
                    try
                    {
                        // A reply without an integer amount throws a JSONException, which is
                        // ignored, so nothing is added and no toast is shown.
                        int amount =  response.getInt("amount");
                        _currentUser.Scratches += amount;
                        CustomToast.ShowToast(getActivity(), CustomToast.ToastState.GOOD, "You got " + Integer.toString(amount) + " extra Scratches.");
                        MainActivity activity = (MainActivity) getActivity();
                        if(activity != null)
                        {
                            activity.RefreshToolBar();
                        }

                    }
                    catch (JSONException e)
                    {
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The error toast appears only while the fragment is attached.
                    if (getActivity() != null) CustomToast.ShowToast(getActivity(), CustomToast.ToastState.ERROR, "Something went wrong. Please try again.");
                }

            });
        // Sets a 30-second timeout per attempt and Volley's default retry count. The backoff
        // multiplier of 1.0 keeps the timeout from growing between retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        // Sent through the shared queue held by MainActivity.
        MainActivity.queue.add(jsonObjectRequest);
    }
}
