/*
 * Static helpers that build and show the app's modal dialogs: a referral-code entry, a wait
 * indicator, web-content dialogs for ads and the policy, a new-version prompt, simple info
 * dialogs, and a two-step PayPal email and payout flow. Each method creates a fresh Dialog with no
 * title bar, wires its button listeners and shows it. Two static fields carry state across calls:
 * the wait dialog, so a later call can close it, and the activity of the last referral dialog,
 * which the network callbacks of SendRefRequest use for their toasts. Referral codes are posted to
 * the backend through MainActivity's request queue, and payouts are handed to PayoutService.
 */
package com.caldabex.candyscratcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldabex.candyscratcher.ui.Const;
import com.caldabex.candyscratcher.ui.User;
import com.facebook.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Dialogs {

    /**
     * Holds only the most recent wait dialog; ShowPleaseWaitDialog overwrites it, so
     * ClosePleaseWaitDialog dismisses only that latest one.
     */
    private static Dialog PleaseWaitDialog;
    /**
     * Set by ShowEnterRefDialog before any referral request can be sent, and read later by
     * SendRefRequest's callbacks as the activity for their toasts; opening the dialog again
     * replaces it.
     */
    private static FragmentActivity EnterRefDialogActivity;

    public static void ShowEnterRefDialog(final FragmentActivity activity) {
        // The ad starts loading as soon as the dialog opens, so it has time to become ready before
        // a valid code is submitted; it is shown only if loading has finished by then.
        InterstitialAd interstitialAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID_REF");
        interstitialAd.loadAd();

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.enterrefdialog);
        EnterRefDialogActivity = activity;
        Button enterRefButton = dialog.findViewById(R.id.btn_dialog_enter_ref);
        Button cancelRef = dialog.findViewById(R.id.btn_cancel);
        cancelRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        enterRefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is upper-cased, so the prefix check below accepts "cs" as well as "CS".
                String EnteredRefCode = ((EditText) dialog.findViewById(R.id.EnteredRefCodeDialogEditText)).getText().toString().toUpperCase();

                String csCodeFormat = "";
                // substring throws for input shorter than two characters; the exception is
                // swallowed and csCodeFormat stays empty, which fails the prefix test. Example:
                // "C" gives an exception and a warning, while "cs42" becomes "CS42", passes, and
                // "42" is sent.
                try {
                    csCodeFormat = EnteredRefCode.substring(0, 2);
                } catch (Exception ex) {

                }
                if (EnteredRefCode.equals("") || csCodeFormat.toUpperCase().equals("CS") == false) {
                    CustomToast.ShowToast(activity,CustomToast.ToastState.WARNING,"Incorrect format");
                } else {
                    //Send Backend Request
                    SendRefRequest(EnteredRefCode.substring(2));
                    dialog.dismiss();


                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }


                }
            }
        });
        dialog.show();
    }

    public static void ShowPleaseWaitDialog(Activity pleaseWaitActivity) {
        // Not cancelable by back or outside touches, so the dialog stays until
        // ClosePleaseWaitDialog is called.
        PleaseWaitDialog = new Dialog(pleaseWaitActivity);
        PleaseWaitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PleaseWaitDialog.setCancelable(false);
        PleaseWaitDialog.setCanceledOnTouchOutside(false);
        PleaseWaitDialog.setContentView(R.layout.waitdialog);
        PleaseWaitDialog.show();
        // Clearing the window background leaves only the layout content visible instead of the
        // default dialog frame.
        PleaseWaitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static void ClosePleaseWaitDialog() {
        // Calling this before any wait dialog was shown does nothing.
        if (PleaseWaitDialog != null) {
            PleaseWaitDialog.dismiss();
        }
    }

    public static void ShowAdDialog(final Activity adDialogActivity) {
        final Dialog adDialog = new Dialog(adDialogActivity);
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setCancelable(true);
        adDialog.setCanceledOnTouchOutside(true);
        adDialog.setContentView(R.layout.advertisement_dialog);

        ImageView closeButton = adDialog.findViewById(R.id.closebuttonads);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adDialog.dismiss();
            }
        });

        WebView webView = adDialog.findViewById(R.id.webviewads);
        // JavaScript is enabled for the loaded page; the dialog closes via the close image, the
        // back key or a touch outside.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://ad.backend.example");

        adDialog.show();
    }

    public static void ShowNewVersionAvailable(final Activity newVersionAvailableActivity) {
        final Dialog newversionavailable = new Dialog(newVersionAvailableActivity);
        newversionavailable.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor outside touches close it, so the user must choose one of the two
        // buttons.
        newversionavailable.setCancelable(false);
        newversionavailable.setCanceledOnTouchOutside(false);
        newversionavailable.setContentView(R.layout.newversion_available);

        Button dialogButtonAgree = newversionavailable.findViewById(R.id.AgreeNewVersionAvailable);
        dialogButtonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the app's store listing with a view intent, then closes the prompt.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.caldabex.candyscratcher"));
                newVersionAvailableActivity.startActivity(i);
                newversionavailable.dismiss();
            }
        });

        View laterButton = newversionavailable.findViewById(R.id.LaterVersionAvailable);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is cast to FragmentActivity for the toast, so this click fails with
                // a ClassCastException if the caller passed any other Activity.
                CustomToast.ShowToast((FragmentActivity) newVersionAvailableActivity,CustomToast.ToastState.WARNING,"Maybe some features will not work correctly with this version!");
                newversionavailable.dismiss();
            }
        });

        newversionavailable.show();
    }

    public static void ShowPolicy(final Activity policyActivity) {
        final Dialog policyDialog = new Dialog(policyActivity);
        policyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The policy dialog can only be left through the Agree button.
        policyDialog.setCancelable(false);
        policyDialog.setCanceledOnTouchOutside(false);
        policyDialog.setContentView(R.layout.layoutpolicy);

        final Button dialogButtonAgree = policyDialog.findViewById(R.id.AgreePolicyButton);
        WebView webView = policyDialog.findViewById(R.id.PrivacyPolicyWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://policy.backend.example:5000/Policy");


        // The Agree button is enabled once the page reports it has finished loading.
        webView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url){
                        dialogButtonAgree.setEnabled(true);
            }
        });


        dialogButtonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records acceptance under Const.PRIVACYPOLICY; apply updates the in-memory
                // preferences at once and writes to disk in the background.
                SharedPreferences.Editor editor = policyActivity.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putBoolean(Const.PRIVACYPOLICY, true);
                editor.apply();
                policyDialog.dismiss();
            }
        });

        policyDialog.show();
    }

    public static void ShowInfo(final Activity infoActivity) {
        final Dialog infoDialog = new Dialog(infoActivity);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the OK button closes this dialog; the same holds for ComingSoon below.
        infoDialog.setCancelable(false);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.setContentView(R.layout.infodialoglayout);

        final Button okButton = infoDialog.findViewById(R.id.InfoOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });

        infoDialog.show();
    }

    public static void ComingSoon(final Activity comingSoonActivity) {
        final Dialog comingSoonDialog = new Dialog(comingSoonActivity);
        comingSoonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        comingSoonDialog.setCancelable(false);
        comingSoonDialog.setCanceledOnTouchOutside(false);
        comingSoonDialog.setContentView(R.layout.comingsoondialog);

        final Button okButton = comingSoonDialog.findViewById(R.id.ComingSoonOkButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comingSoonDialog.dismiss();
            }
        });

        comingSoonDialog.show();
    }

    public static void ShowEnterPaypalMailDialog(final FragmentActivity activity){
       final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.paypalmailenterdialog);

        Button enterPayPalMail = dialog.findViewById(R.id.btn_dialog_enter_mailpaypal);
        enterPayPalMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText1 = dialog.findViewById(R.id.PaypalMailEditText1);
                EditText editText2 = dialog.findViewById(R.id.PaypalMailEditText2);

                String enteredMail = editText1.getText().toString();
                // Both fields must match exactly and contain "@". Example: "a@b" typed twice
                // passes; "a@b" and "A@b", or "ab" twice, show the warning.
                if(enteredMail.equals(editText2.getText().toString()) && enteredMail.contains("@")){
                    //Equals
                    SharedPreferences.Editor editor = activity.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE).edit();
                    editor.putString(Const.PAYPALMAIL,enteredMail);
                    // commit writes synchronously, so the address is stored before the withdraw
                    // dialog opens.
                    editor.commit();

                    dialog.dismiss();
                    // Replaces this dialog with the payout choice.
                    Dialogs.ShowWithdrawPaypalDialog(activity);

                }else {
                    CustomToast.ShowToast(activity,CustomToast.ToastState.WARNING,"Please enter a valid E-Mail.");
                }
            }
        });
       View cancel_btn = dialog.findViewById(R.id.btn_cancel_pp);
       cancel_btn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               dialog.dismiss();
           }
       });
        dialog.show();
    }

    public static void ShowWithdrawPaypalDialog(final FragmentActivity activity){
        // Loaded up front and shown after a payout tier is chosen, only if ready by then.
        InterstitialAd interstitialAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID_WITHDRAW");
        interstitialAd.loadAd();

       final Dialog dialog = new Dialog(activity);
       // The user is read once, so the tiers offered reflect the diamond count at the moment the
       // dialog opens.
       final User user = UserService.GetUser();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.paypalwithdraw);


        // Each tier needs its number of 10000-diamond units; only reachable tiers get the
        // highlight colour and a click listener, others keep the layout defaults and do nothing
        // when tapped. Example: 120000 diamonds gives 12 units, enabling the 2 and 10 tiers but
        // not 50.
        if(user.Diamonds/10000 >= 2)
        {
            TextView zwei = dialog.findViewById(R.id.zwei);
            zwei.setTextColor(Color.parseColor("#00ff00"));
            zwei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the tier in diamonds, here 20000, to PayoutService, then closes the
                    // dialog.
                    PayoutService.PayoutPayPal(activity,2*10000);
                    dialog.dismiss();

                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }

                }
            });
        }
        if(user.Diamonds/10000 >= 10)
        {
            TextView zehn = dialog.findViewById(R.id.zehn);
            zehn.setTextColor(Color.parseColor("#00ff00"));
            zehn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PayoutService.PayoutPayPal(activity,10*10000);
                    dialog.dismiss();

                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }

                }
            });
        }
        if(user.Diamonds/10000 >= 50)
        {
            TextView fuffzig = dialog.findViewById(R.id.fuffy);
            fuffzig.setTextColor(Color.parseColor("#00ff00"));
            fuffzig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PayoutService.PayoutPayPal(activity,50*10000);
                    dialog.dismiss();

                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }

                }
            });
        }

        dialog.show();
    }

    // Send Backend Request
    private static void SendRefRequest(String EnteredRefCode) {
        // Credentials from the current user identify the request; the body is a JSON object with
        // ID, API_Key and RefCode.
        User user = UserService.GetUser();

        Map<String, Object> jsonParamsMap = new HashMap<>();
        jsonParamsMap.put("ID", user.ID);
        jsonParamsMap.put("API_Key", user.API_Key);
        jsonParamsMap.put("RefCode", EnteredRefCode);

        // POSTs the body to the Ref/EnterRef path under Const.BACKENDBASEURL; the listeners below
        // handle the reply.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Const.BACKENDBASEURL + "Ref/EnterRef", new JSONObject(jsonParamsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only an explicit success of true credits scratches; false shows an error
                    // toast.
                    if (response.getBoolean("success") == true) {

                        // getInt throws if scratchAmount is missing, which skips every update
                        // below and lands in the catch block.
                        int scratchAmount = response.getInt("scratchAmount");
                        CustomToast.ShowToast(EnterRefDialogActivity,CustomToast.ToastState.GOOD,"You got " + Integer.toString(scratchAmount) + " extra Scratches.");

                        //On User Object
                        UserService.GetUser().Scratches += scratchAmount;
                        UserService.GetUser().HasRef = true;

                        //On ActionBar
                        ((MainActivity) MainActivity._this).RefreshToolBar();

                        //Analytics
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", Integer.toString(UserService.GetUser().ID));
                        MainActivity.Analytics.logEvent("RefEnteredSuccessfully", bundle);

                    } else {
                        CustomToast.ShowToast(EnterRefDialogActivity,CustomToast.ToastState.ERROR,"Please check your REF-Code. Something went wrong.");
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs an analytics event; the user sees no toast and
                    // nothing is credited.
                    Bundle bundle = new Bundle();
                    MainActivity.Analytics.logEvent("backenderrorRef", bundle);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures end here with a generic error toast.
                CustomToast.ShowToast(EnterRefDialogActivity,CustomToast.ToastState.ERROR,"Something went wrong. Please try again.");
            }
        });

        // The request runs only once added to MainActivity's shared Volley queue.
        MainActivity.queue.add(request);
    }

}
