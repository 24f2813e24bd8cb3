/*
 * Shows a full-screen splash layout, saves Italian as the language code, then after a two-second
 * delay opens the home screen when the stored login flag is set (passing on any notification_type
 * extra) or the login/signup screen otherwise. The delayed runnable is posted on mHandler in
 * onCreate, and onDestroy clears that same handler.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

public class ActSplash extends AppCompatActivity {

    private static final int SPLASH_TIME_OUT = 2000;
    private Context mContext;
    /**
     * Created on the main thread here, so it posts to the main looper and the runnable runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler();

    private String notificationType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_splash);

        mContext = this;

        // Written on every launch, so it replaces any language code saved earlier.
        PreferenceConnector.writeString(mContext, "LANG_CODE", Constant.LANG_CODE_ITALIAN);

        if (getIntent().getExtras() != null) {
            // getStringExtra returns null when the extras lack this key; the value is forwarded to
            // ActHome as is.
            notificationType = getIntent().getStringExtra("notification_type");
        }

        // Fires once after SPLASH_TIME_OUT ms (2 s). Both branches call finish() so that Back does
        // not return to the splash. Leaving the splash earlier (Back) cancels it in onDestroy.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Defaults to false, so a user with no stored login flag goes to login/signup.
                if (PreferenceConnector.readBoolean(mContext, "KEY_IS_LOGIN", false)) {
                    Intent intent = new Intent(mContext, ActHome.class);
                    intent.putExtra("notification_type", notificationType);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(mContext, ActLoginSignup.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);

        // Warn when the app points at the demo API endpoint
        String url = "http://food-manager.example/FoodManagerAdmin/index.php/ApiManagerV1/".trim();
        if(url.endsWith("ApiManagerV1_demo/")){
            AppDialogHelper.showUrlDialog(mContext);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
