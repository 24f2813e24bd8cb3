/*
 * Serves as the main screen after login. It hosts one content fragment at a time in
 * container_body, chosen from a locked navigation drawer through displayView, and setUpToolBar
 * changes the toolbar to suit that fragment. The same drawer entries lead to different screens by
 * user type: admins get the order tabs and the product catalogue, while other users get the rider
 * order tabs and a logout entry in the catalogue's slot. On each resume it checks a stored
 * timestamp to decide whether to resend the push token, registers a receiver that turns stored
 * notification text into a dialog, and replaces its connectivity receiver. Screens plug in through
 * the refresh and print listeners, which the dialog OK button and the toolbar print icon call.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingHourList;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragBookingListTab;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragDailyMenuOrderDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragDailyMenuOrders;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragMessages;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragOrderlistTab;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragProductList;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragPushNotification;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragWorkingHourList;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.rider.FragRiderOrderDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.rider.FragRiderOrderlistTab;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.ConnectivityReceiver;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentRefreshListener;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.NoInternetDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.PrintEventClickListener;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.TwoButtonAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CategoryModel;
import com.jalrefen.napuledeliveryitalia.appmanager.navdrawer.FragmentDrawer;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for network changes, drawer item taps and toolbar clicks, so all three
 * route back into the methods below.
 */
public class ActHome extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        FragmentDrawer.FragmentDrawerListener, View.OnClickListener {
    private String TAG = ActHome.class.getSimpleName();
    private DrawerLayout mDrawerLayout;
    private FragmentDrawer drawerFragment;
    private Toolbar toolbar;
    private LinearLayout layoutBack, layoutHamburger;
    private ImageView imgIconBack, icPrint;
    /**
     * Set from outside through setFragmentRefreshListener; when present, the notification dialog's
     * OK button calls its onRefresh.
     */
    private FragmentRefreshListener fragmentRefreshListener;
    private ConnectivityReceiver mConnectivityReceiver;
    private Context mContext;
    /**
     * Read once in onCreate and sent with the category request, so a manager id stored later is
     * not picked up until the activity is created again.
     */
    private String managerId;
    /**
     * Receives toolbar print-icon clicks; setUpToolBar shows that icon only for the order detail
     * screen.
     */
    private PrintEventClickListener printEventClickListener;
    private TextView lblHeaderTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        mContext = this;
        managerId = PreferenceConnector.readString(ActHome.this, "KEY_MANAGER_ID", "");

        // The toolbar views must exist before the drawer is set up with the toolbar and before
        // setFonts styles the title, so these three calls must stay in this order.
        initToolbar();
        setUpNavigationDrawer();
        setFonts();

        // Shows the default order list first; position 0 is passed, but displayView switches only
        // on the string id.
        displayView(0, R.string.nav_menu_1);

        Log.e(ActHome.class.getSimpleName(), "TOKEN === " + PreferenceConnector.readString(mContext, "DEVICE_TOKEN", ""));

        // A launch from a new_booking push opens the table booking list instead, replacing the
        // default screen and moving the drawer highlight to item 4 to match.
        if (getIntent().getExtras() != null) {
            String strNotificationType = getIntent().getStringExtra("notification_type");

            if (strNotificationType != null && strNotificationType.equalsIgnoreCase("new_booking")) {
                displayView(4, R.string.table_reservation);
                drawerFragment.setSelection(4);
            }
        }

    }

    /**
     * Caches the toolbar's views and routes their clicks to onClick; it must run before
     * setUpToolBar or setFonts, which use these fields.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        layoutBack = (LinearLayout) toolbar.findViewById(R.id.layoutBack);
        layoutHamburger = (LinearLayout) toolbar.findViewById(R.id.layoutHamburger);
        imgIconBack = (ImageView) toolbar.findViewById(R.id.img_icon_back);
        lblHeaderTitle = (TextView) toolbar.findViewById(R.id.lblHeaderTitle);
        icPrint = (ImageView) toolbar.findViewById(R.id.toolbar_ic_print);

        layoutBack.setOnClickListener(this);
        layoutHamburger.setOnClickListener(this);
        icPrint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutBack:
                // Behaves like the system back key, so an open drawer is closed first.
                onBackPressed();
                break;

            case R.id.layoutHamburger:
                // The hamburger is the only way to open the drawer, because swiping is locked in
                // setUpNavigationDrawer.
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.button_scan:

                break;

            case R.id.toolbar_ic_print:
                // Hands printing to whichever screen last registered a print listener.
                printEventClickListener.onPrintBtnClick();
                break;
        }
    }

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    private void setUpNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Navigation Drawer
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // setUp links the drawer fragment to this layout and toolbar, and setDrawerListener makes
        // drawer taps arrive at onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setDrawerListener(this);
        // Locks the drawer closed so a swipe cannot open it; openDrawer from the hamburger still
        // works because a programmatic open ignores this lock.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerItemSelected(View view, int position, int string) {
        displayView(position, string);
    }

    /**
     * Displaying fragment view for selected nav drawer list item
     */
    public void displayView(int position, int string) {
        // Chooses by the item's string resource, not its position, so reordering the drawer keeps
        // the mapping; an id with no case does nothing.
        switch (string) {
            case R.string.nav_menu_1:
                // Admins get the order tabs and any other user type gets the rider order tabs;
                // both replace the screen without a back stack entry.
                if (CommonUtils.getUserType(mContext).equalsIgnoreCase(Constant.USER_TYPE_ADMIN))
                    switchContent(new FragOrderlistTab(), Constant.FRAG_HOME, false);
                else
                    switchContent(new FragRiderOrderlistTab(), Constant.FRAG_HOME, false);
                break;

            case R.string.nav_menu_2:
                // The same drawer slot means products for admins but logout for other users; the
                // product screen opens only after its categories arrive from the server.
                if (CommonUtils.getUserType(mContext).equalsIgnoreCase(Constant.USER_TYPE_ADMIN)) {
                    // product list
                    callGetCategoryListApi();
                } else {
                    // logout
                    onLogOutClick();
                }
                break;

            case R.string.nav_menu_3:
                //messages
                switchContent(new FragMessages(), Constant.FRAG_MESSAGES, false);
                break;

            case R.string.companies:
                // This is the only screen in displayView pushed onto the back stack, so back
                // returns to the previous screen instead of undoing nothing.
                switchContent(new FragPushNotification(), getResources().getString(R.string.companies), true);
                break;

            case R.string.table_reservation:
                switchContent(new FragBookingListTab(), FragBookingListTab.class.getSimpleName(), false);
                break;

            case R.string.table_reservation_times:
                switchContent(new FragBookingHourList(), FragBookingHourList.class.getSimpleName(), false);
                break;

            case R.string.working_detail:
                switchContent(new FragWorkingHourList(), Constant.FRAG_WORKING_HOUR, false);
                break;

            case R.string.daily_menu_orders:
                switchContent(new FragDailyMenuOrders(), FragDailyMenuOrders.class.getSimpleName(), false);
                break;

            case R.string.log_out:
                onLogOutClick();
                break;
        }
    }

    /**
     * Asks for confirmation. On yes it drops push subscriptions, wipes preferences except the
     * device token and saved login, then finishes this screen and opens login.
     */
    private void onLogOutClick() {
        AppDialogHelper.showDialogWithTwoButton(mContext, gettingString(R.string.log_out), gettingString(R.string.sure_to_log_out),
                gettingString(R.string.str_no), gettingString(R.string.str_yes), new TwoButtonAlertDialogListener() {
                    @Override
                    public void onYesBtnClick() {

                        // These three values are read before the wipe and written back after it,
                        // so the token and the remembered email and password survive logout.
                        String strDeviceToken = PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "");
                        String strSavedEmailId = PreferenceConnector.readString(mContext, "KEY_SAVED_EMAIL_ID", "");
                        String strSavedPassword = PreferenceConnector.readString(mContext, "KEY_SAVED_PASSWORD", "");

                        //unsubscribe topic for all order notifications
                        if (!PreferenceConnector.readString(mContext, "APP_NOTIFICATION_TOPIC_TITLE_1", "").equals("")) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(PreferenceConnector.readString(mContext, "APP_NOTIFICATION_TOPIC_TITLE_1", ""));
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(PreferenceConnector.readString(mContext, "APP_NOTIFICATION_TOPIC_TITLE_2", ""));
                        }

                        //unsubscribe topic for all booking table notifications
                        String strBookingTopic = PreferenceConnector.readString(mContext, "KEY_BOOKING_NOTIFICATION_TOPIC", "");
                        if (strBookingTopic.length() > 0) {
                            // The stored value is a comma separated list; for example "a,b" gives
                            // two unsubscribes, one for a and one for b.
                            String strBookingTopicArray[] = strBookingTopic.split(",");
                            for (String topic : strBookingTopicArray) {
                                System.out.println("Unsubscribe topic======" + topic);
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                            }
                        }

                        PreferenceConnector.cleanPrefrences(mContext);
                        PreferenceConnector.writeString(mContext, "DEVICE_TOKEN", strDeviceToken);
                        PreferenceConnector.writeString(mContext, "KEY_SAVED_EMAIL_ID", strSavedEmailId);
                        PreferenceConnector.writeString(mContext, "KEY_SAVED_PASSWORD", strSavedPassword);
                        // Because this activity is finished, pressing back on the login screen
                        // does not return here.
                        finish();
                        startActivity(new Intent(mContext, ActLoginSignup.class));
                    }

                    @Override
                    public void onNoBtnClick() {

                    }
                });
    }

    public void setUpToolBar(Fragment currentFragment, String title) {

        // Hiding the print icon first means only the order detail branch shows it. Detail screens
        // swap the hamburger for a back button, and every other fragment gets the hamburger.
        icPrint.setVisibility(View.GONE);
        lblHeaderTitle.setText(title);

        if (currentFragment instanceof FragOrderDetail) {
            layoutBack.setVisibility(View.VISIBLE);
            layoutHamburger.setVisibility(View.GONE);
            icPrint.setVisibility(View.VISIBLE);

        } else if (currentFragment instanceof FragProductDetail ||
                currentFragment instanceof FragDailyMenuOrderDetail) {
            layoutBack.setVisibility(View.VISIBLE);
            layoutHamburger.setVisibility(View.GONE);

        } else if (currentFragment instanceof FragBookingDetail ||
                currentFragment instanceof FragRiderOrderDetail) {
            layoutBack.setVisibility(View.VISIBLE);
            layoutHamburger.setVisibility(View.GONE);

        } else {
            layoutBack.setVisibility(View.GONE);
            layoutHamburger.setVisibility(View.VISIBLE);
        }
    }

    private void setFonts() {
        lblHeaderTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    private String gettingString(int id) {
        // Resolves a string resource through the stored context; the logout dialog texts use it.
        return mContext.getResources().getString(id);
    }

    /**
     * With add true, the fragment replaces the current one and the transaction goes on the back
     * stack under the name tag, but the fragment itself gets no tag. With add false, the fragment
     * is tagged and no back stack entry is made, so back does not return to the screen it
     * replaced.
     */
    public void switchContent(Fragment fragment, String tag, boolean add) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (add) {
            ft.replace(R.id.container_body, fragment).addToBackStack(tag).commit();
        } else
            ft.replace(R.id.container_body, fragment, tag).commit();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; only when it is closed does back reach the
        // default handling.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);

        } else {
            super.onBackPressed();
        }
    }

    /*** UPDATE TOKEN CALL for every day - START  ***/
    private void updateTokenTimer() {
        // Sends the device token at most once per FCM_UPDATE_TIMER_INTERVAL seconds, using
        // KEY_TIME in preferences as the time of the last decision to send.
        Log.e("", "==== updateTokenTimer ======");
        boolean isSendRequest = false;
        long prevDateMilli = PreferenceConnector.readLong(mContext, "KEY_TIME", 0L);
        // No stored time means a first run, so it sends now and records the current time.
        if (prevDateMilli == 0L) {
            isSendRequest = true;
            System.out.println("=====Dealparse==========" + prevDateMilli + "======difference====");
            PreferenceConnector.writeLong(mContext, "KEY_TIME", System.currentTimeMillis());
        } else {
            long currentDateMilli = System.currentTimeMillis();
            long difference = currentDateMilli - prevDateMilli;
            // Counts elapsed whole seconds; for example, 90500 ms since KEY_TIME gives 90, which
            // triggers a send only if 90 exceeds the interval.
            long diffSeconds = (difference / 1000);
            System.out.println(currentDateMilli + "=====Dealparse==========" + prevDateMilli + "======difference===="
                    + difference + "========" + diffSeconds);

            if (diffSeconds > Constant.FCM_UPDATE_TIMER_INTERVAL) {
                isSendRequest = true;
                // The new time is stored before the request is made, so a send skipped for lack of
                // network, or a failed call, still waits a full interval before the next try.
                PreferenceConnector.writeLong(mContext, "KEY_TIME", currentDateMilli);
            }
        }

        if (isSendRequest) {
            System.out.println("===== isSendRequest ======");
            try {
                String strDeviceToken = PreferenceConnector.readString(mContext, "DEVICE_TOKEN", "");
                // The user id sent is the manager id read fresh from preferences, not the cached
                // field.
                String strUserId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
                Log.e("strDeviceToken", "====" + strDeviceToken);
                Log.e("DEVICE_TYPE_ANDROID", "====" + Constant.DEVICE_TYPE_ANDROID);
                if (CommonUtils.isConnectingToInternet(mContext)) {
                    System.out.println("======= body api call =========");
                    callUpdateUserToken(strUserId, Constant.DEVICE_TYPE_ANDROID, strDeviceToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void callUpdateUserToken(String strUserId, String strDeviceType, String strDeviceToken) {
        // Sends in the background and only logs the outcome; nothing is sent when offline and
        // there is no retry.
        if (CommonUtils.isConnectingToInternet(mContext)) {

            ApiClient.getClient().doUpdateDeviceToken(strUserId, strDeviceType, strDeviceToken).enqueue(new Callback<JsonArrayResponse>() {
                @Override
                public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                    Log.e("response ===== ", new Gson().toJson(response.body()));

                    CommonUtils.dismissLoader();
                    // Only a 200 status is inspected; other codes are passed over silently.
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
    /*** UPDATE TOKEN CALL for every day - END  ***/

    /**
     * API CALL - Get Product Category List
     **/
    private void callGetCategoryListApi() {
        // Fetches categories for the current manager and only then opens the product list filled
        // with them; when offline nothing happens and the current screen stays.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // The loader shown here is dismissed in both callbacks, so it closes on success, error
            // status or failure.
            CommonUtils.showLoader(mContext);
            ApiClient.getClient().getCategoryListApi(managerId).enqueue(new Callback<JsonArrayResponse<CategoryModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<CategoryModel>> call, Response<JsonArrayResponse<CategoryModel>> response) {
                    CommonUtils.dismissLoader();
                    // A status other than 200 only closes the loader and leaves the current screen
                    // as it is.
                    if (response.code() == 200) {

                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            FragProductList fragProductList = new FragProductList();
                            // The categories are added to the new fragment's list before the
                            // fragment is committed.
                            fragProductList.mChipsArrayList.addAll(response.body().getData());
                            // The reply may come after the user left the app and its state was saved.
                            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragProductList, Constant.FRAG_PRODUCT).commitAllowingStateLoss();
                        } else {
                            // A reply whose result is not yes shows the server's message through
                            // the status-code helper.
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<CategoryModel>> call, Throwable e) {
                    CommonUtils.dismissLoader();
                    // A transport failure shows a generic error snackbar and keeps the current
                    // screen.
                    CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext, 0);
                    Log.e(TAG, "Throwable :: " + e.getMessage());
                }
            });
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        // Runs on every resume, but the timer inside limits how often the token is actually sent.
        updateTokenTimer();
        // Registered on each resume; onDestroy unregisters this receiver and the connectivity
        // receiver.
        registerReceiver(mMessageBroadcastReceiver, new IntentFilter(Constant.APP_NOTIFICATION_COMES));
        registerConnectivityReciever();
    }


    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e(TAG, "- ON PAUSE -");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "-- ON STOP --");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMessageBroadcastReceiver);
        unregisterReceiver(mConnectivityReceiver);
        Log.e(TAG, "--- ON DESTROY ---");
    }

    private void registerConnectivityReciever() {
        // drop the receiver of an earlier resume so only one stays registered
        if (mConnectivityReceiver != null) {
            unregisterReceiver(mConnectivityReceiver);
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectivityReceiver = new ConnectivityReceiver();
        registerReceiver(mConnectivityReceiver, filter);
        // Points the app-wide connectivity callback at this activity so onNetworkConnectionChanged
        // runs here.
        MyAndroidApp.getInstance().setConnectivityListener(this);
    }

    /**
     * Get Visible Fragment
     **/
    public Fragment getVisibleFragment() {
        // Returns the first visible fragment in the manager's list order, or null when none is
        // visible.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Log.e("network_status ", "============" + isConnected);
        // Only a lost connection triggers action; regaining the connection does not close an open
        // dialog by itself.
        if (!isConnected) {

            AppDialogHelper.showNoInternetDialog(mContext, new NoInternetDialogListener() {
                @Override
                public void onCloseBtnClick() {
                    // Close ends the whole process, not just this screen.
                    System.exit(0);
                }

                @Override
                public void onRetryBtnClick() {
                    // Retry checks the connection again and keeps the dialog open while it is
                    // still down.
                    boolean connected = ConnectivityReceiver.isConnected();
                    Log.e("ActHome", "connected ===================" + connected);
                    if (connected) {
                        AppDialogHelper.dismissNoInternetDialog();
                    }
                }
            });
        }

    }

    /*** Notification Dialog Box ***/
    public void showNotificationDialog(String title, String message) {
        Log.e("Home", "=== showNotificationDialog === ");
        // Builds a one-button dialog that touch outside and back cannot close; OK closes it and
        // asks the registered fragment, if any, to reload.
        final Dialog dialogSingleBtn = new Dialog(mContext, R.style.CustomDialogTheme);
        dialogSingleBtn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSingleBtn.setCanceledOnTouchOutside(false);
        dialogSingleBtn.setContentView(R.layout.dialog_notification);
        dialogSingleBtn.setCancelable(false);

        LinearLayout linearDialog = (LinearLayout) dialogSingleBtn.findViewById(R.id.linearDialog);
        TextView lblTitle = (TextView) dialogSingleBtn.findViewById(R.id.dialogLblTitle);
        TextView lblMessage = (TextView) dialogSingleBtn.findViewById(R.id.dialogLblMessage);
        Button btnOk = (Button) dialogSingleBtn.findViewById(R.id.btnDialogOk);
        lblTitle.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        lblMessage.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        btnOk.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());

        // set values
        lblTitle.setText(title);
        lblMessage.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSingleBtn.dismiss();
                System.out.println("this is visible fragment==>" + getVisibleFragment());

                System.out.println("fine visible fragment");
                if (getFragmentRefreshListener() != null) {
                    System.out.println("listner not null");
                    getFragmentRefreshListener().onRefresh();
                }
            }
        });

        // Lets a long message scroll inside the height cap set below.
        lblMessage.setMovementMethod(new ScrollingMovementMethod());

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Caps the message height at the screen height less 500 pixels; for example, 1920 gives
        // 1420. Screens of 500 pixels or less keep their full height.
        if (height > 500) {
            height = height - 500;
        }

        lblMessage.setMaxHeight(height);

        // Skips showing once the activity is finishing.
        if (!isFinishing()) {
            dialogSingleBtn.show();
        }
    }

    /*** Notification Receiver ***/
    BroadcastReceiver mMessageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            Log.e("Receiver", "Broadcast received: " + intent.getAction());

            String strPNTitle = PreferenceConnector.readString(mContext, "APP_NOTIFICATION_TITLE", "");
            String strPNMessage = PreferenceConnector.readString(mContext, "APP_NOTIFICATION_MESSAGE", "");
            if (!strPNTitle.equals("")) {
                showNotificationDialog(strPNTitle, strPNMessage);

                // Clean Preference
                PreferenceConnector.writeString(mContext, "APP_NOTIFICATION_TITLE", "");
                PreferenceConnector.writeString(mContext, "APP_NOTIFICATION_MESSAGE", "");
            }
        }
    };

    /**
     * Set by a screen that handles printing; the toolbar print click goes to the listener set
     * last.
     */
    public void setPrintEventClickListener(PrintEventClickListener printEventClickListener) {
        this.printEventClickListener = printEventClickListener;
    }

}
