/*
 * Receives Firebase token refreshes, logs the new token and, when it differs from the saved one,
 * stores it and broadcasts it inside the app.
 */
package net.dalnevio.message;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.dalnevio.Util.AppUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Fetches the current token from the instance-id service at refresh time and passes it on
        // for comparison.
        String token = FirebaseInstanceId.getInstance().getToken();
        AppUtil.PrintLogInfo("Refreshed token: " + token);
        storeToken(token);
    }

    private void storeToken(String token) {
        String my_token = AppUtil.GetSharedPreferences(this, "my_token");
        // An empty saved my_token or a changed token triggers the update; the token is written
        // under new_token, leaving my_token as it was, and the broadcast carries it to any
        // registered receiver.
        if ("".equals(my_token) || !token.equals(my_token))
        {
            AppUtil.SetSharedPreferences(MyFirebaseInstanceIDService.this, "new_token", token);
            Intent intent = new Intent("net.dalnevio.token_refresh");
            intent.putExtra("token", token);
            sendBroadcast(intent);
        }
    }
}
