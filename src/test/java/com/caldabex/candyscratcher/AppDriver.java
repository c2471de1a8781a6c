package com.caldabex.candyscratcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldabex.candyscratcher.backend.BackendServer;
import com.caldabex.candyscratcher.ui.Const;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as Android would under Robolectric, against the backend replacement. */
public class AppDriver
{
    // Each step of settling idles the main looper this long on Robolectric's clock and in real time.
    private static final Duration TICK = Duration.ofMillis(20);
    public final BackendServer backend;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public AppDriver() throws Exception
    {
        newProcess();
        backend = new BackendServer(0);
        Const.BACKENDBASEURL = backend.baseUrl();
        // Android creates the content providers of the manifest when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.caldabex.candyscratcher.com.squareup.picasso");
    }

    /**
     * Each run starts as a new app process: no user from an earlier test, whose activities'
     * timers still count its reward times on.
     */
    private static void newProcess() throws Exception
    {
        Field user = UserService.class.getDeclaredField("_userInstance");
        user.setAccessible(true);
        user.set(null, null);
    }

    /**
     * Closes the app and starts it again from the launcher, in a new process: its preferences and
     * the backend's accounts stay.
     */
    public MainActivity restart() throws Exception
    {
        controller.pause().stop().destroy();
        newProcess();
        return launch();
    }

    /** Launches MainActivity as the launcher does and waits until the start has loaded the user. */
    public MainActivity launch()
    {
        launch(Intent.makeMainActivity(new ComponentName("com.caldabex.candyscratcher", MainActivity.class.getName())));
        settleUntil(() -> openDialog("Please wait...") == null);
        return activity;
    }

    private MainActivity launch(Intent intent)
    {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    /** The open dialog that shows the text, or null. */
    public static Dialog openDialog(String text)
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    /** Presses Sign in, answers the account chooser with the account, and follows the restart. */
    public MainActivity signIn(String email)
    {
        activity.findViewById(R.id.SignInWithGoogleButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent account = new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken(email))
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, email.substring(0, email.indexOf('@')))
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "android.resource://com.caldabex.candyscratcher/drawable/ic_macaron");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, account);
        settleUntil(activity::isFinishing);
        launch(shadowOf(activity).getNextStartedActivity());
        settleUntil(() -> openDialog("Please wait...") == null);
        return activity;
    }

    /** Launches, signs in with the account, and gives its account on the backend. */
    public BackendServer.Account launchSignedIn(String email)
    {
        launch();
        signIn(email);
        return backend.account(activity.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE).getInt(Const.USERID, -1));
    }

    /** Opens a screen from the bottom navigation. */
    public void open(int screen)
    {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(screen);
        settle(200);
    }

    /** The Google ID token the account chooser gives for the account. */
    public static String idToken(String email)
    {
        return "google-id-token-of-" + email;
    }

    public boolean isShown(int id)
    {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Swipes across the view in the given rows (fractions of its height), through the window. */
    public void swipe(int id, float... rows)
    {
        View view = activity.findViewById(id);
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (float row : rows) {
            float y = at[1] + view.getHeight() * row;
            long time = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 1, y, 0));
            for (int step = 1; step <= 10; step++) {
                float x = at[0] + (view.getWidth() - 2) * step / 10f;
                window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, at[0] + view.getWidth() - 1, y, 0));
        }
    }

    public String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest CustomToast. */
    public static String toastText()
    {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
    }

    /** Runs the main looper, with pauses for the backend's answers, until the condition holds. */
    public static void settleUntil(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
            if (condition.getAsBoolean()) return;
            sleep(TICK.toMillis());
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the app did not settle");
    }

    /** Runs the main looper for a while, so posted work and the backend's answers arrive. */
    public static void settle(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
            sleep(TICK.toMillis());
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idleFor(TICK);
    }

    private static void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View view)
    {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
