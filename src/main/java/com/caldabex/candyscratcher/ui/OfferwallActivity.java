/*
 * Shows an offer wall for the current user inside a WebView. onCreate calls GetID, which looks up
 * the Google advertising ID on a background thread, because that lookup may not run on the main
 * thread. GetID then posts the result back to the main looper, so SetupWebView can safely touch
 * views there. SetupWebView builds the page address from the advertising ID and the user's ID,
 * enables JavaScript and loads the page. Links that are not http or https are handed to other
 * apps. If the ID is null or the lookup throws, no page is loaded.
 */
package com.caldabex.candyscratcher.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.caldabex.candyscratcher.R;
import com.caldabex.candyscratcher.UserService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class OfferwallActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerwall);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GetID();
    }
    private void  SetupWebView(String advertisingID)
    {
        // With no ID the WebView keeps the visibility the layout gives it and loads nothing.
        if(advertisingID == null)
        {
            return;
        }

        String url="https://www.ayetstudios.com/offers/web_offerwall/YOUR_AYET_ADSLOT_ID?advertising_id="+advertisingID+"&external_identifier="+UserService.GetUser().ID;
        WebView webView = findViewById(R.id.WebViewOfferWall);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false means that you are going to load this url in the webView itself
                if (!URLUtil.isNetworkUrl(url))
                {
                    // Non-network schemes go to whatever app handles ACTION_VIEW. If no app does,
                    // startActivity throws, and returning false lets the WebView try the URL
                    // itself.
                    try
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);

                        return true;
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
        });
        webView.loadUrl(url);
    }
    private void GetID()
    {
        AsyncTask.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    // getAdvertisingIdInfo can return null, so the ID falls back to null and
                    // SetupWebView returns early.
                    final String adId = adInfo !=null? adInfo.getId():null;
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            SetupWebView(adId);
                        }
                    });
                }
                catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e)
                {

                }
            }
        });
    }
}
