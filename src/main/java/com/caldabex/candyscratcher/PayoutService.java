/*
 * Sends a PayPal payout for a given amount, using the PayPal email stored in shared preferences
 * and the shared User's ID and API key, through MainActivity's shared queue. On success it shows
 * the server's message, subtracts the amount from the local diamond count and redraws the toolbar;
 * on a failure response it shows the server's message only. The activity passed in must be a
 * MainActivity, because the success path casts it.
 */
package com.caldabex.candyscratcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldabex.candyscratcher.ui.Const;
import com.caldabex.candyscratcher.ui.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayoutService
{
    public static void PayoutPayPal(FragmentActivity currentActivity, int Amount)
    {
        SharedPreferences sharedPreferences = currentActivity.getSharedPreferences(Const.PREFERENCES, Context.MODE_PRIVATE);
        String EMail = sharedPreferences.getString(Const.PAYPALMAIL, "");
        User currentUser = UserService.GetUser();

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("ID", currentUser.ID);
        jsonParams.put("API_Key", currentUser.API_Key);
        jsonParams.put("Amount", Amount);
        jsonParams.put("EMail", EMail);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Const.BACKENDBASEURL + "Payout/PayPal", new JSONObject(jsonParams), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    if(response.getBoolean("success"))
                    {
                        Toast.makeText(currentActivity, response.getString("additonalText"), Toast.LENGTH_SHORT).show();
                        MainActivity activity = (MainActivity)currentActivity;
                        // The local balance is reduced without refetching: 500 diamonds and an
                        // amount of 200 leave 300 shown in the toolbar.
                        currentUser.Diamonds -= Amount;
                        activity.RefreshToolBar();
                    }
                    else
                    {
                        Toast.makeText(currentActivity, response.getString("additonalText"), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(currentActivity, "Your payout could not be confirmed.", Toast.LENGTH_SHORT).show();
            }
        });
        // Zero retries, so Volley sends the payout POST once; a timeout after 30 seconds shows the
        // could-not-be-confirmed toast.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        MainActivity.queue.add(jsObjRequest);

    }
}
