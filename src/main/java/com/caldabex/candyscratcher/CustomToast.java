/*
 * Builds and shows a short toast from a custom layout whose background colour and icon are picked
 * from the given state, with the caller's text underneath.
 */
package com.caldabex.candyscratcher;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

//Toast with a state-dependent colour and icon
public class CustomToast {
    /**
     * Selects the colour and icon in ShowToast; each of the three values has its own branch.
     */
    public enum ToastState {
        ERROR,
        GOOD,
        WARNING
    }

    public static void ShowToast(FragmentActivity fragmentActivity, ToastState toastState, String text) {
        // Stays 0 when no branch matches, for example with a null state, and then the inflated
        // layout keeps its own background and icon.
        int toastColor = 0;

        LayoutInflater inflater = fragmentActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, fragmentActivity.findViewById(R.id.toast_layout_root));

        LinearLayout linearLayout = layout.findViewById(R.id.LinearLayoutToast);

        ImageView image = layout.findViewById(R.id.toastimage);

        if (toastState == ToastState.ERROR) {
            toastColor = Color.parseColor("#c0392b");
            image.setImageResource(R.drawable.ic_close_black_24dp);
            linearLayout.setBackgroundColor(toastColor);
        } else if (toastState == ToastState.GOOD) {
            toastColor = Color.parseColor("#2ecc71");
            image.setImageResource(R.drawable.ic_check_black_24dp);
            linearLayout.setBackgroundColor(toastColor);
        } else if (toastState == ToastState.WARNING) {
            toastColor = Color.parseColor("#e67e22");
            image.setImageResource(R.drawable.ic_info_outline_black_24dp);
            linearLayout.setBackgroundColor(toastColor);
        }

        TextView textView = layout.findViewById(R.id.textToast);
        textView.setText(text);

        Toast toast = new Toast(fragmentActivity);
        // Anchors the toast to the bottom edge, raised 175 pixels above it.
        toast.setGravity(Gravity.BOTTOM, 0, 175);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The inflated layout replaces the toast's default view, so the colour, icon and text set
        // above are what appears.
        toast.setView(layout);
        toast.show();

    }
}
