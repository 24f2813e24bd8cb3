/*
 * Shows a sign-in form that checks the email, password and chosen user type, then sends one of two
 * asynchronous login requests: the manager one when the admin radio option is checked, the rider
 * one otherwise. The radio listener writes the userType field, which both request methods send and
 * then store in preferences on success. On a successful reply the returned profile and the typed
 * credentials are written to preferences, push topics and the device token are registered when a
 * token is stored, and the home screen replaces the host activity. On later visits the form is
 * pre-filled from the credentials saved by the last successful login.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActLoginSignup;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.RiderModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.UserModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragLogin extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View rootView;
    /**
     * Set the first time the activity is created, so views are bound and listeners attached only
     * once, even when the kept rootView is shown again.
     */
    private boolean mAlreadyLoaded;
    private String langCode;
    private TextView txtLogin, txtForgotPassword;
    private EditText edtEmail, edtPassword;
    private Button btnLogin;
    /**
     * Stays empty until a radio option is checked; onLoginBtnClick sends no request while it is
     * empty.
     */
    private String userType = "";
    private RadioGroup rdoGrpUserType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept in rootView and returned again on later calls, so the fields
        // keep their contents when the fragment is re-shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_login, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mAlreadyLoaded) {
            // mContext is the host activity; the success callbacks cast it to ActLoginSignup, so
            // this fragment must be hosted by that activity.
            mContext = getActivity();
            mAlreadyLoaded = true;
            // Falls back to Italian when no language is stored; the value is sent with both login
            // requests.
            langCode = PreferenceConnector.readString(mContext, "LANG_CODE", Constant.LANG_CODE_ITALIAN);
            initViews();
        }
    }

    private void initViews() {
        txtLogin = rootView.findViewById(R.id.txtLogin);
        edtEmail = rootView.findViewById(R.id.edtEmail);
        edtPassword = rootView.findViewById(R.id.edtPassword);
        txtForgotPassword = rootView.findViewById(R.id.txtForgotPassword);
        btnLogin = rootView.findViewById(R.id.btnLogin);
        rdoGrpUserType = rootView.findViewById(R.id.rdoGrpUserType);

        btnLogin.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
        rdoGrpUserType.setOnCheckedChangeListener(onCheckedChangeListener);

        // Pre-fills the fields with the values written after the last successful login, or leaves
        // them empty when none are stored.
        edtEmail.setText(PreferenceConnector.readString(mContext, "KEY_SAVED_EMAIL_ID", ""));
        edtPassword.setText(PreferenceConnector.readString(mContext, "KEY_SAVED_PASSWORD", ""));

        setFonts();
    }

    private void setFonts() {
        txtLogin.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        edtEmail.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        edtPassword.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        txtForgotPassword.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        btnLogin.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
    }

    @Override
    public void onClick(View view) {
        // Only the login button's id leads to an action here.
        if (view.getId() == R.id.btnLogin) {
            onLoginBtnClick();
        }
    }

    // Submit Button Click
    private void onLoginBtnClick() {
        // Checks run in order and only the first failure is shown: empty email, malformed email,
        // empty password, then no user type. Email and password are tested trimmed but sent as
        // typed.
        String email = edtEmail.getText().toString();
        String pass = edtPassword.getText().toString();

        if (email.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_email_error), mContext, 2);
        } else if (!CommonUtils.isEmailValid(email.trim())) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.valid_email_error), mContext, 2);
        } else if (pass.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_password_error), mContext, 2);
        } else if (userType.trim().isEmpty()) {
            CommonUtils.showSnackbarWithoutView(getString(R.string.require_user_type_error), mContext, 2);
        } else {
            if (CommonUtils.isConnectingToInternet(mContext)) {
                // Empty when no token is stored; it is sent as-is in either case.
                String strFCMToken = PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "");
                Log.e("FragLogin", "strFCMToken :: " + strFCMToken);
                // A case-insensitive match with the admin constant picks the manager endpoint; any
                // other non-empty type goes to the rider endpoint.
                if (userType.equalsIgnoreCase(Constant.USER_TYPE_ADMIN)) {
                    callLoginApi(email, pass, Constant.DEVICE_TYPE_ANDROID, strFCMToken);
                } else {
                    callRiderLoginApi(email, pass, Constant.DEVICE_TYPE_ANDROID, strFCMToken);
                }
            } else {
                CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, ContextCompat.getColor(mContext, R.color.colorRed));
            }
        }
    }

    // Radio Button click
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Any checked id other than rdoAdmin is treated as rider.
            if (i == R.id.rdoAdmin) {
                userType = Constant.USER_TYPE_ADMIN;
            } else {
                userType = Constant.USER_TYPE_RIDER;
            }
        }
    };

    // ADMIN LOGIN API
    /*
     * emailId   : String Email Address of the store.
     * pass      : String Password of the store.
     * user_type : String Type of user. i.e "Manager".
     * device_type : String Type of device. i.e "Android"
     * device_id : String Device token of Device
     * lang      : store user's language. (e.g "en","it")
     * */
    private void callLoginApi(final String emailId, final String pass, String deviceType, String strDeviceToken) {
        // The loader is dismissed as the first step of both onResponse and onFailure.
        CommonUtils.showLoader(mContext);
        // userType is read when the request is built, so the type sent is the one checked at the
        // moment of the tap.
        Call<JsonArrayResponse<UserModel>> call = ApiClient.getClient().loginApi(emailId, pass, userType, deviceType, strDeviceToken, langCode);
        call.enqueue(new Callback<JsonArrayResponse<UserModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<UserModel>> call, Response<JsonArrayResponse<UserModel>> response) {

                CommonUtils.dismissLoader();

                Log.e("response ===== ", new Gson().toJson(response.body()));

                // Only an HTTP 200 with a non-null body is acted on; any other code, or a null
                // body, only dismisses the loader and shows no message.
                if (response.code() == 200) {

                    if (response.body() != null) {

                        // RESULT is compared case-insensitively with the success constant; any
                        // other value passes the server message to MessageStatusCode for display.
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                            Log.e("response ===== ", new Gson().toJson(response.body().getData()));
                            PreferenceConnector.writeBoolean(mContext, "KEY_IS_LOGIN", true);
                            // Topic title 1 is read before setUserDetail and the writes below, so
                            // this flag reflects what was stored before this login.
                            Boolean isPubNubAlreadySubscribed = true;

                            if (PreferenceConnector.readString(mContext, "APP_NOTIFICATION_TOPIC_TITLE_1", "").equals("")) {
                                isPubNubAlreadySubscribed = false;
                            }

                            // Only the first element of the returned data list is saved as the
                            // user.
                            CommonUtils.setUserDetail(mContext, response.body().getData().get(0));
                            PreferenceConnector.writeString(mContext, "KEY_SAVED_EMAIL_ID", emailId);
                            PreferenceConnector.writeString(mContext, "KEY_SAVED_PASSWORD", pass);
                            PreferenceConnector.writeString(mContext, "KEY_USER_TYPE", userType);
                            // The parent manager id comes from the response envelope, not from the
                            // user element.
                            PreferenceConnector.writeString(mContext, "KEY_PARENT_STORE_ID", response.body().getParentManagerId());

                            String strFCMToken = PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "");
                            String strTopicBooking = response.body().getData().get(0).getTopicBookingNotification();

                            // All topic subscriptions and the token update are skipped when no
                            // device token is stored.
                            if (!strFCMToken.equals("")) {
                                String strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
                                // With a stored manager id, both topics are subscribed and the
                                // token is sent through the host activity. If topic 1 was empty
                                // before login, the block below subscribes them again, so both
                                // blocks can run in one login.
                                if(!strManagerId.equals("")){
                                    FirebaseMessaging.getInstance().subscribeToTopic(PreferenceConnector.readString(mContext,"APP_NOTIFICATION_TOPIC_TITLE_1",""));
                                    FirebaseMessaging.getInstance().subscribeToTopic(PreferenceConnector.readString(mContext,"APP_NOTIFICATION_TOPIC_TITLE_2",""));
                                    ((ActLoginSignup)mContext).callUpdateUserToken(PreferenceConnector.readString(mContext,"KEY_MANAGER_ID",""),Constant.DEVICE_TYPE_ANDROID, strFCMToken);
                                }

                                if(!isPubNubAlreadySubscribed) {
                                    FirebaseMessaging.getInstance().subscribeToTopic(PreferenceConnector.readString(mContext,"APP_NOTIFICATION_TOPIC_TITLE_1",""));
                                    FirebaseMessaging.getInstance().subscribeToTopic(PreferenceConnector.readString(mContext,"APP_NOTIFICATION_TOPIC_TITLE_2",""));
                                }

                                // The booking topic field is a comma-separated list: "a,b"
                                // subscribes to "a" and then "b", and an empty string subscribes
                                // to nothing.
                                if (strTopicBooking.length() > 0) {
                                    String[] strTopicBookingArray = strTopicBooking.split(",");
                                    for (String topic : strTopicBookingArray) {
                                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                    }
                                }
                            }

                            // Home is started before the host activity is finished, so the login
                            // screen does not remain behind it.
                            Intent i = new Intent(mContext, ActHome.class);
                            startActivity(i);
                            ((ActLoginSignup) mContext).finish();


                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<UserModel>> call, Throwable t) {
                CommonUtils.dismissLoader();
                // Any transport failure shows the generic error and leaves the form as typed.
                CommonUtils.showSnackbarWithoutView(getString(R.string.default_error), mContext, 1);
            }
        });
    }

    // RIDER LOGIN API
    /*
     * emailId   : String Email Address of the store.
     * pass      : String Password of the store.
     * user_type : String Type of user. i.e "Rider".
     * device_type : String Type of device. i.e "Android"
     * device_id : String Device token of Device
     * lang      : store user's language. (e.g "en","it")
     * */
    private void callRiderLoginApi(final String emailId, final String pass, String deviceType, String strDeviceToken) {
        CommonUtils.showLoader(mContext);
        // Same parameters as the manager login, but sent to the rider endpoint and read as
        // RiderModel.
        Call<JsonArrayResponse<RiderModel>> call = ApiClient.getClient().riderLoginApi(emailId, pass, userType, deviceType, strDeviceToken, langCode);

        call.enqueue(new Callback<JsonArrayResponse<RiderModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<RiderModel>> call, Response<JsonArrayResponse<RiderModel>> response) {

                CommonUtils.dismissLoader();
                Log.e("response ===== ", new Gson().toJson(response.body()));

                if (response.code() == 200) {
                    if (response.body() != null) {

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                            Log.e("response ===== ", new Gson().toJson(response.body().getData()));
                            PreferenceConnector.writeBoolean(mContext, "KEY_IS_LOGIN", true);

                            // Only the first rider in the data list is saved. Unlike the manager
                            // path, no parent id is stored and no topics are subscribed.
                            CommonUtils.setRiderDetail(mContext, response.body().getData().get(0));
                            PreferenceConnector.writeString(mContext, "KEY_SAVED_EMAIL_ID", emailId);
                            PreferenceConnector.writeString(mContext, "KEY_SAVED_PASSWORD", pass);
                            PreferenceConnector.writeString(mContext, "KEY_USER_TYPE", userType);

                            String strFCMToken = PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "");
                            // The token update uses the id stored under KEY_MANAGER_ID, read after
                            // setRiderDetail has run.
                            if (!strFCMToken.equals("")) {
                                ((ActLoginSignup)mContext).callUpdateUserToken(PreferenceConnector.readString(mContext,"KEY_MANAGER_ID",""),Constant.DEVICE_TYPE_ANDROID, strFCMToken);
                            }

                            Intent i = new Intent(mContext, ActHome.class);
                            startActivity(i);
                            ((ActLoginSignup) mContext).finish();

                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonArrayResponse<RiderModel>> call, Throwable t) {
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(getString(R.string.default_error), mContext, 1);
            }
        });

    }

}
