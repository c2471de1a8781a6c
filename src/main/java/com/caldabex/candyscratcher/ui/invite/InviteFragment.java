/*
 * Builds the invite screen. It fills in the signed-in account's name, email and photo, shows the
 * user's referral code and wires two buttons. The code is "CS" followed by the user ID in
 * uppercase hexadecimal, and the same form appears on screen and in the share text. When the
 * user's HasRef flag is set, the submit button is disabled and greyed; otherwise it opens the
 * enter-code dialog.
 */
package com.caldabex.candyscratcher.ui.invite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caldabex.candyscratcher.Dialogs;
import com.caldabex.candyscratcher.MainActivity;
import com.caldabex.candyscratcher.R;
import com.caldabex.candyscratcher.UserService;
import com.caldabex.candyscratcher.ui.User;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class InviteFragment extends Fragment {


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_invite, container, false);

        final User CurrentUser = UserService.GetUser();

        //Get account informations

        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getActivity());
        // Without a last signed-in account, the name, email and photo views keep their layout
        // contents.
        if (acct != null) {
            String personName = acct.getDisplayName();
            String email = acct.getEmail();


            TextView textname = root.findViewById(R.id.namee);
            textname.setText(personName);
            TextView textmail = root.findViewById(R.id.mail);
            textmail.setText(email);
            CircleImageView civImageView = root.findViewById(R.id.profile_image);
            Picasso.get().load(acct.getPhotoUrl()).into(civImageView);
        }


        TextView recodenew = root.findViewById(R.id.recodenew);

        if (recodenew != null) {
            // ID 255 becomes "ff" in base 16, giving "CSFF".
            recodenew.setText(("CS" + Integer.toString(CurrentUser.ID, 16)).toUpperCase());
        }

        // When HasRef is set, the submit button is disabled, greyed with white text and given no
        // click listener.
        if (CurrentUser.HasRef) {
            Button submitRefButton = root.findViewById(R.id.SubmitRefCodeNew);
            root.findViewById(R.id.SubmitRefCodeNew).setEnabled(false);
            root.findViewById(R.id.SubmitRefCodeNew).setBackgroundColor(Color.parseColor("#535c68"));
            submitRefButton.setTextColor(Color.WHITE);

        } else {
            Button submitRefButton = root.findViewById(R.id.SubmitRefCodeNew);
            submitRefButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialogs.ShowEnterRefDialog(getActivity());
                }
            });


        }


        SetUpOnClickListeners(root);


        return root;
    }

    /**
     * The share button sends a plain-text intent containing the CS code and then logs a
     * SharedRefLink event.
     */
    private void SetUpOnClickListeners(View root) {
        final User CurrentUser = UserService.GetUser();
        root.findViewById(R.id.ShareRefCodeButtonNew).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Enter my code on CandyScratcher and get free Scratches. My Code is: CS" + Integer.toString(CurrentUser.ID, 16).toUpperCase() + " . Download Now for free and get real cash! https://play.google.com/store/apps/details?id=com.caldabex.candyscratcher");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

                Bundle bundle = new Bundle();
                // The event carries the ID in decimal, unlike the hexadecimal code in the share
                // text.
                bundle.putString("ID", Integer.toString(CurrentUser.ID));

                MainActivity.Analytics.logEvent("SharedRefLink", bundle);
            }
        });
    }
}
