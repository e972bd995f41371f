/*
 * Checks a Firebase messaging service under Robolectric. A data message carrying a url entry must
 * be broadcast exactly once, a message without one must broadcast nothing, and a new token must be
 * saved to shared preferences. Each test reads what the shadow application recorded, its
 * broadcasts or its preferences, rather than anything inside the service.
 */
package com.gallevo.t829.casemod.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TtFcmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TtFcmService service = Robolectric.setupService(TtFcmService.class);

    @Test
    public void messageBroadcastsDecodedUrl() {
        // The url value is percent-encoded. The assertions below expect the broadcast extra to
        // carry it decoded, with %2F back to slashes and %20 to a space.
        service.onMessageReceived(new RemoteMessage.Builder("peer")
                .addData("url", "https%3A%2F%2Fexample.org%2Fa%20b").build());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("ACTION_TtMOD", sent.get(0).getAction());
        assertEquals("https://example.org/a b", sent.get(0).getStringExtra("url"));
    }

    @Test
    public void messageWithoutUrlSendsNothing() {
        service.onMessageReceived(new RemoteMessage.Builder("peer").addData("other", "x").build());

        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void newTokenIsStoredUnderAppName() {
        service.onNewToken("tok");

        // The preferences file is named by the app_name string resource, and the token is stored
        // under the key token.
        assertEquals("tok", app.getSharedPreferences(app.getString(com.gallevo.t829.casemod.R.string.app_name),
                Context.MODE_PRIVATE).getString("token", null));
    }
}
