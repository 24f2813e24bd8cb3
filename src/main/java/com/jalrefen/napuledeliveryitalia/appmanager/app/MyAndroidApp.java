/*
 * Sets up the Android application object that the rest of the app reaches through a static
 * singleton. On start it stores itself as that singleton, forces the app's locale to English, and
 * registers three sound-and-vibration notification channels: new order, order reminder and
 * booking. onConfigurationChanged reapplies the saved locale, so later system configuration
 * changes do not switch the language back. It also lazily loads and caches bundled font assets,
 * and hands a connectivity listener to ConnectivityReceiver through a static field.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.ConnectivityReceiver;

import java.util.Locale;

public class MyAndroidApp extends Application {

    /**
     * Set in onCreate and never cleared, so it is null only until the Application object has been
     * created.
     */
    public static MyAndroidApp singleton;
    /**
     * Caches filled lazily by the font getters below; each stays null until its getter is first
     * called.
     */
    private Typeface boldFont, italicFont, lightFont, mediumFont, regularFont, thinFont, robotoRegular, helveticaRegular;

    /**
     * Returns whatever onCreate stored; a caller that runs before onCreate gets null.
     */
    public static synchronized MyAndroidApp getInstance() {
        return singleton;
    }

    /**
     * Kept so onConfigurationChanged can reapply it; the null check there relies on it staying
     * null until onCreate runs.
     */
    private Locale locale = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so anything later in startup that calls getInstance already sees this
        // object.
        singleton = this;

        Configuration config = getBaseContext().getResources().getConfiguration();
        // Forces English whatever the device language: the JVM default Locale used for formatting
        // and the resources' configuration both become "en", so resource lookups resolve English
        // strings.
        locale = new Locale("en");
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // These run on every start; on Android 8.0+ re-creating an existing channel id keeps the
        // sound and vibration settings the channel already has, so changes to those settings here
        // only reach channels not yet created.
        createNotificationChannelForNewOrder(this);
        createNotificationChannelForNewOrderReminder(this);
        createNotificationChannelForNewBooking(this);
    }

    /**
     * Each font getter decodes its asset on the first call and returns the same cached Typeface
     * afterwards, so callers never decode it twice.
     */
    public Typeface getBoldFont() {
        if (boldFont == null) {
            boldFont = Typeface.createFromAsset(getAssets(), "fonts/Helvetica-Bold.ttf");

        }
        return boldFont;
    }

    public Typeface getItalicFont() {
        if (italicFont == null) {
            italicFont = Typeface.createFromAsset(getAssets(), "fonts/Helvetica-Oblique.ttf");
        }
        return italicFont;
    }

    public Typeface getLightFont() {
        if (lightFont == null) {
            lightFont = Typeface.createFromAsset(getAssets(), "fonts/helvetica-light.ttf");
        }
        return lightFont;
    }

    public Typeface getMediumFont() {
        if (mediumFont == null) {
            mediumFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Medium.ttf");
        }
        return mediumFont;
    }

    public Typeface getRegularFont() {
        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(getAssets(), "fonts/Helvetica.ttf");
        }
        return regularFont;
    }

    public Typeface getThinFont() {
        if (thinFont == null) {
            thinFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Thin.ttf");
        }
        return thinFont;
    }

    public Typeface getRobotoRegularFont() {
        if (robotoRegular == null)
            robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        return robotoRegular;
    }

    /**
     * Writes a static field of ConnectivityReceiver, so only one listener is held at a time; each
     * call replaces the previous one.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The incoming configuration carries the device locale after changes such as rotation or a
        // language switch; overwriting it with the saved locale keeps the app in English.
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    public void createNotificationChannelForNewOrder(Context context) {
        Uri soundNewOrderId = Uri.parse("android.resource://" + com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant.PACKAGE_NAME + "/" + R.raw.soundnotify);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String descrptionId = context.getString(R.string.new_order_channel_id);
            String nameId = context.getString(R.string.new_order_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(descrptionId, nameId, NotificationManager.IMPORTANCE_HIGH);
            // USAGE_NOTIFICATION plays the sound on the notification volume stream.
            notificationChannel.setSound(soundNewOrderId, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Same settings as the new-order channel but with its own id, name and the doorbell sound; the
     * distinct id is what makes it a separate channel the user can adjust on its own.
     */
    public void createNotificationChannelForNewOrderReminder(Context context) {
        Uri soundNewOrderId = Uri.parse("android.resource://" + com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant.PACKAGE_NAME + "/" + R.raw.doorbell);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String descriptionId = context.getString(R.string.new_order_reminder_channel_id);
            String nameId = context.getString(R.string.new_order_reminder_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(descriptionId, nameId, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(soundNewOrderId, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Booking channel, identical in settings except for its id, name and sound.
     */
    public void createNotificationChannelForNewBooking(Context context) {
        Uri soundNewOrderId = Uri.parse("android.resource://" + com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant.PACKAGE_NAME + "/" + R.raw.soundbookingnotify);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String descriptionId = context.getString(R.string.new_booking_channel_id);
            String nameId = context.getString(R.string.new_booking_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel(descriptionId, nameId, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(soundNewOrderId, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
