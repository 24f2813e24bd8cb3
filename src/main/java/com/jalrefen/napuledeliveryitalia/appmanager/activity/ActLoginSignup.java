/*
 * Hosts the login flow: onCreate places FragLogin in login_container under its tag, and the public
 * callUpdateUserToken lets code holding this activity send the device token to the server.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragLogin;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentTAG;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActLoginSignup extends AppCompatActivity {

    private Context mContext;
    private LinearLayout layoutBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_signup);

        mContext = this;
        loadLoginFragment();
    }

    private void loadLoginFragment() {
        // Uses replace rather than add, so when the activity is created again a new login fragment
        // takes the place of any restored one instead of stacking a second.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, new FragLogin(), FragmentTAG.FRAG_LOGIN).commit();
    }


    public void callUpdateUserToken(String strUserId, String strDeviceType, String strDeviceToken) {
        // Does nothing when offline; the call runs in the background, its outcome is only logged,
        // and there is no retry.
        if (CommonUtils.isConnectingToInternet(mContext)) {

            ApiClient.getClient().doUpdateDeviceToken(strUserId, strDeviceType, strDeviceToken).enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    Log.e("response ===== ", new Gson().toJson(response.body()));

                    CommonUtils.dismissLoader();
                    // Only a 200 status whose result equals the yes constant is logged as success;
                    // other codes are passed over and failures are just logged.
                    if (response.code() == 200) {
                        if (response.body().getRESULT().equals(Constant.RESPONSE_RESULT_YES)) {
                            Log.e("ActHome", "Device Token Updated Successfully.");
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse> call, Throwable e) {

                    Log.e("ActHome", "Error : " + e.getMessage());
                }
            });
        }
    }
}
