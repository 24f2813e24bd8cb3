/*
 * Drives the app's Firebase messaging service directly, as Firebase would, and checks what reaches
 * the user. Each test builds the service with Robolectric and calls onMessageReceived or
 * onNewToken itself. A shadowed ActivityManager decides whether a push counts as background or
 * foreground. Background pushes are read back from the shadowed NotificationManager. Foreground
 * pushes are read back as the dialog shown over home. Token tests read the shared preferences and
 * the fake backend's manager record.
 */
package com.jalrefen.napuledeliveryitalia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActSplash;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Jobs 25 and 26: an incoming push and a new device token, handed to the service as Firebase does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /**
     * Builds a RemoteMessage from a raw Bundle. The title and body go under the "gcm.n." keys that
     * RemoteMessage reads as its notification part, and "gcm.n.e" is set to "1" beside them. The
     * sound key "gcm.n.sound2" may be given null, as in the third background push. The app's own
     * "notification_type" key travels as an ordinary data entry.
     */
    private static RemoteMessage push(String title, String body, String sound, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("gcm.n.sound2", sound);
        bundle.putString("notification_type", type);
        return new RemoteMessage(bundle);
    }

    /**
     * Makes the app's package the only running process, with pid 1, and gives it foreground or
     * cached importance. Code that asks the ActivityManager about running processes then sees the
     * state this test wants.
     */
    private static void appInForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, new String[]{app().getPackageName()});
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void pushInTheBackgroundPostsANotificationOnTheChannelOfItsSound() {
        appInForeground(false);
        // Each test builds a fresh service. The state the checks rely on lives in the system
        // services, the preferences and the backend, not in the service object.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("Nuova prenotazione", "Tavolo per 4 alle 20:30", "soundbookingnotify", "new_booking"));
        service.onMessageReceived(push("Promemoria", "Ordine 1003 in attesa", "Doorbell", "new_order"));
        service.onMessageReceived(push("Nuovo ordine", "Ordine 1026", null, "new_order"));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // One notification per push, in the order sent. The channel is picked from the push's
        // sound: the booking sound gives the booking channel, "Doorbell" gives the reminder
        // channel, and a missing sound falls back to the plain new-order channel.
        assertEquals(3, posted.size());
        Notification booking = posted.get(0);
        assertEquals("new_booking_channel", booking.getChannelId());
        assertEquals("Tavolo per 4 alle 20:30", shadowOf(booking).getContentText().toString());
        assertEquals("new_order_reminder_channel", posted.get(1).getChannelId());
        assertEquals("new_order_channel", posted.get(2).getChannelId());
        // The channel's sound URI ends in the raw resource id, for example ".../" +
        // R.raw.soundbookingnotify. This ties the channel to the packaged file rather than to a
        // name.
        assertTrue(nm.getNotificationChannel("new_booking_channel").getSound().toString().endsWith("/" + R.raw.soundbookingnotify));

        // Tapping the notification opens the splash screen and carries the push type along.
        // StartTest shows that splash uses this type to open the table reservations.
        Intent tap = shadowOf(booking.contentIntent).getSavedIntent();
        assertEquals(ActSplash.class.getName(), tap.getComponent().getClassName());
        assertEquals("new_booking", tap.getStringExtra("notification_type"));
        // The background path leaves no title behind in preferences.
        assertEquals("", PreferenceConnector.readString(app(), "APP_NOTIFICATION_TITLE", ""));
    }

    @Test
    public void pushInTheForegroundShowsTheDialogWhoseOkReloadsTheFirstTab() {
        ActHome home = loginManager();
        // The first tab must already show the old name. Otherwise the later name check could pass
        // on a first load rather than a reload.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("Giulia Russo"));
        // meanwhile the customer changes her name at the store
        backend.db().getAsJsonArray("customers").get(0).getAsJsonObject().addProperty("first_name", "Giuliana");

        appInForeground(true);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("Nuovo ordine", "Ordine 1013 da confermare", null, "new_order"));
        // The dialog is shown asynchronously, so the test waits for it instead of reading it at
        // once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Nuovo ordine", ((TextView) dialog.findViewById(R.id.dialogLblTitle)).getText().toString());
        assertEquals("Ordine 1013 da confermare", ((TextView) dialog.findViewById(R.id.dialogLblMessage)).getText().toString());

        dialog.findViewById(R.id.btnDialogOk).performClick();
        // Only a fresh request to the backend can show "Giuliana". Seeing it proves that OK
        // reloads the first tab instead of redrawing the list it already held.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("Giuliana Russo"));
    }

    @Test
    public void newTokenIsStoredAndSentOnceForALoggedInManager() {
        loginManager();
        JsonObject manager = backend.db().getAsJsonArray("managers").get(0).getAsJsonObject();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-3");
        assertEquals("token-3", PreferenceConnector.readString(app(), "DEVICE_TOKEN", ""));
        // A new token is written to preferences at once and then sent to the backend for the
        // logged-in manager, where it lands in the manager's record.
        waitFor(() -> manager.get("device_token").getAsString().equals("token-3"));

        // Changing the record by hand makes any second send visible, because a resend would
        // overwrite "elsewhere".
        manager.addProperty("device_token", "elsewhere");
        service.onNewToken("token-3");
        // The condition holds at once. It gives any send of the repeated token its turn before the
        // record is checked, so "elsewhere" staying proves the same token is not sent twice.
        waitFor(() -> true);
        assertEquals("elsewhere", manager.get("device_token").getAsString());
    }
}
