/*
 * Shows one booking to a manager and lets the manager confirm, reject or reschedule it through a
 * remote API. On the first onActivityCreated it reads the manager id from preferences, binds the
 * views and fetches the booking named by strBookingId. The response fills the labels, and server
 * flags decide which of the confirm, cancel and change-time controls stay visible. Clicks go
 * through onClick to a status request or a time-change request; each posts asynchronously,
 * replaces mBookingDetail with the returned object and refreshes part of the screen. After a
 * successful change it writes reload flags and a modified flag to preferences for other screens to
 * read.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.ChangeTimeAlertDialogListener;
import com.jalrefen.napuledeliveryitalia.appmanager.model.BookingListModel;

import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// This fragment is used to show the booking detail of the particular order
public class FragBookingDetail extends Fragment implements View.OnClickListener {
    /**
     * Log tag for every Log.e call here, taken from the simple class name.
     */
    private String TAG = FragBookingDetail.class.getSimpleName();


    /**
     * The host activity, set only on the first onActivityCreated; it is cast to ActHome for the
     * toolbar, and gettingString and every request depend on it, so none of them work before that
     * call.
     */
    private Context mContext;
    /**
     * Kept across view recreation so that onCreateView hands back the same inflated tree and the
     * views bound in initViews stay valid.
     */
    private View rootView;

    /**
     * Latest booking returned by any of the three requests; null until the first fetch succeeds,
     * which is why the confirm and change-time handlers check it first.
     */
    private BookingListModel mBookingDetail;

    private TextView txtUserName, txtNumPerson, txtBookingType, txtDataTime, txtChangeTime, txtNotes, txtOrderStatus, txtCancelBooking;
    /**
     * The confirm/cancel container starts hidden in initViews and is only made visible when a
     * response carries a cancel flag of "1".
     */
    private LinearLayout btnConfirmOrder, btnCancelOrder, linearConfirmCancelOrder;
    /**
     * Read from preferences with "" as the fallback, then sent as the first argument of every
     * request.
     */
    private String strManagerId;
    /**
     * Status copied from the first successful fetch only; later responses replace mBookingDetail
     * but not this field, so the reload-flag choices below always use the status seen at load
     * time.
     */
    private String strBookingStatus;
    /**
     * Booking id read by the first fetch and by every later request, so it has to be assigned
     * before the host activity's creation reaches this fragment.
     */
    public String strBookingId;

    /**
     * Guards one-time setup so that recreating the view does not rebind views or refetch the
     * booking.
     */
    private boolean mAlreadyLoaded;

    /**
     * Inflates the layout only on the first call and returns the cached view afterwards;
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_booking_detail, container, false);
        }
        return rootView;
    }

    public FragBookingDetail() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once per fragment instance; later calls skip straight to the toolbar update.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;

            // An absent preference gives "", which is then sent to the server unchanged.
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");

            // initViews must come before the fetch, because the fetch callback writes into the
            // views it binds.
            initViews();
            callGetBookingDetailApi();

        }

        // Runs on every call, not just the first, passing a new fragment instance and the
        // localized title to the host's toolbar setup.
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(new FragBookingDetail(), gettingString(R.string.booking_detail));
    }


    // This method use to initialize view parameter
    private void initViews() {

        // view initialization
        txtUserName = (TextView) rootView.findViewById(R.id.booking_detail_txt_name);
        txtNumPerson = (TextView) rootView.findViewById(R.id.booking_detail_txt_num_person);
        txtBookingType = (TextView) rootView.findViewById(R.id.booking_detail_txt_type);
        txtDataTime = (TextView) rootView.findViewById(R.id.booking_detail_txt_date_time);
        txtChangeTime = (TextView) rootView.findViewById(R.id.booking_detail_txt_edit);
        txtNotes = (TextView) rootView.findViewById(R.id.booking_txtNotesData);
        txtOrderStatus = (TextView) rootView.findViewById(R.id.booking_txtUpdateStatus);
        txtCancelBooking = (TextView) rootView.findViewById(R.id.booking_btnRefuseBooking);

        linearConfirmCancelOrder = (LinearLayout) rootView.findViewById(R.id.linearConfirmCancelOrder);
        btnConfirmOrder = (LinearLayout) rootView.findViewById(R.id.booking_btnConfirmBooking);
        btnCancelOrder = (LinearLayout) rootView.findViewById(R.id.booking_btnCancelBooking);


        // Hidden until the fetch response decides whether cancelling is offered.
        linearConfirmCancelOrder.setVisibility(View.GONE);
        // click listener
        txtChangeTime.setOnClickListener(this);
        // All three controls share this fragment's onClick, which tells them apart by view id.
        btnConfirmOrder.setOnClickListener(this);
        btnCancelOrder.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; any other id falls through and does nothing.
        switch (v.getId()) {

            case R.id.booking_detail_txt_edit:
                onTimeChangeBtnClick();
                break;

            case R.id.booking_btnConfirmBooking:
                onUpdateOrderStatusBtnClick();
                break;

            case R.id.booking_btnCancelBooking:

                onCancelOrderStatusBtnClick();
                break;

        }
    }

    // This method return String of resource
    private String gettingString(int res) {
        return mContext.getResources().getString(res);
    }

    // This method use to onClick on the changeTime
    private void onTimeChangeBtnClick() {

        // Without a fetched booking there is no date, time or list of times to offer, so the click
        // is ignored.
        if (mBookingDetail != null) {
            final String strDate = mBookingDetail.getBookDate();
            final String strTime = mBookingDetail.getBookTime();
            final String userId = mBookingDetail.getUserId();

            Log.e(TAG, "user id === " + userId);
            List<String> timeArray = mBookingDetail.getIsDeliveredTimeShowArray();
            // The dialog helper takes an array, so the server's list of selectable times is copied
            // into one of the same size.
            String[] timeToArray = timeArray.toArray(new String[timeArray.size()]);//converting list to array
            // The dialog returns the chosen time through onSendChangeClick; a blank or
            // whitespace-only value shows an error snackbar, otherwise the time is sent with the
            // userId captured above and the current strBookingId.
            AppDialogHelper.showChangeTimeDialog(mContext, strDate, strTime, timeToArray, new ChangeTimeAlertDialogListener() {
                @Override
                public void onSendChangeClick(String strTime) {
                    Log.e(TAG, "time :: " + strTime);
                    if (strTime.trim().isEmpty()) {
                        CommonUtils.showSnackbarWithoutView(gettingString(R.string.val_error_time), mContext, 2);
                    } else {
                        callDoChangeBookingTimeByManagerApi(userId, strBookingId, strTime);
                    }
                }

                @Override
                public void onChangeTimeClick() {

                }
            });
        }
    }


    // This method use when click on confirm button and represent the status of the order
    private void onUpdateOrderStatusBtnClick() {

        // getStatus is read below, so this needs a fetched booking; before the first fetch the
        // click does nothing.
        if (mBookingDetail != null) {

            // A pending booking is sent as complete, any other status sends an empty value
            String strOrderStatus = mBookingDetail.getStatus().equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING) ? Constant.BOOKING_STATUS_COMPLETE : "";
            // Example: a booking whose status equals BOOKING_STATUS_PENDING ignoring case is
            // posted with BOOKING_STATUS_COMPLETE.
            callPostBookingStatusApi(strBookingId, strOrderStatus);
        }
    }


    // This method use when click on cancel button to represent status
    private void onCancelOrderStatusBtnClick() {
        // Needs only strBookingId, so unlike confirm it sends the request even when no booking has
        // been fetched yet.
        callPostBookingStatusApi(strBookingId, Constant.BOOKING_STATUS_REJECT);
    }


    // This method is used to call api to get booking details
    private void callGetBookingDetailApi() {

        Log.e(TAG, "strBookingId   ===== " + strBookingId);
        Log.e(TAG, "strManagerId ===== " + strManagerId);

        // Offline, no request is made and only the no-network snackbar appears.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // The loader shown here is dismissed first thing in both onResponse and onFailure.
            CommonUtils.showLoader(mContext);

            // Retrofit runs the call off the main thread and delivers the callback on the Android
            // main thread, so the views can be updated directly inside it.
            ApiClient.getClient()
                    .getBookingDetail(strManagerId, strBookingId)
                    .enqueue(new Callback<JsonObjectResponse<BookingListModel>>() {
                        @Override
                        public void onResponse(Call<JsonObjectResponse<BookingListModel>> call, Response<JsonObjectResponse<BookingListModel>> response) {
                            CommonUtils.dismissLoader();

                            // A non-200 code or an empty body only dismisses the loader; the
                            // screen keeps its placeholder content and no message is shown.
                            if (response.code() == HttpsURLConnection.HTTP_OK && response.body() != null) {
                                Log.e(TAG, "url       ===== " + call.request().url());
                                Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                                // api responded success
                                if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                                    // api responded success so we show booking details
                                    mBookingDetail = response.body().getObject();

                                    if (mBookingDetail != null) {

                                        // Shows the name as "first last" separated by one space.
                                        txtUserName.setText(String.format("%s %s", mBookingDetail.getFirstName(), mBookingDetail.getLastName()));
                                        txtNumPerson.setText(mBookingDetail.getNum());
                                        // The booking date goes through the shared date formatter
                                        // with the two given patterns, then is joined to the time
                                        // as "date - time".
                                        txtDataTime.setText(String.format("%s - %s", CommonUtils.getFormattedDateItalic(mBookingDetail.getBookDate(), "dd MMMM yyyy", "dd/MM/yy"), mBookingDetail.getBookTime()));
                                        txtBookingType.setText(mBookingDetail.getType());


                                        // Confirm starts visible; the flag checks below may hide
                                        // it again.
                                        btnConfirmOrder.setVisibility(View.VISIBLE);
                                        // Saved so that later status and time changes can decide
                                        // which reload flag to write.
                                        strBookingStatus = mBookingDetail.getStatus();
                                        Log.e(TAG, "user id === " + mBookingDetail.getUserId());

                                        // If no delivery times are available, hide the time change button
                                        if (mBookingDetail.getIsDeliveredTimeShowArray().size() < 1) {
                                            txtChangeTime.setVisibility(View.GONE);
                                        }

                                        // if there is any message from the customer it shows on the txtNotes
                                        if (!mBookingDetail.getNote().trim().isEmpty()) {
                                            txtNotes.setVisibility(View.VISIBLE);
                                            txtNotes.setText(String.format("%s : %s", gettingString(R.string.notes), mBookingDetail.getNote()));
                                        }

                                        // Hide the action buttons the server flags (0) as not available
                                        if (mBookingDetail.getIsConfirmShow().equals("0") && mBookingDetail.getIsDeliveredShow().equals("0") && mBookingDetail.getIsCancel().equals("0")) {
                                            linearConfirmCancelOrder.setVisibility(View.GONE);
                                            btnConfirmOrder.setVisibility(View.GONE);
                                            txtChangeTime.setVisibility(View.GONE);
                                        } else if (mBookingDetail.getIsConfirmShow().equals("0") && mBookingDetail.getIsDeliveredShow().equals("0")) {
                                            // Reached when confirm and delivered are both "0" but
                                            // cancel is not "0".
                                            btnConfirmOrder.setVisibility(View.GONE);
                                            txtChangeTime.setVisibility(View.GONE);

                                        }


                                        // if 1 then show cancel booking button ( value from server)
                                        if (mBookingDetail.getIsCancel().equals("1")) {
                                            // The container is made visible as well, since
                                            // initViews hid it and the cancel button sits in it.
                                            linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                            btnCancelOrder.setVisibility(View.VISIBLE);
                                        } else
                                            btnCancelOrder.setVisibility(View.GONE);
                                    }
                                } else
                                    MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObjectResponse<BookingListModel>> call, Throwable t) {
                            // Network or parsing failure: the loader is dismissed and a generic
                            // error snackbar is shown.
                            Log.e(TAG, "Throwable ====== " + t.getMessage());
                            CommonUtils.dismissLoader();
                            CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                        }
                    });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }


    // This method is used for to change booking status
    private void callPostBookingStatusApi(String strBookingId, final String strOrderStatus) {

        Log.e(TAG, "strBookingId       ===== " + strBookingId);
        Log.e(TAG, "strOrderStatus   ===== " + strOrderStatus);
        Log.e(TAG, "strManagerId     ===== " + strManagerId);

        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);

            ApiClient.getClient()
                    .postBookingStatus(strManagerId, strBookingId, strOrderStatus)
                    .enqueue(new Callback<JsonObjectResponse<BookingListModel>>() {
                        @Override
                        public void onResponse(Call<JsonObjectResponse<BookingListModel>> call, Response<JsonObjectResponse<BookingListModel>> response) {
                            CommonUtils.dismissLoader();

                            if (response.code() == HttpsURLConnection.HTTP_OK && response.body() != null) {
                                System.out.println("here order satus" + strOrderStatus + "type" + strBookingStatus);

                                // api responded success
                                if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {


                                    // Chooses the reload flag from the status seen at load time:
                                    // pending writes RELOAD_TAB_ONE, complete writes
                                    // RELOAD_TAB_TWO, and any other status writes neither here.
                                    if (strBookingStatus.equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING) || strBookingStatus.equalsIgnoreCase(Constant.BOOKING_STATUS_COMPLETE)) {

                                        if (strBookingStatus.equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING)) {
                                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");

                                        } else if (strBookingStatus.equalsIgnoreCase(Constant.BOOKING_STATUS_COMPLETE)) {
                                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");

                                        }
                                    }
                                    // status is checked and flag is set for accordingly tab reload
                                    if (strOrderStatus.equalsIgnoreCase("3")) {
                                        // Example: posting "3" for a booking loaded with status
                                        // "0" writes both RELOAD_TAB_ONE and RELOAD_TAB_TWO;
                                        // posting "1" writes only RELOAD_TAB_TWO; any other posted
                                        // value adds nothing here.
                                        if (strBookingStatus.equalsIgnoreCase("0")) {

                                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                        }
                                        PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                                    } else if (strOrderStatus.equalsIgnoreCase("1")) {

                                        PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                                    }

                                    // Written on every successful status change, whatever the
                                    // status values were.
                                    PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", true);

                                    // The returned booking replaces the cached one, so later
                                    // confirm clicks read the new status.
                                    mBookingDetail = response.body().getObject();

                                    if (mBookingDetail != null) {

                                        // If no delivery times are available, hide the time change button
                                        if (mBookingDetail.getIsDeliveredTimeShowArray().size() < 1) {
                                            txtChangeTime.setVisibility(View.GONE);
                                        }
                                        // we check the message is available
                                        if (!mBookingDetail.getNote().trim().isEmpty()) {
                                            txtNotes.setVisibility(View.VISIBLE);
                                            txtNotes.setText(String.format("%s : %s", gettingString(R.string.notes), mBookingDetail.getNote()));
                                        }
                                        //  check if any button is visible or not
                                        if (mBookingDetail.getIsConfirmShow().equals("0") && mBookingDetail.getIsCancel().equals("0")) {
                                            linearConfirmCancelOrder.setVisibility(View.GONE);
                                            btnConfirmOrder.setVisibility(View.GONE);
                                            txtChangeTime.setVisibility(View.GONE);
                                        } else if (mBookingDetail.getIsConfirmShow().equals("0")) {
                                            btnConfirmOrder.setVisibility(View.GONE);
                                            txtChangeTime.setVisibility(View.GONE);
                                        }

                                        // if 1 then show cancel booking button ( value from server)
                                        if (mBookingDetail.getIsCancel().equals("1")) {
                                            linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                            btnCancelOrder.setVisibility(View.VISIBLE);
                                        } else
                                            btnCancelOrder.setVisibility(View.GONE);
                                    }
                                } else
                                    MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObjectResponse<BookingListModel>> call, Throwable t) {
                            Log.e(TAG, "Throwable ====== " + t.getMessage());
                            CommonUtils.dismissLoader();
                            CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                        }
                    });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }


    // This method use to call Api for to change the booking time
    private void callDoChangeBookingTimeByManagerApi(String strUserId, String strBookingId, String strOrderTime) {

        Log.e(TAG, "strUserId        ===== " + strUserId);
        Log.e(TAG, "strBookingId       ===== " + strBookingId);
        Log.e(TAG, "strOrderTime     ===== " + strOrderTime);
        Log.e(TAG, "strManagerId     ===== " + strManagerId);

        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);

            ApiClient.getClient()
                    .DoChangeBookingTimeByManager(strManagerId, strUserId, strBookingId, strOrderTime)
                    .enqueue(new Callback<JsonObjectResponse<BookingListModel>>() {
                        @Override
                        public void onResponse(Call<JsonObjectResponse<BookingListModel>> call, Response<JsonObjectResponse<BookingListModel>> response) {
                            CommonUtils.dismissLoader();

                            // Only the HTTP code is checked before the body is read.
                            if (response.code() == HttpsURLConnection.HTTP_OK) {
                                Log.e(TAG, "url       ===== " + call.request().url());
                                Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                                // api responded success
                                if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                                    // Same load-time status rule as for status changes: pending
                                    // writes RELOAD_TAB_ONE, complete writes RELOAD_TAB_TWO.
                                    if (strBookingStatus.equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING) || strBookingStatus.equalsIgnoreCase(Constant.BOOKING_STATUS_COMPLETE)) {

                                        if (strBookingStatus.equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING)) {
                                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");

                                        } else if (strBookingStatus.equalsIgnoreCase(Constant.BOOKING_STATUS_COMPLETE)) {
                                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");

                                        }
                                    }
                                    // Marks the order as modified after any successful time
                                    // change.
                                    PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", true);

                                    // The success snackbar appears before the returned booking is
                                    // applied.
                                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.delivery_time_updated), mContext, 1);
                                    mBookingDetail = response.body().getObject();
                                    // Only the date-time label is refreshed here; visibility flags
                                    // and buttons keep the state set by the earlier response.
                                    if (mBookingDetail!=null)
                                        txtDataTime.setText(String.format("%s - %s", CommonUtils.getFormattedDateItalic(mBookingDetail.getBookDate(), "dd MMMM yyyy", "dd/MM/yy"), mBookingDetail.getBookTime()));

                                } else
                                    MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObjectResponse<BookingListModel>> call, Throwable t) {
                            Log.e(TAG, "Throwable ====== " + t.getMessage());
                            CommonUtils.dismissLoader();
                            CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                        }
                    });
        } else {
            // Offline, the change is not sent; the chosen time is dropped and must be picked
            // again.
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

}
