/*
 * Shows one tab of a manager's order list, where the tab's type argument is sent with each list
 * request, and lets the manager open an order, confirm or deliver it, or notify its customer of
 * late delivery. Pages arrive through callGetOrderListApi into mOrderListModelArrayList, which the
 * adapter reads directly. A null at the end of that list is the loading footer while a next page
 * is fetched, and the loading flag allows one page request at a time. Confirming an order posts
 * the new status, then fetches the order detail and, when the Bluetooth printer setting is on,
 * prints through sendPrintData, which asks for a printer first if none is saved.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.OrderListAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentRefreshListener;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentTAG;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.DeviceListActivity;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.OrderReceiptPrinter;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.WoosimPrnMng;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils.Tools;
import com.jalrefen.napuledeliveryitalia.appmanager.printlib.utils.printerFactory;
import com.jalrefen.napuledeliveryitalia.appmanager.view.PaymentReceipt;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragOrderListTabDetail extends Fragment {
    private View rootView;
    /**
     * Set to the fragment that last ran onCreateView, so getInstance returns null before any such
     * call and afterwards the most recent fragment.
     */
    private static FragOrderListTabDetail mInstance;
    /**
     * Makes the setup and first load in onActivityCreated run once per fragment object, even when
     * its view is shown again from the back stack.
     */
    private boolean mAlreadyLoaded;
    private Context mContext;
    private SwipeRefreshLayout mPullToRefresh;
    private RecyclerView mRecyclerViewProduct;
    /**
     * The adapter is built on this same list object, so every change here needs an adapter notify.
     * Its last entry may be null, standing for the loading footer.
     */
    private ArrayList<OrderListModel> mOrderListModelArrayList = new ArrayList<>();
    private OrderListAdapter mAdapter;
    private TextView txtProductListNoRecord;
    private ShimmerFrameLayout mShimmerViewContainer;
    private NpaLinearLayoutManager mLayoutManager;
    /**
     * Starts true, so scrolling requests no further pages until a first page comes back with
     * RESULT YES.
     */
    private boolean loading = true;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItems;
    private String type;
    private String strManagerId;
    private String TAG = FragOrderListTabDetail.class.getSimpleName();
    /**
     * Request code used to tell the printer picker's result apart in onActivityResult.
     */
    private static final int REQUEST_CONNECT = 100;
    private WoosimPrnMng mPrnMng = null;
    /**
     * How many more times sendPrintData may start a print job; each started job lowers it by one.
     */
    private int NO_OF_RECEIPT_COPIES = 1;
    /**
     * Order detail that sendPrintData hands to OrderReceiptPrinter; set by callGetOrderDetailApi
     * before any print starts.
     */
    private OrderDetailModel orderDetailModel;
    private LinearLayout paymentReceiptContainer;

    public static FragOrderListTabDetail getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept after the view is destroyed, so a fragment coming back from
        // the back stack shows the same views and list without inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_order_list, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from the printer picker is handled here; other results go to the
        // super call below.
        if (requestCode == REQUEST_CONNECT && resultCode == Activity.RESULT_OK) {
            try {
                // A null result Intent or extras throws here and lands in the catch, which shows
                // the exception message in a toast.
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Saving the address before calling sendPrintData makes that call take the print
                // branch instead of opening the picker again.
                PreferenceConnector.writeString(mContext, "KEY_SELECTED_PRINTER", address);

                sendPrintData();
            } catch (Exception e) {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void sendPrintData() {
        // Once the count reaches 0 the method does nothing. With 2 copies, the first two calls
        // that reach the print branch start jobs and the third returns at once.
        if (NO_OF_RECEIPT_COPIES > 0) {
            // With Bluetooth off it returns without any message and without using a copy.
            if (!Tools.isBlueToothOn(mContext))
                return;

            // With no saved printer it opens the device list instead; onActivityResult stores the
            // pick and calls this method again, and no copy is used on this path.
            if (PreferenceConnector.readString(mContext, "KEY_SELECTED_PRINTER", "").length() == 0) {
                startActivityForResult(new Intent(mContext, DeviceListActivity.class), REQUEST_CONNECT);

            } else {
                try {
                    // Lowered before the printer is built, so a copy counts as used even if the
                    // next lines throw.
                    NO_OF_RECEIPT_COPIES -= 1;

                    String address = PreferenceConnector.readString(mContext, "KEY_SELECTED_PRINTER", "");

                    // The fragment passes itself to the printer along with the stored order
                    // detail.
                    OrderReceiptPrinter orderReceiptPrinter = new OrderReceiptPrinter(mContext, orderDetailModel, this);
                    mPrnMng = printerFactory.createPrnMng(mContext, address, orderReceiptPrinter);

                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            // The host activity becomes the context; later code casts it to ActHome, so this
            // fragment must be hosted there.
            mContext = getActivity();
            mAlreadyLoaded = true;
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");

            // type selects the tab. It goes with every list request, and it decides which reload
            // flag is set after a status change.
            if (getArguments() != null) {
                type = getArguments().getString("type");
            }
            // initViews must come first, because the recycler setup, the scroll listener and the
            // first request all use the views it looks up.
            initViews();
            setUpRecycleView();
            setUpLoadMoreListener();
            //call getOrderList Api
            callGetOrderListApi("0");
        }

        // Everything below runs on every onActivityCreated, including returns from the back stack,
        // not just the first.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragOrderListTabDetail(), gettingString(R.string.nav_menu_1));
            // Only the tab of type "0" registers with ActHome to reload when the host fires its
            // refresh event.
            if (type.equalsIgnoreCase("0"))
                ((ActHome) mContext).setFragmentRefreshListener(new FragmentRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadDataTab();
                    }
                });

            if (PreferenceConnector.readBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", false)) {
                reloadDataTab();
                // The flag stays set for 400 ms rather than being cleared at once, so other
                // instances of this fragment that reach this check in that time also reload.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", false);
                    }
                }, 400);

            }

        }
    }

    public void reloadDataTab() {
        // Clearing first makes the page "0" answer become the whole list. Because the list is then
        // empty, onResponse drops no footer entry.
        mOrderListModelArrayList.clear();
        callGetOrderListApi("0");
    }

    private void initViews() {
        mRecyclerViewProduct = rootView.findViewById(R.id.recyclerViewOrderList);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_product);
        txtProductListNoRecord = rootView.findViewById(R.id.txtProductListNoRecord);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshOrderList);
        paymentReceiptContainer = rootView.findViewById(R.id.paymentReceiptContainer);

        txtProductListNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        // Pull to refresh goes through onRefreshListener below.
        mPullToRefresh.setOnRefreshListener(onRefreshListener);

    }


    /**
     * Reads from mContext, so it is usable only after onActivityCreated has set it.
     */
    private String gettingString(int resId) {
        return mContext.getResources().getString(resId);
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new OrderListAdapter(mContext, mOrderListModelArrayList);
        mRecyclerViewProduct.setAdapter(mAdapter);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);

        //item recycleViewClick Listener
        mAdapter.setOnRecyclerViewItemClickListener(new OrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The adapter position indexes mOrderListModelArrayList directly, since the
                // adapter shows that same list.
                OrderListModel orderListModel = mOrderListModelArrayList.get(position);
                FragOrderDetail fragOrderDetail = new FragOrderDetail();
                // The order id and tab type are set directly on the new fragment before ActHome
                // switches to it, and the switch is added to the back stack.
                fragOrderDetail.strOrderId = orderListModel.getOrderId();
                fragOrderDetail.type = type;
                ((ActHome) mContext).switchContent(fragOrderDetail, FragmentTAG.FRAG_ORDER_DETAIL, true);
            }
        });

        //status Btn click Listener: confirm or deliver the order
        mAdapter.setOnViewDetailClickListener(new OrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The status sent depends on which button the row shows. Confirm shown gives "2",
                // delivered shown gives "3", and if neither flag is "1" the status is an empty
                // string.
                OrderListModel orderListModel = mOrderListModelArrayList.get(position);
                String strOrderId = orderListModel.getOrderId();
                String strOrderStatus = "";
                if (orderListModel.getIsConfirmShow().equals("1")) {
                    strOrderStatus = "2";
                } else if (orderListModel.getIsDeliveredShow().equals("1")) {
                    strOrderStatus = "3";
                }

                callPostOrderStatusApi(strOrderId, strOrderStatus, position);

            }
        });

        mAdapter.setOnLateDeliveryBtnClickListener(new OrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Sends the row's user id and order id so the server can notify that customer.
                callSendDeliveryLateNotificationApi(mOrderListModelArrayList.get(position).getUserId(), mOrderListModelArrayList.get(position).getOrderId());
            }
        });
    }

    //setup loadMore Listener
    private void setUpLoadMoreListener() {
        mRecyclerViewProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger a next page.
                if (dy > 0) {
                    firstVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // Last row visible. For example, first visible 5 plus 5 visible equals 10
                    // total; an empty list never triggers.
                    if ((firstVisibleItems + visibleItemCount == totalItemCount) && (totalItemCount != 0)) {
                        // loading is reset when a page comes back with RESULT "YES" or a next page
                        // fails. After a "no_record_found" reply, further scrolling sends no
                        // request until a later call succeeds.
                        if (!loading) {
                            loading = true;
                            // The null entry is the footer row. onResponse or onFailure removes it
                            // when the page answer comes back.
                            mOrderListModelArrayList.add(null);
                            // The insert is posted rather than notified inside onScrolled, so the
                            // adapter changes after the current scroll pass.
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    mAdapter.notifyItemInserted(mOrderListModelArrayList.size() - 1);
                                }
                            });
                            // The page number is the count of real rows loaded. For example, 10
                            // rows plus the footer give size 11, and "10" is sent.
                            callGetOrderListApi(String.valueOf(mOrderListModelArrayList.size() - 1));
                        }
                    }
                }
            }
        });
    }

    /**
     * The list is not cleared here. onResponse clears it because the refresh indicator is still
     * showing when the answer arrives.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetOrderListApi("0");
        }
    };


    private void callGetOrderListApi(String page_no) {
        // When offline, only a snackbar is shown and no request is sent.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            mShimmerViewContainer.startShimmerAnimation();
            // Undoes the empty state left by an earlier "no_record_found" answer, so new rows can
            // be seen.
            if (mRecyclerViewProduct.getVisibility() == View.GONE) {
                mRecyclerViewProduct.setVisibility(View.VISIBLE);
                txtProductListNoRecord.setVisibility(View.GONE);
            }
            Call<JsonArrayResponse<OrderListModel>> call = ApiClient.getClient().getOrderListApi(strManagerId, page_no, type);
            call.enqueue(new Callback<JsonArrayResponse<OrderListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<OrderListModel>> call, Response<JsonArrayResponse<OrderListModel>> response) {
                    // A swipe refresh replaces the list instead of appending to it.
                    if (mPullToRefresh.isRefreshing()) {
                        mOrderListModelArrayList.clear();
                    }
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    // Drops the last entry, the footer added by the scroll listener, before the
                    // page is appended. After a refresh or reloadDataTab the list is empty, so
                    // nothing is removed.
                    if (mOrderListModelArrayList != null && mOrderListModelArrayList.size() > 0) {
                        mOrderListModelArrayList.remove(mOrderListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mOrderListModelArrayList.size());
                    }

                    // A non-200 code or empty body only hides the shimmer and refresh indicator;
                    // the list and loading flag stay as they are.
                    if (response.code() == 200 && response.body() != null) {
                        // The copy count is restored on every successful list load (and for each
                        // order to print). sendPrintData then uses up one copy per printer job.
                        NO_OF_RECEIPT_COPIES = 1;
                        // manager "19" prints two receipt copies
                        if (PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "").equals(Constant.DIVINA_MANAGER_ID))
                            NO_OF_RECEIPT_COPIES = 2;
                        Log.e(TAG, "url          ===== " + call.request().url());
                        Log.e(TAG, "response     ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            mOrderListModelArrayList.addAll(response.body().getData());
                            // Frees the scroll listener to ask for the next page.
                            loading = false;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            String strMessage = response.body().getMessage();
                            if (strMessage.equals("no_record_found")) {
                                // The empty text replaces the list only when nothing is loaded. A
                                // "no_record_found" answer for a later page leaves the shown rows
                                // in place.
                                if (mOrderListModelArrayList.size() < 1) {
                                    mRecyclerViewProduct.setVisibility(View.GONE);
                                    txtProductListNoRecord.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any other message is shown through MessageStatusCode.
                                MessageStatusCode.showErrorMessageByStatusCode(strMessage, mContext);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderListModel>> call, Throwable t) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    // A failed next page drops its loading footer, and a later scroll asks again.
                    if (mOrderListModelArrayList.size() > 0 && mOrderListModelArrayList.get(mOrderListModelArrayList.size() - 1) == null) {
                        mOrderListModelArrayList.remove(mOrderListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mOrderListModelArrayList.size());
                        loading = false;
                    }
                    // Shown for any failure, including a failed first page.
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });

        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * position is used only to pick out the clicked row before the request.
     */
    private void callPostOrderStatusApi(String strOrderId, String strOrderStatus, final int position) {
        Log.e(TAG, "strOrderStatus   ===== " + strOrderStatus);
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            String strRiderId = "";
            // The row object is kept, not its index, so removal later still finds it after the
            // list has shifted.
            final OrderListModel clicked = mOrderListModelArrayList.get(position);

            // The rider id is sent as an empty string.
            Call<JsonArrayResponse<OrderListModel>> call = ApiClient.getClient().postOrderStatusApi(strManagerId, strOrderId, strOrderStatus, strRiderId);
            call.enqueue(new Callback<JsonArrayResponse<OrderListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<OrderListModel>> call, Response<JsonArrayResponse<OrderListModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // The first data entry must be non-null for the row to be removed and
                            // the follow-up steps to run.
                            OrderListModel orderListModel = response.body().getData().get(0);
                            if (orderListModel != null) {
                                // The clicked row is removed, if a reload meanwhile has not
                                // replaced it. The matching tab flag is then set: type "0" sets
                                // RELOAD_TAB_ONE and type "1" sets RELOAD_TAB_TWO.
                                mOrderListModelArrayList.remove(clicked);
                                mAdapter.notifyDataSetChanged();
                                if (type.equalsIgnoreCase("0") || type.equalsIgnoreCase("1")) {
                                    if (type.equalsIgnoreCase("0")) {
                                        PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                    } else {
                                        if (type.equalsIgnoreCase("1")) {
                                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                                        }
                                    }
                                }
                                // Only a confirmation ("2") fetches the detail and may print; a
                                // delivery ("3") does not.
                                if (strOrderStatus.equals("2")) {
                                    callGetOrderDetailApi(strOrderId);
                                }
                            }
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderListModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void callGetOrderDetailApi(String strBookingId) {
        Log.e(TAG, "strBookingId   ===== " + strBookingId);
        Log.e(TAG, "strManagerId ===== " + strManagerId);
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // Fetches the full order by manager id and order id; the answer's first entry is the
            // order.
            Call<JsonArrayResponse<OrderDetailModel>> call = ApiClient.getClient().getOrderDetailApi(strManagerId, strBookingId);
            call.enqueue(new Callback<JsonArrayResponse<OrderDetailModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<OrderDetailModel>> call, Response<JsonArrayResponse<OrderDetailModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // Printing happens only when the order has at least one item, the
                            // Bluetooth printer setting reads "1" and the screen is still open.
                            // The fetched detail is stored for sendPrintData.
                            if (response.body().getData().get(0).getItemDetailModel().size() > 0) {
                                orderDetailModel = response.body().getData().get(0);
                                // each order to print gets its copies anew
                                NO_OF_RECEIPT_COPIES = strManagerId.equals(Constant.DIVINA_MANAGER_ID) ? 2 : 1;
                                // The setting defaults to "0", so printing is off until it is
                                // stored as "1".
                                if (PreferenceConnector.readString(mContext, "KEY_IS_BLUETOOTH_PRINTER_ENABLED", "0").equals("1") && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendPrintData();
                                        }
                                    });

                                }
                            }
                        } else {
                            // A RESULT other than YES shows the server message and nothing is
                            // printed.
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderDetailModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void setPaymentReceiptData(OrderDetailModel orderDetailModel) {
        paymentReceiptContainer.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.frag_payment_reciept, null, false);
        PaymentReceipt paymentReceipt = new PaymentReceipt();
        paymentReceipt.initLayout(mContext, view, orderDetailModel);
        paymentReceiptContainer.addView(view);

    }

    /**
     * Returns the container layout itself, not the receipt view placed inside it.
     */
    public View getPaymentReceiptView() {
        return paymentReceiptContainer;
    }

    private void callSendDeliveryLateNotificationApi(String strUserId, String strOrderId) {
        Log.e(TAG, "user_id  ===== " + strUserId);
        CommonUtils.showLoader(mContext);
        // Sends manager id, user id and order id. The loader shown above is dismissed in both
        // callbacks.
        Call<JsonObjectResponse> call = ApiClient.getClient().sendDeliveryLateNotification(strManagerId, strUserId, strOrderId);
        call.enqueue(new Callback<JsonObjectResponse>() {
            @Override
            public void onResponse(Call<JsonObjectResponse> call, Response<JsonObjectResponse> response) {
                CommonUtils.dismissLoader();
                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "url       ===== " + call.request().url());
                    Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                    if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                        // Success gives a snackbar only; the list is not changed.
                        CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.notification_sent_successful), mContext, 1);

                    } else {
                        MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                Log.e(TAG, "Throwable ====== " + t.getMessage());
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext, 1);
            }
        });
    }


    @Override
    public void onDestroyView() {
        // The cached rootView is detached here because a view that still has a parent cannot be
        // added to a new container in the next onCreateView. removeAllViews clears every child of
        // that parent, not only rootView.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
        super.onDestroyView();
    }

}
