/*
 * Handles Firebase Cloud Messaging token refreshes and incoming messages. A new token is compared
 * with the one saved in preferences. If it differs, it is saved, and when a manager id is also
 * stored, the saved topics are subscribed and the token is posted to the server through Retrofit.
 * A message with a notification block may store its title and body, sends an in-app broadcast
 * whose action depends on the SDK level, and is shown through NotificationUtils with an intent for
 * ActSplash.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActSplash;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    public static final String PUSH_NOTIFICATION = "pushNotification";
    /**
     * Replaced with a new instance each time a notification is shown, so nothing carries over
     * between messages.
     */
    private NotificationUtils notificationUtils;

    /**
     * Firebase calls this when it issues or refreshes the registration token.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e(TAG, s);
        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String token) {
        // sending token to server
        Log.e("here Firebase TOKEN", token);
        // The case-insensitive match against DEVICE_TOKEN stops a repeated identical token from
        // being resubscribed or reposted.
        if (!PreferenceConnector.readString(MyFirebaseMessagingService.this, "DEVICE_TOKEN", "").equalsIgnoreCase(token)) {
            PreferenceConnector.writeString(MyFirebaseMessagingService.this, "DEVICE_TOKEN", token);
            // With no stored manager id the token is only saved locally and no server call is
            // made.
            if (!PreferenceConnector.readString(MyFirebaseMessagingService.this, "KEY_MANAGER_ID", "").equals("")) {
                System.out.println("======APP_NOTIFICATION_TOPIC_TITLE_1=========" + PreferenceConnector.readString(MyFirebaseMessagingService.this, "APP_NOTIFICATION_TOPIC_TITLE_1", ""));
                System.out.println("======APP_NOTIFICATION_TOPIC_TITLE_2=========" + PreferenceConnector.readString(MyFirebaseMessagingService.this, "APP_NOTIFICATION_TOPIC_TITLE_2", ""));
                // Both topics are subscribed only when topic 1 is set; topic 2 is not checked on
                // its own.
                if (!PreferenceConnector.readString(MyFirebaseMessagingService.this, "APP_NOTIFICATION_TOPIC_TITLE_1", "").equals("")) {
                    FirebaseMessaging.getInstance().subscribeToTopic(PreferenceConnector.readString(MyFirebaseMessagingService.this, "APP_NOTIFICATION_TOPIC_TITLE_1", ""));
                    FirebaseMessaging.getInstance().subscribeToTopic(PreferenceConnector.readString(MyFirebaseMessagingService.this, "APP_NOTIFICATION_TOPIC_TITLE_2", ""));
                }
                // Sends the stored manager id, the Android device type constant and the new token.
                callUpdateUserToken(PreferenceConnector.readString(MyFirebaseMessagingService.this, "KEY_MANAGER_ID", ""), Constant.DEVICE_TYPE_ANDROID, token);
            }
            Log.e("here Firebase TOKEN", PreferenceConnector.readString(MyFirebaseMessagingService.this, "DEVICE_TOKEN", ""));
        }
    }

    /**
     * Update User Push Token to server
     **/
    private void callUpdateUserToken(String manager_id, String device_type, String token) {

        // When offline no request is made, yet the token is already stored, so a later onNewToken
        // with the same token will not resend it.
        if (CommonUtils.isConnectingToInternet(this)) {
            Call<JsonArrayResponse> call = ApiClient.getClient().doUpdateDeviceToken(manager_id, device_type, token);
            // Retrofit on Android delivers these callbacks on the main thread once the enqueued
            // call completes.
            Callback<JsonArrayResponse> callback = new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    Log.e("response ===== ", new Gson().toJson(response.body()));
                    CommonUtils.dismissLoader();
                    // Success is logged only for HTTP 200 whose RESULT equals the yes constant;
                    // any other response is ignored.
                    if (response.code() == 200) {
                        if (response.body().getRESULT().equals(Constant.RESPONSE_RESULT_YES)) {
                            Log.e("ActHome", "Device Token Updated Successfully.");
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                    // Network or parse failures are only logged; the call is not retried.
                    Log.e("ActHome", "Error : " + t.getMessage());
                }
            };
            call.enqueue(callback);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;
        // Stays empty when there is no data payload; becomes null when the payload lacks a
        // notification_type key.
        String notification_type = "";
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            System.out.println("Notification Payload " + remoteMessage.getData());
            Log.e("Firebase", "Data Payload " + remoteMessage.getData());
            notification_type = remoteMessage.getData().get("notification_type");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            System.out.println("Notification Payload ===" + remoteMessage.getNotification());
            Log.e("Firebase", "Notification Body " + remoteMessage.getNotification().getBody());
            Log.e("Firebase", "Notification Title " + remoteMessage.getNotification().getTitle());
            Log.e("Firebase", "Notification Payload " + remoteMessage.getData());
            Log.e("Firebase", "Notification Payload " + remoteMessage);
            Log.e("Firebase", "Notification Payload " + remoteMessage.getNotification().getSound());
            // Title and body are saved for later use only when isAppInBackgroundRunning reports
            // false.
            if (!NotificationUtils.isAppInBackgroundRunning(getApplicationContext())) {
                PreferenceConnector.writeString(getApplicationContext(), "APP_NOTIFICATION_TITLE", remoteMessage.getNotification().getTitle());
                PreferenceConnector.writeString(getApplicationContext(), "APP_NOTIFICATION_MESSAGE", remoteMessage.getNotification().getBody());
            }
            handleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getSound(), notification_type);
        }
    }

    private void handleNotification(String title, String message, String sound, String notificationType) {

        Calendar calendar = Calendar.getInstance();
        // Local time in the default locale, 24-hour clock, to the second.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());

        // The in-app broadcast is skipped when isAppInBackgroundRunning reports true; the system
        // notification below is shown in both cases.
        if (!NotificationUtils.isAppInBackgroundRunning(getApplicationContext())) {
            Intent broadCastIntent = new Intent();
            // Android 8.0 limits implicit broadcasts, so from O onward a different action is sent
            // through CommonUtils.sendImplicitBroadcast, while older versions use sendBroadcast
            // with APP_NOTIFICATION_COMES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                broadCastIntent.setAction(Constant.APP_NOTIFICATION_RECEIVE);
                CommonUtils.sendImplicitBroadcast(this, broadCastIntent);
            } else {
                broadCastIntent.setAction(Constant.APP_NOTIFICATION_COMES);
                sendBroadcast(broadCastIntent);
            }
        }
        // The intent handed to NotificationUtils carries the body and the notification type, which
        // may be empty or null, as extras.
        Intent intent = new Intent(getApplicationContext(), ActSplash.class);
        intent.putExtra("message", message);
        intent.putExtra("notification_type", notificationType);
        showNotificationMessage(getApplicationContext(), title, message, sound, timeStamp, intent);
    }

    /**
     * Handle Data Messages
     */
    private void handleDataMessage(RemoteMessage message) {
        try {
            Calendar calendar = Calendar.getInstance();
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
            String title = message.getData().get("title");
            String messgae = message.getData().get("message");
            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + messgae);
            Log.e(TAG, "timestamp: " + timeStamp);
            if (title == null) {
                title = MyAndroidApp.getInstance().getResources().getString(R.string.app_name);
                Log.e(TAG, "title: " + title);
            }
            if (!NotificationUtils.isAppInBackgroundRunning(getApplicationContext())) {
                Intent broadCastIntent = new Intent();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    broadCastIntent.setAction(Constant.APP_NOTIFICATION_RECEIVE);
                    CommonUtils.sendImplicitBroadcast(this, broadCastIntent);
                } else {
                    broadCastIntent.setAction(Constant.APP_NOTIFICATION_COMES);
                    sendBroadcast(broadCastIntent);
                }
            }
            Intent intent = new Intent(getApplicationContext(), ActSplash.class);
            intent.putExtra("message", messgae);
            showNotificationMessage(getApplicationContext(), title, messgae, Constant.NOTIFICATION_SOUND_DEFAULT, timeStamp, intent);
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String sound, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // clears that task first so ActSplash opens as its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, sound, timeStamp, intent);
        Log.e("timeStamp:", timeStamp);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String sound, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, sound, timeStamp, intent, imageUrl);
        Log.e("timeStamp:", timeStamp);
    }

}
