/*
 * Runs the scratch card screen. The card shows only while the user has scratches left. The first
 * touch on the card sends one backend request, and the three slot values it returns set the slot
 * images and the win added to the user's diamonds. Once half the card is uncovered, the rest is
 * revealed and the slots animate. Timers then refresh the toolbar, run the interstitial ad logic
 * and rebuild the fragment by detach and attach, so a fresh card appears. Two flags, reset on each
 * onCreateView, limit the request and the reveal to once per card, while static fields keep an ad
 * counter and the ad objects across rebuilds.
 */
package com.caldabex.candyscratcher.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anupkumarpanwar.scratchview.ScratchView;
import com.caldabex.candyscratcher.CustomToast;
import com.caldabex.candyscratcher.MainActivity;
import com.caldabex.candyscratcher.R;
import com.caldabex.candyscratcher.UserService;
import com.caldabex.candyscratcher.ui.Const;
import com.caldabex.candyscratcher.ui.FragmentHelper;
import com.caldabex.candyscratcher.ui.HashHelper;
import com.caldabex.candyscratcher.ui.ImageHelper;
import com.caldabex.candyscratcher.ui.User;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private ImageView slot1Image;
    private ImageView slot2Image;
    private ImageView slot3Image;
    private ImageView DiamondImgCard;
    private ScratchView scratchView;
    private View TableRowPoints;
    private TextView coinText;
    /**
     * Reference to this instance, used as the target of the detach and attach in
     * ReloadHomeFragment.
     */
    private HomeFragment _homeFragment;
    /**
     * Static, so it outlives each rebuild of the fragment; it is raised once in
     * GetBackendScratchdata and once in FullscreenAdvertising, so one complete scratch adds two.
     */
    private static int scratchAmount = 0;
    /**
     * Shared across instances: the primary interstitial is created once and reused.
     */
    private static InterstitialAd interstitialAd = null;
    /**
     * Backup interstitial, stored here when its request fills and shown at a later multiple of
     * five.
     */
    private static AdColonyInterstitial _adcolonyFullscreen = null;


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Marks screen 1 as current; ReloadHomeFragment checks this value and does nothing if
        // another screen has been set since.
        FragmentHelper.SetCurrentFragment(1);
        User CurrentUser = UserService.GetUser();
        _homeFragment = this;

        // Reset on every view creation, including the rebuild after a scratch, so each new card
        // can send one request and be revealed once.
        getbackenddatascratch = false;
        revealedscratch = false;

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        slot1Image = root.findViewById(R.id.slot1image);
        slot2Image = root.findViewById(R.id.slot2image);
        slot3Image = root.findViewById(R.id.slot3image);
        coinText = root.findViewById(R.id.CoinText);
        TableRowPoints = root.findViewById(R.id.TableRowPoints);
        DiamondImgCard = root.findViewById(R.id.DiamondImgCard);

        // With no scratches left, the slots and the card are hidden and the no-scratches panel
        // shows instead; the reveal listener is still attached below.
        if (CurrentUser.Scratches > 0) {
            root.findViewById(R.id.NoscratchesLinearLayout).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.slotsScratchs).setVisibility(View.VISIBLE);
            root.findViewById(R.id.scratch_view).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.NoscratchesLinearLayout).setVisibility(View.VISIBLE);
            root.findViewById(R.id.slotsScratchs).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.scratch_view).setVisibility(View.INVISIBLE);
        }

        scratchView = root.findViewById(R.id.scratch_view);

        // A failure while wiring the listener is only logged, so the view is still returned.
        try {
            SetupScratchView();
        } catch (Exception ee) {
            ee.printStackTrace();
        }


        return root;
    }

    /**
     * Guard flags: the first allows one backend request per card, although percent callbacks fire
     * repeatedly; the second lets the reveal sequence run once after the half-way mark.
     */
    private boolean getbackenddatascratch;
    private boolean revealedscratch;

    private void SetupScratchView() {
        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {


            }

            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {

                // The request goes out on the first percent change, as soon as scratching starts,
                // so the slot images can be set while the card is still mostly covered.
                if (!getbackenddatascratch) {
                    getbackenddatascratch = true;
                    GetBackendScratchdata();
                }

                // percent is a fraction, so 0.5 means half the surface is cleared; for example, a
                // callback with 0.48 does nothing here, and the next with 0.52 starts the reveal.
                if (percent >= 0.5 && !revealedscratch) {
                    revealedscratch = true;
                    try{
                        slot1Image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scaleupdownanim));
                        slot2Image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scaleupdownanim));
                        slot3Image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scaleupdownanim));
                        coinText.setVisibility(View.VISIBLE);
                        TableRowPoints.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scaleupdownanim));
                        TableRowPoints.setVisibility(View.VISIBLE);
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }


                    // Clears the remaining coating so the whole result shows at once.
                    scratchView.reveal();
                    try {
                        // Timer callbacks run off the main thread, so the UI steps below are
                        // posted to handlers on the main looper.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // Handler bound to the main looper; sendEmptyMessage(1) makes
                                // handleMessage run there, 2000 ms after the reveal.
                                new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message message) {
                                        try {

                                            slot1Image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                                            slot2Image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                                            slot3Image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                                            ((MainActivity) getActivity()).RefreshToolBar();
                                            // Counts this scratch and may load or show an
                                            // interstitial.
                                            FullscreenAdvertising();
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                    }

                                }.sendEmptyMessage(1);

                                // A further 600 ms later, about 2.6 s after the reveal, the points
                                // row is hidden and the fragment is rebuilt for the next card.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Handler mHandler = new Handler(Looper.getMainLooper());
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                TableRowPoints.setVisibility(View.INVISIBLE);
                                            }
                                        });

                                        try {

                                            // Rebuilding reruns onCreateView, which resets both
                                            // guard flags and checks the remaining scratches
                                            // again.
                                            ReloadHomeFragment();
                                        } catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                    }
                                }, 600);
                            }
                        }, 2000);

                    } catch (Exception ee) {
                        // If scheduling the timers throws, the rebuild and toolbar refresh happen
                        // at once instead of after the delays.
                        ReloadHomeFragment();
                        ((MainActivity) getActivity()).RefreshToolBar();
                    }


                }
            }
        });

    }

    /**
     * Detaches and reattaches this fragment, which rebuilds its view through onCreateView; it
     * returns without doing anything once the current screen is no longer 1.
     */
    private void ReloadHomeFragment(){

        if(FragmentHelper.GetCurrentFragment() != 1){
            return;
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Turning off reordering on API 26 and up keeps the detach and the attach as separate
        // steps, so they are not merged away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            transaction.setReorderingAllowed(false);
        }
        transaction.detach(_homeFragment).attach(_homeFragment).commit();

    }

    /**
     * Advances the shared counter, then starts loading an interstitial on a multiple of 3, or
     * shows any ready one on a multiple of 5. Because of the else, a value such as 15 only loads.
     * Example: a counter of 4 after the backend request becomes 5 here; that is not a multiple of
     * 3 but is one of 5, so a loaded ad is shown.
     */
    private void FullscreenAdvertising() {


        scratchAmount++;


        //Loads an ad every 3 scratches

        if (scratchAmount % 3 == 0) {

            // Created once and kept in the static field; later loads reuse the same object with a
            // new listener.
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(getContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
            }

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                // A load failure of the primary ad is the one place the backup interstitial is
                // requested; the filled ad is kept for the show step rather than shown here.
                @Override
                public void onError(Ad ad, AdError adError) {

                    //Call backup adnetwork
                    AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", new AdColonyInterstitialListener() {
                        @Override
                        public void onRequestFilled(AdColonyInterstitial ad) {
                            _adcolonyFullscreen = ad;
                            // Ad passed back in request filled callback, ad can now be shown
                        }
                    });


                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            interstitialAd.loadAd();

        } else {

            //shows the add for every 5 scratches

            if (scratchAmount % 5 == 0) {

                // Shown only if loading has finished; an ad that is still loading or has failed is
                // skipped until the next multiple of 5.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();

                }

                // The backup ad is shown whenever one has been stored, separately from the primary
                // one, so both can show on the same count.
                if (_adcolonyFullscreen != null) {

                    _adcolonyFullscreen.show();

                }


            }

        }

    }

    /**
     * Sends the scratch request and charges one scratch up front, refunding it on a network error;
     * the response sets the three slot images and adds their sum to the user's diamonds.
     */
    private void GetBackendScratchdata() {

        // One of the two increments of the shared ad counter per scratch; FullscreenAdvertising
        // adds the other.
        scratchAmount++;

        final User CurrentUser = UserService.GetUser();

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("ID", CurrentUser.ID);
        jsonParams.put("API_Key", CurrentUser.API_Key);


        try {
            // The validation value is the MD5 of the decimal sum Diamonds + ID + 10; for example,
            // 40 diamonds and ID 7 hash the string "57". It uses the balance from before this
            // scratch's win. If hashing throws, the request is sent without this field.
            String cleartext = Integer.toString(CurrentUser.Diamonds + CurrentUser.ID + 10);
            String md5Check = HashHelper.md5(cleartext);
            jsonParams.put("Validation", md5Check);

        } catch (Exception ee) {
            ee.printStackTrace();

        }

        String url = "Scratch/StartScratching";

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Const.BACKENDBASEURL + url, new JSONObject(jsonParams), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A null body is ignored, leaving the slots and coin text as they were.
                if (response == null) {
                    return;
                }

                try {

                    // A missing or non-integer slot field throws JSONException, which is
                    // swallowed; all three reads come first, so no image or balance changes in
                    // that case.
                    int slot1Result = response.getInt("slot1");
                    int slot2Result = response.getInt("slot2");
                    int slot3Result = response.getInt("slot3");

                    //Set Slot Images

                    slot1Image.setImageResource(ImageHelper.GetSlotImage(slot1Result));
                    slot2Image.setImageResource(ImageHelper.GetSlotImage(slot2Result));
                    slot3Image.setImageResource(ImageHelper.GetSlotImage(slot3Result));

                    //Show the won amount and add it to the user's diamonds

                    int LootDrop = slot1Result + slot2Result + slot3Result;

                    // The win is the plain sum of the three slot values; for 5, 10 and 20 the text
                    // reads "+ 35 " and 35 diamonds are added to the user.
                    coinText.setText("+ " + Integer.toString(LootDrop) + " ");

                    CurrentUser.Diamonds += LootDrop;


                } catch (JSONException ee) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Gives back the scratch taken when the request was queued, then refreshes the
                    // toolbar and shows an error toast; failures here, such as a detached
                    // activity, are only logged.
                    CurrentUser.Scratches++;
                    ((MainActivity) getActivity()).RefreshToolBar();
                    CustomToast.ShowToast(getActivity(), CustomToast.ToastState.ERROR, "Something went wrong. Please try again.");
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });

        try {
            // 30 s timeout, one retry and a backoff multiplier of 1, so the retry also waits 30 s.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            MainActivity.queue.add(jsObjRequest);

            // The scratch is charged right after queuing; if add throws, this line is skipped and
            // the count stays unchanged.
            UserService.GetUser().Scratches--;
            ((MainActivity) getActivity()).RefreshToolBar();

        } catch (Exception ee) {
            ee.printStackTrace();

        }

    }


}
