/*
 * Shows one daily-menu order to a manager and lets them advance or cancel it. On first activity
 * creation it reads the manager id from preferences, binds the views, enqueues a detail request
 * and configures the WebView. The detail response fills the product list, invoice HTML, totals and
 * optional customer rows, and picks which action buttons show from string flags "0" and "1". The
 * confirm and cancel buttons post a new status code for the same order; that response updates the
 * cached first order, redraws the buttons and writes reload flags into preferences. The phone row
 * starts a direct call, asking for the call permission first and retrying once it is granted.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.ItemDailyMenuDetailAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DailyMenuOrderDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DailyMenuProductModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the confirm and cancel buttons and the phone row; one
 * instance serves the single order named by the public fields below.
 */
public class FragDailyMenuOrderDetail extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so when the fragment's view is recreated the same view, with its
     * data already filled in, is returned instead of a blank layout.
     */
    private View rootView;
    /**
     * Host activity, assigned only on the first load; gettingString and the toolbar call depend on
     * it, and it is cast to ActHome.
     */
    private Context mContext;
    /**
     * Set on the first onActivityCreated so the view setup and detail request run once per
     * fragment instance, even if that callback repeats.
     */
    private boolean mAlreadyLoaded;

    private TextView txtOrderString, txtSubTotalString, txtSubTotalData, txtTotalString, txtTotalData, txtDeliveryTimeString, txtDeliveryTimeData, txtDiscountString, txtDiscountData,
            txtPaymentTypeString, txtPaymentTypeData, txtUserNameString, txtUserNameData, txtNotesData, txtPhoneNumberString, txtPhoneNumberData;
    private Button btnConfirmOrder, btnCancelOrder;
    private RecyclerView mRecyclerViewProduct;
    private LinearLayout layoutPhoneNumber, layoutPaymentType, layoutUserName, linearConfirmCancelOrder;

    private WebView webview;

    /**
     * Order whose detail is fetched and whose status is posted; this class reads it but never
     * assigns it.
     */
    public String strDailyMenuOrderId;
    /**
     * Manager id read from preferences, an empty string if none is saved, and sent with both
     * requests.
     */
    private String strManagerId;
    /**
     * Compared only against "0" and "1" after a successful status change to choose which reload
     * flags to write; this class never assigns it.
     */
    public String type;

    /**
     * Filled by appending the detail response's data once; index 0 is the order the buttons act
     * on, and its confirm, delivered and status fields are overwritten by each successful status
     * response.
     */
    private ArrayList<DailyMenuOrderDetailModel> mOrderDetailModelArrayList = new ArrayList<>();
    private NpaLinearLayoutManager mLayoutManager;
    private ItemDailyMenuDetailAdapter mAdapter;

    /**
     * Refers to the same object as index 0 of the list once a detail response with products
     * arrives.
     */
    private DailyMenuOrderDetailModel orderDetailModel;
    /**
     * Starts false and is set true by MyWebViewClient each time a page finishes loading.
     */
    private boolean isWebUrlLoaded = false;
    private String TAG = FragDailyMenuOrderDetail.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_daily_menu_order_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
            // Hidden until the first detail response arrives, so layout defaults are not shown
            // while it loads; any response, even an error, reveals it, and so does a failed or
            // unsent request.
            rootView.setVisibility(View.INVISIBLE);
            // Views must be bound before the request is sent, since its callback writes into them.
            initViews();
            callGetOrderDetailApi();
            // Runs after the request is enqueued but before its callback, which Retrofit delivers
            // later on the main thread, so these settings are in place before the invoice loads.
            loadWebView();
        }

        // Runs on every activity-created call, not only the first, so the toolbar title is set
        // again whenever this fragment comes back.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragDailyMenuOrderDetail(), gettingString(R.string.order_detail));
        }
    }

    /**
     * Binds every view from the kept root, applies fonts, hides the action container until a
     * detail response decides what to show, and registers this fragment as click listener.
     */
    private void initViews() {
        mRecyclerViewProduct = rootView.findViewById(R.id.daily_menu_detail_recyclerViewOrderDetail);

        txtOrderString = rootView.findViewById(R.id.daily_menu_detail_txtOrderString);
        txtSubTotalString = rootView.findViewById(R.id.daily_menu_detail_txtSubTotalString);
        txtSubTotalData = rootView.findViewById(R.id.daily_menu_detail_txtSubTotalData);
        txtTotalString = rootView.findViewById(R.id.daily_menu_detail_txtTotalString);
        txtTotalData = rootView.findViewById(R.id.daily_menu_detail_txtTotalData);
        txtDeliveryTimeString = rootView.findViewById(R.id.daily_menu_detail_txtDeliveryTimeString);
        txtDeliveryTimeData = rootView.findViewById(R.id.daily_menu_detail_txtDeliveryTimeData);
        txtDiscountString = rootView.findViewById(R.id.daily_menu_detail_txtDiscountString);
        txtDiscountData = rootView.findViewById(R.id.daily_menu_detail_txtDiscountData);
        txtPhoneNumberString = rootView.findViewById(R.id.daily_menu_detail_txtPhoneNumberString);
        txtPhoneNumberData = rootView.findViewById(R.id.daily_menu_detail_txtPhoneNumberData);

        btnConfirmOrder = rootView.findViewById(R.id.daily_menu_detail_btnConfirmOrder);
        btnCancelOrder = rootView.findViewById(R.id.daily_menu_detail_btnCancelOrder);

        layoutPhoneNumber = rootView.findViewById(R.id.daily_menu_detail_layoutPhoneNumber);

        layoutPaymentType = rootView.findViewById(R.id.daily_menu_detail_layoutPaymentType);
        txtPaymentTypeString = rootView.findViewById(R.id.txtPaymentTypeString);
        txtPaymentTypeData = rootView.findViewById(R.id.txtPaymentTypeData);

        layoutUserName = rootView.findViewById(R.id.daily_menu_detail_layoutUserName);
        txtUserNameString = rootView.findViewById(R.id.txtUserNameString);
        txtUserNameData = rootView.findViewById(R.id.txtUserNameData);
        txtNotesData = rootView.findViewById(R.id.daily_menu_detail_txtNotesData);

        linearConfirmCancelOrder = rootView.findViewById(R.id.daily_menu_detail_linearConfirmCancelOrder);

        webview = rootView.findViewById(R.id.daily_menu_detail_webview);

        setFonts();

        linearConfirmCancelOrder.setVisibility(View.GONE);

        btnConfirmOrder.setOnClickListener(this);
        btnCancelOrder.setOnClickListener(this);
        layoutPhoneNumber.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the three clickable views registered in initViews.
        switch (v.getId()) {

            case R.id.daily_menu_detail_btnConfirmOrder:
                onUpdateOrderStatusBtnClick();
                break;
            case R.id.daily_menu_detail_btnCancelOrder:
                onCancelOrderStatusBtnClick();
                break;

            case R.id.daily_menu_detail_layoutPhoneNumber:
                // The number dialed is whatever text the phone view holds, which is filled only
                // when the order has a phone number.
                makePhoneCall(mContext, txtPhoneNumberData.getText().toString());
                break;
        }
    }

    /**
     * Labels get the medium font, while values, notes and buttons get the regular font, all taken
     * from the application instance.
     */
    private void setFonts() {
        txtOrderString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtSubTotalString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtDiscountString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtTotalString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtDeliveryTimeString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtPhoneNumberString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtPaymentTypeString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtUserNameString.setTypeface(MyAndroidApp.getInstance().getMediumFont());

        txtSubTotalData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDiscountData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtTotalData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDeliveryTimeData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtPhoneNumberData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtPaymentTypeData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtUserNameData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        btnConfirmOrder.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        btnCancelOrder.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtNotesData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    /**
     * Resolves through mContext, so it works only after onActivityCreated has assigned it; the
     * no-network branches use the fragment's own getString instead.
     */
    private String gettingString(int strId) {
        return mContext.getResources().getString(strId);
    }

    /**
     * Builds a new vertical layout manager and adapter around the given products; called once per
     * detail response that has products.
     */
    private void setUpRecycleView(ArrayList<DailyMenuProductModel> mProductModel) {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new ItemDailyMenuDetailAdapter(mContext, mProductModel, false);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);
        mRecyclerViewProduct.setAdapter(mAdapter);
    }

    /**
     * Sends the next status for the cached order: "2" when the confirm flag is "1", otherwise "3"
     * when the delivered flag is "1", otherwise an empty status. Example: confirm "1", delivered
     * "0" sends "2"; once the response sets confirm "0" and delivered "1", the next click sends
     * "3". The button is reachable only after a detail response with products, because its
     * container stays hidden until then, so index 0 exists.
     */
    private void onUpdateOrderStatusBtnClick() {
        DailyMenuOrderDetailModel dailyMenuOrderDetailModel = mOrderDetailModelArrayList.get(0);
        if (dailyMenuOrderDetailModel != null) {
            String strOrderStatus = "";
            if (dailyMenuOrderDetailModel.getIsConfirmShow().equals("1"))
                strOrderStatus = "2";
            else if (dailyMenuOrderDetailModel.getIsDeliveredShow().equals("1"))
                strOrderStatus = "3";

            callPostOrderStatusApi(strDailyMenuOrderId, strOrderStatus);
        }
    }

    /**
     * Cancel always posts status "1" for the same order, whatever the cached flags are.
     */
    private void onCancelOrderStatusBtnClick() {
        callPostOrderStatusApi(strDailyMenuOrderId, "1");
    }

    /**
     * With no connection it only reveals the view and shows a snackbar, and nothing retries the
     * request; otherwise it shows the loader, which both callbacks dismiss.
     */
    private void callGetOrderDetailApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call = ApiClient.getClient().
                    getDailyOrderDetail(strManagerId, strDailyMenuOrderId);
            call.enqueue(new Callback<JsonArrayResponse<DailyMenuOrderDetailModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call, Response<JsonArrayResponse<DailyMenuOrderDetailModel>> response) {
                    CommonUtils.dismissLoader();
                    if (rootView.getVisibility() == View.INVISIBLE)
                        rootView.setVisibility(View.VISIBLE);
                    // A non-200 code or empty body leaves the screen at its layout defaults with
                    // no message shown.
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // The list is empty beforehand, since this request is sent only once
                            // per fragment instance, so index 0 is the response's first order.
                            mOrderDetailModelArrayList.addAll(response.body().getData());
                            // An order with no products, or no order at all, leaves every field at
                            // its layout default, and no invoice is loaded.
                            if (!mOrderDetailModelArrayList.isEmpty() && mOrderDetailModelArrayList.get(0).getProducts().size() > 0) {
                                DailyMenuOrderDetailModel dailyMenuOrderDetailModel = mOrderDetailModelArrayList.get(0);
                                orderDetailModel = dailyMenuOrderDetailModel;
                                // The cast requires the model's product list to be an ArrayList at
                                // runtime.
                                setUpRecycleView((ArrayList<DailyMenuProductModel>) dailyMenuOrderDetailModel.getProducts());
                                // Base and history URLs are null; the HTML comes straight from the
                                // response body and relies on the settings applied in loadWebView.
                                webview.loadDataWithBaseURL(null, response.body().getInvoiceHtml(), "text/html", "UTF-8", null);
                                // Each amount is the server's string followed by a space and the
                                // currency symbol, with no number formatting applied here.
                                txtSubTotalData.setText(String.format("%s %s", dailyMenuOrderDetailModel.getSubTotal(), Constant.CURRENCY_SYMBOL));
                                txtDiscountData.setText(String.format("%s %s", dailyMenuOrderDetailModel.getDiscountPrice(), Constant.CURRENCY_SYMBOL));
                                txtTotalData.setText(String.format("%s %s", dailyMenuOrderDetailModel.getOrderTotal(), Constant.CURRENCY_SYMBOL));
                                // Date and time are joined by a hyphen with no spaces, exactly as
                                // the server sends them.
                                txtDeliveryTimeData.setText(String.format("%s-%s", dailyMenuOrderDetailModel.getBookDate(), dailyMenuOrderDetailModel.getBookTime()));

                                // Shown here and possibly hidden again by the flag checks below;
                                // the status response never shows it again once hidden.
                                btnConfirmOrder.setVisibility(View.VISIBLE);

                                Log.e(TAG, "user id === " + dailyMenuOrderDetailModel.getUserId());
                                // Each optional row is revealed only when its value is non-empty
                                // and otherwise keeps its layout visibility. The name joins first
                                // and last name with a space, so an empty last name leaves a
                                // trailing space.
                                if (!dailyMenuOrderDetailModel.getFirstName().isEmpty()) {
                                    layoutUserName.setVisibility(View.VISIBLE);
                                    txtUserNameData.setText(String.format("%s %s", dailyMenuOrderDetailModel.getFirstName(), dailyMenuOrderDetailModel.getLastName()));
                                }

                                if (!dailyMenuOrderDetailModel.getPhone().isEmpty()) {
                                    layoutPhoneNumber.setVisibility(View.VISIBLE);
                                    // makePhoneCall later dials the text this view ends up holding
                                    // after the spannable styling below.
                                    txtPhoneNumberData.setText(dailyMenuOrderDetailModel.getPhone());
                                    CommonUtils.setSpannableText(mContext, txtPhoneNumberData, dailyMenuOrderDetailModel.getPhone());
                                }

                                if (!dailyMenuOrderDetailModel.getPaymentType().isEmpty()) {
                                    layoutPaymentType.setVisibility(View.VISIBLE);
                                    txtPaymentTypeData.setText(dailyMenuOrderDetailModel.getPaymentType());
                                }

                                // Emptiness is tested on the trimmed notes, but the untrimmed
                                // notes are shown after the notes label and " : ".
                                if (!dailyMenuOrderDetailModel.getNotes().trim().isEmpty()) {
                                    txtNotesData.setVisibility(View.VISIBLE);
                                    txtNotesData.setText(String.format("%s : %s", gettingString(R.string.notes), dailyMenuOrderDetailModel.getNotes()));
                                }

                                // Button rules from the three flags: all "0" hides the container
                                // and confirm; confirm and delivered both "0" hide only confirm.
                                // Confirm "1" shows the container with the confirm label, else
                                // delivered "1" shows it with the delivering label; cancel "1"
                                // shows the container and cancel button, anything else hides
                                // cancel. Example: confirm "0", delivered "0", cancel "1" leaves
                                // only the cancel button visible.
                                if (dailyMenuOrderDetailModel.getIsConfirmShow().equals("0") && dailyMenuOrderDetailModel.getIsDeliveredShow().equals("0") && dailyMenuOrderDetailModel.getIsCancel().equals("0")){
                                    linearConfirmCancelOrder.setVisibility(View.GONE);
                                    btnConfirmOrder.setVisibility(View.GONE);
                                }else if (dailyMenuOrderDetailModel.getIsConfirmShow().equals("0") && dailyMenuOrderDetailModel.getIsDeliveredShow().equals("0")){
                                    btnConfirmOrder.setVisibility(View.GONE);
                                }

                                if (dailyMenuOrderDetailModel.getIsConfirmShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.confirm));
                                }
                                else if (dailyMenuOrderDetailModel.getIsDeliveredShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.status_delivering));
                                }

                                if (dailyMenuOrderDetailModel.getIsCancel().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnCancelOrder.setVisibility(View.VISIBLE);
                                } else {
                                    btnCancelOrder.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // When RESULT is not the yes constant, the server message is passed to
                            // MessageStatusCode for display.
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    // A failed request still reveals the view, leaving every field at its layout
                    // default.
                    rootView.setVisibility(View.VISIBLE);
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            rootView.setVisibility(View.VISIBLE);
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * strOrderStatus is final because the callback reads it to choose which reload flags to write.
     */
    private void callPostOrderStatusApi(String strOrderId, final String strOrderStatus) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call = ApiClient.getClient().
                    postDailyOrderStatus(strManagerId, strOrderId, strOrderStatus);
            call.enqueue(new Callback<JsonArrayResponse<DailyMenuOrderDetailModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call, Response<JsonArrayResponse<DailyMenuOrderDetailModel>> response) {
                    CommonUtils.dismissLoader();
                    // A non-200 code or empty body only dismisses the loader; the cached order and
                    // buttons stay as they were.
                    if (response.code() == 200 && response.body() != null) {
                        System.out.println("here order satus"+strOrderStatus+"type"+type);
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                            // Reload flags by type and status: type "0" writes RELOAD_TAB_ONE,
                            // type "1" writes RELOAD_TAB_TWO; status "3" adds RELOAD_TAB_TWO (and
                            // RELOAD_TAB_ONE again for type "0"), status "1" adds RELOAD_TAB_TWO.
                            // Example: type "0" with status "2" writes only RELOAD_TAB_ONE, while
                            // type "0" with status "3" writes both. Any other type with status "2"
                            // writes no reload flag.
                            if (type.equalsIgnoreCase("0") || type.equalsIgnoreCase("1")){
                                if (type.equalsIgnoreCase("0")){
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                }else if (type.equalsIgnoreCase("1")){
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                                }
                            }

                            if( strOrderStatus.equalsIgnoreCase("3")) {
                                if (type.equalsIgnoreCase("0")){
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                }
                                PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                            }else if(strOrderStatus.equalsIgnoreCase("1")){
                                PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                            }



                            // Written on every successful status change, whatever the type or
                            // status.
                            PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", true);
                            // Only the confirm, delivered and status fields are copied into the
                            // cached order. The cancel button below reads the cancel flag straight
                            // from this response, so the cached cancel flag keeps its loaded
                            // value. An empty data array counts as no order, like a null one.
                            DailyMenuOrderDetailModel dailyMenuOrderDetailModel = response.body().getData().isEmpty() ? null : response.body().getData().get(0);
                            if (dailyMenuOrderDetailModel != null) {
                                // Updating the cached flags is what makes the next confirm click
                                // send the next status code.
                                mOrderDetailModelArrayList.get(0).setIsConfirmShow(dailyMenuOrderDetailModel.getIsConfirmShow());
                                mOrderDetailModelArrayList.get(0).setIsDeliveredShow(dailyMenuOrderDetailModel.getIsDeliveredShow());
                                mOrderDetailModelArrayList.get(0).setOrderStatus(dailyMenuOrderDetailModel.getOrderStatus());
                                // Hiding the container first means it ends up visible only if one
                                // of the branches below shows it again.
                                linearConfirmCancelOrder.setVisibility(View.GONE);

                                // Same button rules as the detail response, except that a confirm
                                // button hidden earlier is never shown again here. Example after
                                // confirming: confirm "0", delivered "1", cancel "0" keeps confirm
                                // visible with the delivering label and hides cancel.
                                if (dailyMenuOrderDetailModel.getIsConfirmShow().equals("0") && dailyMenuOrderDetailModel.getIsDeliveredShow().equals("0") && dailyMenuOrderDetailModel.getIsCancel().equals("0")){
                                    linearConfirmCancelOrder.setVisibility(View.GONE);
                                    btnConfirmOrder.setVisibility(View.GONE);
                                }else if (dailyMenuOrderDetailModel.getIsConfirmShow().equals("0") && dailyMenuOrderDetailModel.getIsDeliveredShow().equals("0")){
                                    btnConfirmOrder.setVisibility(View.GONE);
                                }

                                if (dailyMenuOrderDetailModel.getIsConfirmShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.confirm));
                                }

                                else if (dailyMenuOrderDetailModel.getIsDeliveredShow().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnConfirmOrder.setText(gettingString(R.string.status_delivering));
                                }

                                if (dailyMenuOrderDetailModel.getIsCancel().equals("1")) {
                                    linearConfirmCancelOrder.setVisibility(View.VISIBLE);
                                    btnCancelOrder.setVisibility(View.VISIBLE);
                                } else {
                                    btnCancelOrder.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // The server message is passed to MessageStatusCode, and the cached
                            // order is left unchanged.
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call, Throwable t) {
                    // Failure leaves the cached order and buttons unchanged, so the same status
                    // can be sent again.
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // No connection: no request is sent and the cached order is unchanged.
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView() {
        // Attaches the client that sets isWebUrlLoaded when a page finishes.
        webview.setWebViewClient(new MyWebViewClient());
        // The invoice HTML is loaded with loadDataWithBaseURL, so its scripts and images depend on
        // these settings. Mixed content mode exists only from Lollipop, hence the version check.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Hands whatever the given WebView currently shows to the system print service under the app
     * name plus " Document", with default print attributes; the Lollipop requirement matches
     * createPrintDocumentAdapter taking a job name. getActivity must return the host, so the
     * fragment has to be attached.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createWebPrintJob(WebView webView) {

        //  Get reference to print manager
        PrintManager printMgr = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        //  Get print adapter
        PrintDocumentAdapter printAdapter =
                webView.createPrintDocumentAdapter(getString(R.string.app_name) + " Document");

        //  Create print job
        printMgr.print(getString(R.string.app_name) + " Document", printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Three outcomes: a null or blank number shows a toast; without CALL_PHONE it requests the
     * permission and returns without calling; with it, ACTION_CALL dials immediately. The mContext
     * parameter shadows the field of the same name.
     */
    private void makePhoneCall(Context mContext, String strPhone) {
        if (strPhone == null || strPhone.trim().isEmpty())
            Toast.makeText(mContext, mContext.getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
        else if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 103 must match the check in onRequestPermissionsResult, which retries
            // the call after a grant.
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 103);
        } else {
            Log.e(TAG, "phoneNumber ==== " + strPhone);
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhone));
            mContext.startActivity(intent);
        }
    }

    /**
     * Retries the call with the phone view's current text only when request 103 returns a first
     * result of granted; a denial or an empty result does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            makePhoneCall(mContext, txtPhoneNumberData.getText().toString());
        }
    }

    /**
     * Only records page completion; navigation and every other callback keep WebViewClient's
     * default behaviour.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e(TAG, "onPageFinished url === " + url);
            isWebUrlLoaded = true;
        }
    }
}
