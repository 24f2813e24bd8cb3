package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DropDownListDataModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.RiderModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.UserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    /**
     * One loader for the whole app: showLoader replaces the one shown, dismissLoader is safe when none is.
     */
    private static Dialog mLoader;

    /**
     * Shows the message at the bottom of the activity's screen. type 1 is a success (green),
     * 2 a missing or wrong input (orange), anything else an error (red).
     */
    public static void showSnackbarWithoutView(String message, Context context, int type) {
        View view = ((Activity) context).findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        int color;
        if (type == 1) {
            color = R.color.colorGreen;
        } else if (type == 2) {
            color = R.color.colorOrange;
        } else {
            color = R.color.colorRed;
        }
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, color));
        snackbar.show();
    }

    public static void showLoader(Context context) {
        dismissLoader();
        mLoader = new Dialog(context);
        mLoader.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoader.setContentView(new ProgressBar(context));
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.setCancelable(false);
        mLoader.show();
    }

    public static void dismissLoader() {
        if (mLoader != null) {
            if (mLoader.isShowing()) {
                try {
                    mLoader.dismiss();
                } catch (IllegalArgumentException e) {
                    // the activity that showed it is gone already
                }
            }
            mLoader = null;
        }
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * "Manager" or "Rider", as the login screen stored it.
     */
    public static String getUserType(Context context) {
        return PreferenceConnector.readString(context, "KEY_USER_TYPE", "");
    }

    public static String getParentStoreId(Context context) {
        return PreferenceConnector.readString(context, "KEY_PARENT_STORE_ID", "");
    }

    /**
     * Keeps the logged-in manager's details that the other screens, the notifications and the
     * receipt printer read.
     */
    public static void setUserDetail(Context context, UserModel userModel) {
        PreferenceConnector.writeString(context, "KEY_MANAGER_ID", userModel.getManagerId());
        PreferenceConnector.writeString(context, "KEY_STORE_NAME", userModel.getStoreName());
        PreferenceConnector.writeString(context, "KEY_USER_PHONE", userModel.getPhone());
        PreferenceConnector.writeString(context, "APP_NOTIFICATION_TOPIC_TITLE_1", userModel.getTopicNotification1());
        PreferenceConnector.writeString(context, "APP_NOTIFICATION_TOPIC_TITLE_2", userModel.getTopicNotification2());
        PreferenceConnector.writeString(context, "KEY_BOOKING_NOTIFICATION_TOPIC", userModel.getTopicBookingNotification());
        PreferenceConnector.writeString(context, "KEY_IS_BLUETOOTH_PRINTER_ENABLED", userModel.getIsBluetoothPrinterEnabled());
    }

    /**
     * A rider works for a manager's store: the rider screens send both ids.
     */
    public static void setRiderDetail(Context context, RiderModel riderModel) {
        PreferenceConnector.writeString(context, "KEY_RIDER_ID", riderModel.getRiderId());
        PreferenceConnector.writeString(context, "KEY_MANAGER_ID", riderModel.getManagerId());
    }

    /**
     * Reads value with the first pattern and writes it with the second; a value that does not
     * match is returned as it is.
     */
    public static String getFormattedDate(String value, String inputPattern, String outputPattern) {
        return formatDate(value, inputPattern, outputPattern, Locale.ENGLISH);
    }

    /**
     * As getFormattedDate, with Italian month and day names.
     */
    public static String getFormattedDateItalic(String value, String inputPattern, String outputPattern) {
        return formatDate(value, inputPattern, outputPattern, Locale.ITALIAN);
    }

    private static String formatDate(String value, String inputPattern, String outputPattern, Locale locale) {
        try {
            return new SimpleDateFormat(outputPattern, locale).format(new SimpleDateFormat(inputPattern, locale).parse(value));
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }

    /**
     * Underlines the text to show that a tap acts on it (call, map, e-mail); the characters stay as given.
     */
    public static void setSpannableText(Context context, TextView textView, String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }

    public static void openEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        context.startActivity(Intent.createChooser(intent, email));
    }

    public static void openWhatsApp(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + phone.replaceAll("[^0-9]", "")));
        context.startActivity(intent);
    }

    public static void clearLastSelection(ArrayList<DropDownListDataModel> list) {
        for (DropDownListDataModel model : list) {
            model.setSelected(false);
        }
    }

    public static void loadRoundCornerImageWithGlide(ImageView imageView, String url, Context context) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(dpToPx(8, context))))
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(imageView);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String removeCommaAtTheEndOfString(String str) {
        if (str != null && str.endsWith(",")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Since API 26 an implicit broadcast no longer reaches receivers declared in the manifest, so
     * each receiver of this app that matches the intent gets its own explicit copy.
     */
    public static void sendImplicitBroadcast(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
