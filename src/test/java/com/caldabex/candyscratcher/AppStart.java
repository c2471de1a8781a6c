package com.caldabex.candyscratcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: mvn test -Dtest=AppStart [-Daccount=name@example.com [-Ddiamonds=N]]
 * [-Dscreen=dashboard] [-Dclick=ViewId,ViewId=text,...] [-Dscratch=true]. Launches MainActivity
 * under Robolectric against the backend replacement, signs in with the account if one is given
 * (a new account starting with N diamonds), opens the screen, clicks the views or types the texts
 * into them (in the open dialog, else on screen), scratches the card, prints the texts on screen,
 * of open dialogs and of the last toast, and saves the screen to target/screen.png.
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
        app.launch();
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            app.backend.signUp(AppDriver.idToken(account)).diamonds = Integer.getInteger("diamonds", 0);
            app.signIn(account);
        }
        AppDriver.settle(500);
        // Robolectric's WebView loads no page: the start reports the policy page as loaded.
        Dialog policy = ShadowDialog.getLatestDialog();
        WebView page = policy != null ? policy.findViewById(R.id.PrivacyPolicyWebView) : null;
        if (page != null) shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String screenName = System.getProperty("screen", "");
        if (!screenName.isEmpty()) {
            app.open(id("navigation_" + screenName));
        }
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.isEmpty()) continue;
            String[] typed = name.split("=", 2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id(typed[0])) : null;
            view = view != null ? view : app.activity.findViewById(id(typed[0]));
            if (typed.length == 2) ((TextView) view).setText(typed[1]);
            else view.performClick();
            AppDriver.settle(1000);
        }
        if (Boolean.getBoolean("scratch")) {
            app.swipe(R.id.scratch_view, 0.15f, 0.5f, 0.85f);
            // The card shows its win until the app reloads it, 2.6 s after it was revealed.
            AppDriver.settle(2200);
        }
        if (ShadowToast.getLatestToast() != null) {
            View toast = ShadowToast.getLatestToast().getView();
            System.out.println("Toast: " + (toast != null ? AppDriver.toastText() : ShadowToast.getTextOfLatestToast()));
        }

        View screen = app.activity.getWindow().getDecorView();
        System.out.println("Screen: " + AppDriver.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog: " + AppDriver.texts(window));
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

    private static int id(String name)
    {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.caldabex.candyscratcher");
    }
}
