package com.caldabex.candyscratcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: mvn test -Dtest=AppStart [-Dadvertising=true] [-DappVersion=N]
 * [-Dreferrer=name@example.com] [-Daccount=name@example.com [-Ddiamonds=N]] [-Dscreen=dashboard]
 * [-Dclick=ViewId,ViewId=text,restart,...] [-Dscratch=true]. Sets the backend replacement's
 * settings, signs the referrer up on it, launches MainActivity under Robolectric against it, signs
 * in with the account if one is given (a new account starting with N diamonds), opens the screen,
 * clicks the views or types the texts into them (in an open dialog, else on screen) or closes and
 * restarts the app, scratches the card, and follows the activities the app starts: its own are
 * launched and shown, another app's intent is printed. Prints the texts on screen, of open dialogs
 * and of the last toast, the pages their WebViews were told to load, and saves the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        AppDriver app = new AppDriver();
        app.backend.advertising = Boolean.getBoolean("advertising");
        app.backend.appVersion = Integer.getInteger("appVersion", app.backend.appVersion);
        String referrer = System.getProperty("referrer", "");
        if (!referrer.isEmpty()) app.backend.signUp(AppDriver.idToken(referrer));
        app.launch();
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            app.backend.signUp(AppDriver.idToken(account)).diamonds = Integer.getInteger("diamonds", 0);
            app.signIn(account);
        }
        policyLoaded();
        Activity shown = app.activity;
        // The sign-in's account chooser was answered by the start.
        shadowOf(shown).clearNextStartedActivities();
        String screenName = System.getProperty("screen", "");
        if (!screenName.isEmpty()) {
            app.open(id("navigation_" + screenName));
        }
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.isEmpty()) continue;
            if (name.equals("restart")) {
                if (shown != app.activity) shown.finish();
                shown = app.restart();
                policyLoaded();
                continue;
            }
            String[] typed = name.split("=", 2);
            int viewId = id(typed[0]);
            View view = shown.findViewById(viewId);
            for (Dialog dialog : openDialogs(shown)) {
                // The latest dialog that holds the view is on top.
                View inDialog = dialog.findViewById(viewId);
                if (inDialog != null) view = inDialog;
            }
            if (typed.length == 2) ((TextView) view).setText(typed[1]);
            else view.performClick();
            AppDriver.settle(1000);
            shown = follow(shown);
        }
        if (Boolean.getBoolean("scratch")) {
            app.swipe(R.id.scratch_view, 0.15f, 0.5f, 0.85f);
            // The card shows its win until the app reloads it, 2.6 s after it was revealed.
            AppDriver.settle(2200);
            shown = follow(shown);
        }
        if (ShadowToast.getLatestToast() != null) {
            View toast = ShadowToast.getLatestToast().getView();
            System.out.println("Toast: " + (toast != null ? AppDriver.toastText() : ShadowToast.getTextOfLatestToast()));
        }

        View screen = shown.getWindow().getDecorView();
        System.out.println("Screen: " + AppDriver.texts(screen));
        printPages(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : openDialogs(shown)) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + AppDriver.texts(window));
            printPages(window);
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        app.backend.stop();
    }

    /** Robolectric's WebView loads no page: the start reports the policy page as loaded. */
    private static void policyLoaded()
    {
        AppDriver.settle(500);
        Dialog policy = ShadowDialog.getLatestDialog();
        WebView page = policy != null ? policy.findViewById(R.id.PrivacyPolicyWebView) : null;
        if (page != null) shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /** The open dialogs over the activity, in the order they were shown. */
    private static List<Dialog> openDialogs(Activity activity)
    {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity it was made for in its theme.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) dialogs.add(dialog);
        }
        return dialogs;
    }

    /**
     * Does as Android would with the activities the app started: one of the app's own is launched
     * and becomes the screen; another app's intent is printed.
     */
    private static Activity follow(Activity shown) throws ClassNotFoundException
    {
        for (Intent intent; (intent = shadowOf(shown).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(shown.getPackageName())) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, intent).setup().get();
                AppDriver.settle(1000);
            } else {
                System.out.println("Opens: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                        + (intent.hasExtra(Intent.EXTRA_TEXT) ? " " + intent.getStringExtra(Intent.EXTRA_TEXT) : ""));
            }
        }
        return shown;
    }

    /** Prints the page that each WebView shown in the view tree was told to load. */
    private static void printPages(View view)
    {
        if (view instanceof WebView && view.isShown()) System.out.println("Page: " + shadowOf((WebView) view).getLastLoadedUrl());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printPages(((ViewGroup) view).getChildAt(i));
        }
    }

    private static int id(String name)
    {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.caldabex.candyscratcher");
    }
}
