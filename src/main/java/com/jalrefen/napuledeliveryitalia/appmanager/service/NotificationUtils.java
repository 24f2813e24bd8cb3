/*
 * Builds and posts this app's status-bar notifications, and offers static helpers to play the
 * order sound, cancel notifications and check foreground state. showNotificationMessage is the
 * entry point. It wraps the caller's Intent in a PendingIntent and picks a raw sound plus a
 * channel id and name from the sound name. It then hands everything to showBigNotification when an
 * image URL downloads to a bitmap, and to showSmallNotification otherwise. Both of those build the
 * notification, create its channel on Android O and later, and post it under a fresh id. The two
 * static AtomicInteger counters are shared by every instance, so ids and request codes keep rising
 * across calls for the life of the process.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationUtils {
    private static String TAG = NotificationUtils.class.getSimpleName();

    private Context mContext;

    /**
     * Returns 1, 2, 3 and so on, never reusing a value within a process. Each posted notification
     * therefore stays separate instead of replacing an earlier one, and cancelNotification needs
     * one of these values to remove it.
     */
    public static int getID() {
        return notificationIdCounter.incrementAndGet();
    }

    private static final AtomicInteger notificationIdCounter = new AtomicInteger( 0 );
    /**
     * Source of PendingIntent request codes, counted apart from the notification ids.
     */
    private static final AtomicInteger requestCodeCounter = new AtomicInteger( 0 );
    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Text-only variant: it passes a null image URL, which always leads to the small layout.
     */
    public void showNotificationMessage(final String title, final String message, String soundname, String timeStamp, Intent intent) {
         showNotificationMessage(title, message, soundname, timeStamp, intent, null);
    }

    public void showNotificationMessage(final String title, final String message, String soundname, String timeStamp,final Intent intent, final String imageUrl) {
        // A null or empty message posts nothing.
        if (TextUtils.isEmpty(message))
            return;

        // Tapping the notification starts the target activity in a fresh task, clearing any
        // activities already stacked in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Each call takes its own request code, so FLAG_CANCEL_CURRENT never cancels the
        // PendingIntent of a notification already shown.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, requestCodeCounter.incrementAndGet(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The channel given here is replaced by setChannelId in the show methods, so the posted
        // channel is the one picked below.
        NotificationCompat.Builder mBuilder= new NotificationCompat.Builder(mContext,"channel-01");
        Log.e(TAG, "sound === "+soundname );
        // Sounds are addressed by their raw resource ids
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName()+ "/" + R.raw.soundnotify);
        // Default is the new-order channel with soundnotify. Sound names are compared
        // case-insensitively, and a null or unmatched name keeps this default.
        String id = mContext.getString(R.string.new_order_channel_id);
        String name = mContext.getString(R.string.new_order_channel_name);
        if (soundname != null && soundname.equalsIgnoreCase(Constant.NOTIFICATION_SOUND_DOORBELL)){


             alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + R.raw.doorbell);
             id = mContext.getString(R.string.new_order_reminder_channel_id);
             name = mContext.getString(R.string.new_order_reminder_channel_name);

        }else if (soundname != null && soundname.equalsIgnoreCase(Constant.NOTIFICATION_SOUND_BOOKING)){


            alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + R.raw.soundbookingnotify);
            id = mContext.getString(R.string.new_booking_channel_id);
             name = mContext.getString(R.string.new_booking_channel_name);

        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Only strings longer than 4 characters that match the web URL pattern are fetched;
            // any other value gets the text-only layout.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                // The download runs on the calling thread and can block for up to the connect and
                // read timeouts of getBitmapFromURL. A null bitmap falls back to the small layout.
                Bitmap bitmap = getBitmapFromURL(imageUrl);
                if (bitmap != null) {
                    showBigNotification(bitmap, mBuilder,id,name, R.mipmap.ic_launcher, title, message, timeStamp, resultPendingIntent, alarmSound);
                } else {
                    showSmallNotification(mBuilder,id,name, R.mipmap.ic_launcher, title, message, timeStamp, resultPendingIntent, alarmSound);
                }
            } else {
                showSmallNotification(mBuilder,id,name, R.mipmap.ic_launcher, title, message, timeStamp, resultPendingIntent, alarmSound);
            }
        } else {
            showSmallNotification(mBuilder,id,name, R.mipmap.ic_launcher, title, message, timeStamp, resultPendingIntent, alarmSound);
        }
    }

    /**
     * On API 21 and later the status-bar icon ic_stat_push is chosen. Because this call comes
     * after setSmallIcon(icon) in the builders, it replaces the passed icon, which then only feeds
     * the large icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_stat_push : R.mipmap.ic_launcher;
    }

    /**
     * Builder setters keep their last value. The later setWhen replaces setWhen(1), and the
     * BigTextStyle replaces the inbox style, so the expanded view shows the full message text.
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, String id, String name,int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);
        Log.e(TAG, "alarmSound === "+alarmSound.getPath() );
        // The time shown comes from getTimeMilliSec, so a timestamp that does not parse shows as
        // time 0.
        Notification notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(1)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(inboxStyle)
                .setWhen(getTimeMilliSec(timeStamp))
                .setSmallIcon(getNotificationIcon())
                .setChannelId(id)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, sound, lights and vibration come from the channel, not from the
        // builder. Once a channel id exists the system keeps its first sound and importance, so
        // changing a sound needs a new channel id, while the name and description are updated on
        // every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Configure the notification channel.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(message);

            mChannel.enableLights(true);

            mChannel.enableVibration(true);
            mChannel.setSound(alarmSound, audioAttributes);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // Every call posts under a new id from getID.
        notificationManager.notify(getID() /*Notification ID*/, notification);


    }

    /**
     * Same flow as showSmallNotification, but the downloaded picture is the expanded view and its
     * summary is the message passed through CommonUtils.fromHtml; the collapsed text stays the raw
     * message. The channel setup is identical, so both layouts for a given sound share one
     * channel.
     */
    private void showBigNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, String id, String name, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);

        bigPictureStyle.setSummaryText(CommonUtils.fromHtml(message));
        bigPictureStyle.bigPicture(bitmap);
        Notification notification;
        notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(1)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(bigPictureStyle)
                .setWhen(getTimeMilliSec(timeStamp))
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                .setContentText(message)
                .setChannelId(id)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Configure the notification channel.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

            mChannel.setDescription(message);

            mChannel.enableLights(true);

            mChannel.enableVibration(true);

            mChannel.setSound(alarmSound, audioAttributes);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

        }

        notificationManager.notify(getID() /*Notification ID*/, notification);

    }

    /**
     * Opens the URL with a 10-second connect timeout and a 10-second read timeout and returns the
     * decoded bitmap. An IOException is printed and gives null, and decodeStream also gives null
     * when the bytes are not a decodable image. The finally block runs after the bitmap is
     * decoded, so disconnect never cuts the read short.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // closes the stream and frees the connection
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Playing notification sound
     */
    public void playNotificationSound() {
        // Plays soundnotify once through a Ringtone, outside any notification or channel. Any
        // exception is printed and swallowed, so a failure never reaches the caller.
        try {
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + R.raw.soundnotify);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false as soon as a process at foreground importance lists this package, and true
     * otherwise, including while the app is running but only visible or cached.
     */
    public static boolean isAppInBackgroundRunning(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(mContext.getPackageName())) {
                        //If your app is the process in foreground, then it's not in running in background
                        return false;
                    }
                }
            }
        }
        return true;
    }


    // Clears notification tray messages
    public static void clearNotifications(Context mContext) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, whichever method showed it.
        notificationManager.cancelAll();

    }

    /**
     * The id must be one returned by getID for the matching notification to be removed; an id with
     * no live notification changes nothing.
     */
    public static void cancelNotification(Context mContext, int notificationID) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch milliseconds. Text
     * without that shape, for example "12:30:00" with no date, raises ParseException and yields 0.
     * A new formatter is made per call, so no SimpleDateFormat state is shared between threads.
     */
    public static long getTimeMilliSec(String timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = format.parse(timeStamp);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
