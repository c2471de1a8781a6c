/*
 * Runs the app's single entry screen, choosing at startup between a Google sign-in layout and the
 * main navigation layout by whether a user ID is stored in shared preferences. Sign-in sends the
 * Google ID token and a Firebase token to the backend, stores the returned user ID and API token,
 * then restarts the activity so it takes the logged-in path. The logged-in path starts ad SDKs,
 * fetches the user's counters from the backend into the shared User object, and shows either the
 * privacy policy or an ad dialog. The static activity reference and request queue are shared with
 * other classes.
 */
package com.caldabex.candyscratcher;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.caldabex.candyscratcher.ui.Const;
import com.caldabex.candyscratcher.ui.User;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    /**
     * Static handle to the most recently created instance; Dialogs calls and the Google sign-in
     * client use it as their context.
     */
    public static Activity _this;
    /**
     * Single Volley queue created in onCreate; PayoutService adds its requests here, so it can
     * only be used after this activity has been created.
     */
    public static RequestQueue queue;
    /**
     * Same object UserService.GetUser returns, once GetUserData has run; stays null on the sign-in
     * screen.
     */
    private User user;
    private Timer myTimer;
    /**
     * Filled asynchronously by ObtainFireBaseToken; if sign-in completes before the token arrives,
     * the initial placeholder text is what gets sent to the backend.
     */
    private String FireBaseToken;
    /**
     * True while the sign-in layout is shown; onResume and the timer check it so they leave the
     * main-screen views alone.
     */
    private boolean loginWindow = false;
    /**
     * Stays false until the first user info response arrives, so the onResume that follows
     * onCreate does not animate a diamond count that has not been loaded yet.
     */
    private boolean EnableOnResumeAnimation;
    public static FirebaseAnalytics Analytics;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _this = this;
        FireBaseToken = "Can not obtain token";
        ObtainFireBaseToken();
        queue =  Volley.newRequestQueue(this);
        EnableOnResumeAnimation = false;
        Analytics = FirebaseAnalytics.getInstance(this);
        if(!GetUserData()) //User is not logged in shows login window.
        {
            loginWindow = true;
            setContentView(R.layout.loginlayout);
            getSupportActionBar().hide();
            LoginButtons();
        }
        else //User is already logged in.
        {
            // Ad SDKs are initialized only for a signed-in user; the sign-in branch never calls
            // this.
            LoadAdvertisings();
            loginWindow = false;
            // The request is asynchronous and Volley delivers its response on the main thread
            // after onCreate returns, so the layout and toolbar views set up below already exist
            // when it is handled.
            FillUserInfos();
            setContentView(R.layout.activity_main);
            // Started once the layout exists: its first tick may already look up a view.
            StartTimer();
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.custom_action_bar);
            BottomNavigationView navView = findViewById(R.id.nav_view);
            // The four top-level destinations are treated as roots, so none of them shows an up
            // arrow in the action bar.
            AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_home, R.id.navigation_dashboard,R.id.navigation_notifications,R.id.navigation_invite).build();
            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
            NavigationUI.setupWithNavController(navView, navController);
        }
    }
    private void LoadAdvertisings()
    {
        // Consent is recorded with the current time before StartApp is initialized; its splash ad
        // is then turned off.
        StartAppSDK.setUserConsent (this,
                "pas",
                System.currentTimeMillis(),
                true);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        AudienceNetworkAds.initialize(this);
        // AdColony is configured with GDPR marked as required and consent string "1", for three
        // zones.
        AdColonyAppOptions appOptions = new AdColonyAppOptions().setGDPRConsentString("1").setGDPRRequired(true);
        AdColony.configure(this,appOptions, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID_1", "YOUR_ADCOLONY_ZONE_ID_2", "YOUR_ADCOLONY_ZONE_ID_3");
    }
    private void LoginButtons() //Adds onClick Listeners to the sign in buttons.
    {
        View SignIn = findViewById(R.id.SignInWithGoogleButton);
        SignIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Requesting an ID token for the web client ID makes the signed-in account carry a
                // token, which RequestGoogleSignUpToBackend forwards to the backend.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(MainActivity.this.getString(R.string.default_web_client_id))
                        .build();
                // Build a GoogleSignInClient with the options specified by gso.
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(_this, gso);
                // Signing out first clears the previously chosen account, so the sign-in flow
                // offers the account choice again rather than reusing it.
                mGoogleSignInClient.signOut();
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Request code 200 is what onActivityResult matches to route the result to
                // handleSignInResult.
                startActivityForResult(signInIntent, 200);
            }
        });
    }
    private void ObtainFireBaseToken()  //Obtain the FireBaseToken for later usage.
    {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task)
                    {
                        // On failure the placeholder token set in onCreate is kept.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        FireBaseToken = task.getResult().getToken();
                    }
                });
    }
    /**
     * Precondition: GetUserData has returned true, so user holds the stored ID and API key. Shows
     * a wait dialog, posts the credentials, and on success copies the counters and flags into
     * user, which is the shared UserService instance.
     */
    private void FillUserInfos()
    {
        Dialogs.ShowPleaseWaitDialog(this);
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("ID", user.ID);
        jsonParams.put("API_Key", user.API_Key);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Const.BACKENDBASEURL + "User/GetUserInfo", new JSONObject(jsonParams), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                if(response == null) {return;}
                try {
                    user.Diamonds = response.getInt("diamonds");
                    user.Scratches = response.getInt("scratches");
                    user.LastLogin = response.getDouble("lastLogin");
                    user.LastVideo = response.getDouble("lastVideo");
                    user.HasRef = response.getBoolean("hasRef");
                    user.ShowAdmob = response.getBoolean("admob");
                    user.ShowAdvertising = response.getBoolean("advertising");
                    try
                    {
                        int appVersion = response.getInt("appVersion");
                        // The server's appVersion is compared with this build's versionCode; for
                        // example server 12 against installed 11 shows the new-version dialog,
                        // while equal numbers show nothing.
                        PackageInfo pInfo = _this.getBaseContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                        int thisVersion = pInfo.versionCode;
                        if(appVersion > thisVersion)
                        {
                            Dialogs.ShowNewVersionAvailable(_this);
                        }
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    // From now on onResume may animate the diamond count, since the shared User
                    // now holds server data.
                    EnableOnResumeAnimation = true;
                    RefreshToolBar();

                    // With scratches left the no-scratches panel is hidden and the scratch views
                    // shown; at zero or below it is the reverse. Each view is null-checked because
                    // findViewById returns null when the view is not in the current hierarchy.
                    if(user.Scratches > 0)
                    {
                        View NoScratchesDialog = findViewById(R.id.NoscratchesLinearLayout);
                        if (NoScratchesDialog != null) NoScratchesDialog.setVisibility(View.INVISIBLE);
                        View slotsScratchs = findViewById(R.id.slotsScratchs);
                        if(slotsScratchs != null) slotsScratchs.setVisibility(View.VISIBLE);
                        View scratch_view = findViewById(R.id.scratch_view);
                        if (scratch_view != null) scratch_view.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        View NoScratchesDialog = findViewById(R.id.NoscratchesLinearLayout);
                        if (NoScratchesDialog != null) NoScratchesDialog.setVisibility(View.VISIBLE);
                        View slotsScratchs = findViewById(R.id.slotsScratchs);
                        if(slotsScratchs != null) slotsScratchs.setVisibility(View.INVISIBLE);
                        View scratch_view = findViewById(R.id.scratch_view);
                        if (scratch_view != null) scratch_view.setVisibility(View.INVISIBLE);
                    }
                    // The wait dialog is closed before CheckPrivacyPolicy may open the policy or
                    // ad dialog.
                    Dialogs.ClosePleaseWaitDialog();
                    CheckPrivacyPolicy();
                }
                catch (JSONException e) { }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Dialogs.ClosePleaseWaitDialog();
                CustomToast.ShowToast(MainActivity.this, CustomToast.ToastState.ERROR, "Something went wrong. Please try again.");
            }
        });
        // 30-second timeout with one retry; Volley grows the timeout by 30000 × 1, so the retry
        // waits 60 seconds and the error toast can appear after up to about 90 seconds.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(jsObjRequest);
    }
    /**
     * Restarts this activity without transition animations; the new instance reruns onCreate and,
     * finding the just-saved ID, opens the main layout.
     */
    private void Reload()
    {
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 200, the one LoginButtons uses, is handled.
        if (requestCode == 200) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try
        {
            // Throws ApiException when sign-in failed or was cancelled; then nothing is sent and
            // the sign-in screen stays.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            RequestGoogleSignUpToBackend(idToken);
        } catch (ApiException e)
        {
            // The ApiException status code indicates the detailed failure reason.
        }
    }
    /**
     * Sends the Google ID token with the Firebase token; a response with success true must carry
     * userID and apiToken, which are saved before Reload so the restarted activity finds them.
     */
    private void RequestGoogleSignUpToBackend(String idToken)
    {
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Token", idToken);
        jsonParams.put("FirebaseToken", FireBaseToken);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Const.BACKENDBASEURL + "Login/SignUpWithGoogle", new JSONObject(jsonParams), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                if (response == null) { return; }
                try
                {
                    if(response.getBoolean("success"))
                    {
                        int UserID = response.getInt("userID");
                        String APIToken = response.getString("apiToken");
                        SaveUserPersistent(UserID, APIToken);
                        Reload();
                    }
                    else
                    {
                        CustomToast.ShowToast(MainActivity.this, CustomToast.ToastState.ERROR, "Something went wrong. Please try again.");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                CustomToast.ShowToast(MainActivity.this, CustomToast.ToastState.ERROR, "Something went wrong. Please try again.");
            }
        });
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(jsObjRequest);
    }
    /**
     * Public so PayoutService can redraw the counters after a payout; each TextView is
     * null-checked because it is absent outside the main layout, such as on the sign-in screen.
     */
    public void RefreshToolBar()
    {
        try
        {
            TextView textdia = findViewById(R.id.Diamonds);
            if(textdia != null) textdia.setText(Integer.toString(user.Diamonds));
            TextView textscra = findViewById(R.id.Scratches);
            if(textscra != null) textscra.setText(Integer.toString(user.Scratches));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * A stored ID of -1, the default when the key is absent, means not signed in; otherwise the
     * shared User gets the stored ID and API key.
     */
    private Boolean GetUserData()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Const.PREFERENCES, MODE_PRIVATE);
        int UserID = sharedPreferences.getInt(Const.USERID, -1);
        String APIKey = sharedPreferences.getString(Const.APIKEY, "");
        if (UserID == -1)
            return false; //User is not logged in.

        user = UserService.GetUser();
        user.API_Key = APIKey;
        user.ID = UserID;
        return true;
    }
    @Override
    protected void onResume()
    {
        try
        {
            // Counts the diamond text from 0 up to the shared User's value over one second;
            // skipped on the sign-in screen and before the first server response.
            if(!loginWindow && EnableOnResumeAnimation) //Plays nice number count up animation
            {
                int Diamonds = UserService.GetUser().Diamonds;

                ValueAnimator animator = new ValueAnimator();
                animator.setObjectValues(0, Diamonds);
                final TextView textdia = findViewById(R.id.Diamonds);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        textdia.setText(String.valueOf(animation.getAnimatedValue()));
                    }
                });
                // An evaluator is needed because setObjectValues takes objects; it interpolates
                // linearly and rounds, so for 250 diamonds at fraction 0.5 it yields round(0 + 250
                // × 0.5) = 125.
                animator.setEvaluator(new TypeEvaluator<Integer>() {
                    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                        return Math.round(startValue + (endValue - startValue) * fraction);
                    }
                });
                animator.setDuration(1000);
                animator.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }
    @Override
    protected void onDestroy()
    {
        // Stops the repeating task so it no longer runs after the activity is gone; on the sign-in
        // path no timer was created, hence the null check.
        if (myTimer != null) myTimer.cancel();
        super.onDestroy();
    }
    private void StartTimer()
    {
        // Timer runs the task on its own background thread, first immediately and then every 1000
        // ms.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                TimerMethod();
            }
        }, 0, 1000); //Refresh it in every second.

    }
    private void TimerMethod()
    {
        try
        {
            // One tick per second adds one to both counters, so they advance from the values
            // FillUserInfos loaded.
            user.LastLogin++;
            user.LastVideo++;
            if((int)user.LastLogin % 10 == 0 && !loginWindow)
            {
                findViewById(R.id.diaimage);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void SaveUserPersistent(Integer UserID, String APIKey) //Saves user ID and API key to the device memory permanently.
    {
        SharedPreferences.Editor editor = getSharedPreferences(Const.PREFERENCES, MODE_PRIVATE).edit();
        editor.putString(Const.APIKEY, APIKey);
        editor.putInt(Const.USERID, UserID);
        // commit writes synchronously, so the values are stored before Reload restarts the
        // activity and GetUserData reads them.
        editor.commit();
    }
    /**
     * Shows the privacy policy dialog while the PRIVACYPOLICY flag is unset; only once it is set
     * can the ad dialog appear, and only when the server enabled advertising.
     */
    private void CheckPrivacyPolicy()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Const.PREFERENCES, MODE_PRIVATE);
        boolean privacypolicy = sharedPreferences.getBoolean(Const.PRIVACYPOLICY, false);
        if(!privacypolicy)  //Show privacy policy.
            Dialogs.ShowPolicy(this);
        else
        {
            if(user.ShowAdvertising)
                Dialogs.ShowAdDialog(this); //Before this it could be the policy dialog, so we do not have to show 2 dialogs for one user.
        }
    }
}
