/*
 * Receives Firebase Cloud Messaging pushes and rebroadcasts each message's URL-decoded "url" data
 * entry as an ACTION_TtMOD intent; each new registration token is saved in the app's private
 * preferences under "token".
 */
package com.gallevo.t829.casemod.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gallevo.t829.casemod.R;

import java.net.URLDecoder;

public class TtFcmService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            String url = remoteMessage.getData().get("url");
            Intent intent = new Intent("ACTION_TtMOD");
            // An absent url entry or a malformed percent escape throws into the catch, which only
            // logs, so nothing is broadcast; a "+" decodes to a space.
            intent.putExtra("url", URLDecoder.decode(url, "utf-8"));
            sendBroadcast(intent);
        } catch (Exception err) {
            Log.d("ccc", err.toString());
        }


    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.d("ccc token", s);
        // The preferences file is named after the app_name string resource.
        getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
                .edit()
                .putString("token", s)
                .apply();
    }
}
