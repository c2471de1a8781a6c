/*
 * Shows the current user's diamond balance and its dollar value in a fragment, and sets up the
 * PayPal cash-out button. The click handler reads the saved PayPal address from private shared
 * preferences, then opens either the address-entry dialog or the withdrawal dialog, so withdrawal
 * is offered once an address is stored.
 */
package com.caldabex.candyscratcher.ui.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldabex.candyscratcher.Dialogs;
import com.caldabex.candyscratcher.R;
import com.caldabex.candyscratcher.UserService;
import com.caldabex.candyscratcher.ui.Const;
import com.caldabex.candyscratcher.ui.User;

public class NotificationsFragment extends Fragment {

    private NotificationsViewModel notificationsViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        User u = UserService.GetUser();

        TextView pointsText = root.findViewById(R.id.YourPointsText);
        // The null check means a layout without this id leaves the text unset instead of throwing.
        if(pointsText != null) {
            pointsText.setText(Integer.toString(u.Diamonds));
        }

        TextView moneyText = root.findViewById(R.id.YourMoneyText);
        // Dividing by 10000.0 keeps floating-point precision; with the later division by 100,
        // 25000 diamonds give 2.5, then 0.025, shown as "0.025 $".
        double prize = u.Diamonds / 10000.0;
        if(moneyText != null) {
            moneyText.setText(String.format("%.3f", prize / 100) + " $");
        }

        SetUpOnClickListeners(root);

        return root;
    }

    private void SetUpOnClickListeners(View root)
    {
        root.findViewById(R.id.cashout_paypal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the fragment attached to its activity, since preferences are read through
                // getActivity().
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE);
                // Ask for the PayPal address first if none has been saved yet
                if(sharedPreferences.getString(Const.PAYPALMAIL, "").equals(""))
                {
                    Dialogs.ShowEnterPaypalMailDialog(getActivity());
                }
                else {
                    Dialogs.ShowWithdrawPaypalDialog(getActivity());
                }
            }
        });

    }
}
