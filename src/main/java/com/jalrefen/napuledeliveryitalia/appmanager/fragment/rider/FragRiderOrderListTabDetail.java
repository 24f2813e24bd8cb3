/*
 * Shows one tab of a rider's orders as a paged list, fetched by manager id, rider id and the tab's
 * type argument, with pull-to-refresh and scroll-to-end loading. While a next page is in flight, a
 * null placeholder row sits at the end of the list. Row buttons post a new order status, send a
 * late-delivery notice or open the order detail screen. Confirming an order (status "2") fetches
 * its detail, and when the Bluetooth printer setting is on, sendPrintData prints a receipt, first
 * asking the user to pick a printer if none is stored. The order list, the loading flag and the
 * receipt copy count are shared between the scroll listener, the network callbacks and the print
 * path.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment.rider;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.rider.RiderOrderListAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentRefreshListener;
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

public class FragRiderOrderListTabDetail extends Fragment {

    /**
     * Inflated once and kept for the fragment's lifetime; onCreateView returns this same view on
     * every later call, which is why onDestroyView detaches it from its old parent.
     */
    private View rootView;
    /**
     * Static handle to the latest instance whose view was created; it is assigned only in
     * onCreateView, so it stays null until a first view creation.
     */
    private static FragRiderOrderListTabDetail mInstance;
    /**
     * Set from getActivity() only during the first onActivityCreated and cast to ActHome in
     * several places, so the host activity has to be an ActHome or those casts throw.
     */
    private Context mContext;

    // RecycleView
    private RecyclerView mRecyclerViewProduct;
    private RiderOrderListAdapter mAdapter;
    /**
     * Backing list passed to the adapter at setup and changed in place here, so the adapter sees
     * changes only through the notify calls; it may end in a null placeholder while a next page is
     * requested.
     */
    private ArrayList<OrderListModel> mOrderListModelArrayList = new ArrayList<>();
    private NpaLinearLayoutManager mLayoutManager;

    private TextView txtProductListNoRecord;
    /**
     * Guards the one-time setup in onActivityCreated, so a later activity creation for the same
     * instance, which keeps these fields, neither rebinds views nor refetches the first page.
     */
    private boolean mAlreadyLoaded;
    private SwipeRefreshLayout mPullToRefresh;
    private ShimmerFrameLayout mShimmerViewContainer;

    /**
     * Scroll metrics from the latest downward scroll, read only to test whether the last row is on
     * screen.
     */
    private int firstVisibleItems, visibleItemCount, totalItemCount;
    private boolean loading = true;

    /**
     * strManagerId and strRiderId come from preferences and type from the fragment arguments; all
     * three go with each list request, and type also decides how a row changes after a status
     * update.
     */
    private String TAG = FragRiderOrderListTabDetail.class.getSimpleName(), strManagerId, strRiderId, type;

    /**
     * Returns the instance stored by onCreateView, or null if no view has been created yet.
     */
    public static FragRiderOrderListTabDetail getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only the first time, so rows, listeners and scroll state survive
        // the fragment coming back from the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_order_list, container, false);
        }
        this.mInstance = this;
        return rootView;
    }

    /**
     * Holder for an inflated payment receipt layout, filled by setPaymentReceiptData and returned
     * by getPaymentReceiptView.
     */
    private LinearLayout paymentReceiptContainer;
    /**
     * Request code tying the printer picker launched in sendPrintData to the check in
     * onActivityResult.
     */
    private static final int REQUEST_CONNECT = 100;
    /**
     * Printer manager from printerFactory for the most recent copy; each printed copy creates a
     * new one.
     */
    private WoosimPrnMng mPrnMng = null;
    /**
     * Copies still to print for the current order; reset on each 200 list response and lowered by
     * each sendPrintData call that reaches the printer. Example: at 2, two calls print and a third
     * returns without printing.
     */
    private int NO_OF_RECEIPT_COPIES = 1;
    /**
     * Detail of the last confirmed order whose first entry had at least one item; sendPrintData
     * hands this to the receipt printer.
     */
    private OrderDetailModel orderDetailModel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the printer picker is handled; the chosen address is
        // stored so later prints skip the picker, then printing resumes with the same order
        // detail.
        if (requestCode == REQUEST_CONNECT && resultCode == Activity.RESULT_OK) {
            // A missing extras bundle or any printer error ends up as a toast instead of a crash.
            try {
                Bundle b = data.getExtras();
                String szAddr = b
                        .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                PreferenceConnector.writeString(mContext, "KEY_SELECTED_PRINTER", szAddr);
                sendPrintData();
            } catch (Exception e) {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void sendPrintData() {
        // Once the copy count reaches zero, further calls do nothing until the next list response
        // resets it.
        if(NO_OF_RECEIPT_COPIES > 0) {
            // Checking device Bluetooth is enabled or not
            if (!Tools.isBlueToothOn(mContext)) {
                // Returns silently when Bluetooth is off; no copy is used up, so a later call can
                // still print.
                return;
            }

            // An empty stored address means no printer was picked yet: the picker opens and
            // onActivityResult calls back here with the choice, without using a copy.
            if (PreferenceConnector.readString(mContext, "KEY_SELECTED_PRINTER", "").length() == 0) {
                Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT);
            } else {
                try {
                    // The copy is counted before the printer is created, so an exception in the
                    // next two lines still uses it up.
                    NO_OF_RECEIPT_COPIES--;
                    String szAddr = PreferenceConnector.readString(mContext, "KEY_SELECTED_PRINTER", "");
                    OrderReceiptPrinter printReceipt = new OrderReceiptPrinter(mContext, orderDetailModel, FragRiderOrderListTabDetail.this);
                    mPrnMng = printerFactory.createPrnMng(mContext, szAddr, printReceipt);
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only for the first activity creation of this instance; the order matters, since
        // views must be bound before the recycler, scroll listener and first request touch them.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;

            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
            strRiderId = PreferenceConnector.readString(mContext, "KEY_RIDER_ID", "");

            if (getArguments() != null) {
                type = getArguments().getString("type");
            }

            initViews();
            setUpRecycleView();
            setUpLoadMoreListener();

            // Offset "0" requests the first page; later pages pass the count of real rows already
            // loaded.
            callGetRiderOrderListApi("0");
        }
        // Runs on every activity creation, so the toolbar and refresh hook are set again each time
        // the fragment returns.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragRiderOrderListTabDetail(), gettingString(R.string.nav_menu_1));

            // Only the type "1" tab registers with the host's refresh callback, which clears and
            // reloads this tab from the first page.
            if (type.equalsIgnoreCase("1")) {
                ((ActHome) mContext).setFragmentRefreshListener(new FragmentRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadDataTab();
                    }
                });
            }

            // A status change made on another screen sets this flag; the list is reloaded, and the
            // flag is cleared 400 ms later on the main thread.
            if (PreferenceConnector.readBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", false)) {
                reloadDataTab();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", false);
                    }
                }, 400);
            }
        }
    }

    /**
     * Clears the rows without notifying the adapter and requests the first page; the response then
     * appends the new rows and calls notifyDataSetChanged. Because the list is already empty, the
     * response's last-element removal has nothing to drop.
     */
    public void reloadDataTab() {
        mOrderListModelArrayList.clear();
        callGetRiderOrderListApi("0");
    }

    private void initViews() {
        mRecyclerViewProduct = (RecyclerView) rootView.findViewById(R.id.recyclerViewOrderList);
        mShimmerViewContainer = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_view_container_product);
        txtProductListNoRecord = (TextView) rootView.findViewById(R.id.txtProductListNoRecord);
        mPullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshOrderList);
        paymentReceiptContainer = rootView.findViewById(R.id.paymentReceiptContainer);

        txtProductListNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        // A swipe calls onRefreshListener, the same listener reloadData invokes by hand.
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Swipe-to-refresh requests the first page; since the layout is still refreshing when the
     * response arrives, the handler clears the old rows before adding the new ones.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetRiderOrderListApi("0");
        }
    };

    /**
     * Reads resources through mContext, so it works only after onActivityCreated has set the
     * context.
     */
    private String gettingString(int resId) {
        return mContext.getResources().getString(resId);
    }

    private void setUpRecycleView() {
        // The load-more listener reads positions from this same manager, so it has to be the one
        // attached to the recycler.
        mLayoutManager = new NpaLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mAdapter = new RiderOrderListAdapter(mContext, mOrderListModelArrayList);

        mRecyclerViewProduct.setAdapter(mAdapter);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);

        // A row tap opens the order detail screen, copying the row's order, rider and user ids and
        // this tab's type into that fragment's fields before switching to it.
        mAdapter.setOnRecyclerViewItemClickListener(new RiderOrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int postion) {
                OrderListModel orderListModel = mOrderListModelArrayList.get(postion);
                FragRiderOrderDetail fragRiderOrderDetail = new FragRiderOrderDetail();
                fragRiderOrderDetail.strOrderId = orderListModel.getOrderId();
                fragRiderOrderDetail.strRiderId = orderListModel.getRiderId();
                fragRiderOrderDetail.strUserId = orderListModel.getUserId();
                fragRiderOrderDetail.type = type;
                ((ActHome) mContext).switchContent(fragRiderOrderDetail, FragRiderOrderDetail.class.getSimpleName(), true);
            }
        });

        // This button moves the order one step on: status "2" when the row offers confirm, else
        // "3" when it offers delivered. Confirm takes precedence when both flags are "1", and an
        // empty status is sent when neither is.
        mAdapter.setOnViewDetailClickListener(new RiderOrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int postion) {
                OrderListModel orderListModel = mOrderListModelArrayList.get(postion);
                String strOrderId = orderListModel.getOrderId(), strOrderStatus = "";

                if(orderListModel.getIsConfirmShow().equals("1")) {
                    strOrderStatus = "2";
                } else if(orderListModel.getIsDeliveredShow().equals("1")) {
                    strOrderStatus = "3";
                }

                callPostOrderStatusByRiderApi(strOrderId, strOrderStatus, postion);
            }
        });

        mAdapter.setOnLateDeliveryBtnClickListener(new RiderOrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Sends the late notice for this row's user and order; the list itself is not
                // changed.
                callSendDeliveryLateNotificationApi(mOrderListModelArrayList.get(position).getUserId(), mOrderListModelArrayList.get(position).getOrderId());
            }
        });

        mAdapter.setOnDeliveredBtnClickListener(new RiderOrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                OrderListModel orderListModel = mOrderListModelArrayList.get(position);
                // The delivered button always posts status "7" for its row.
                callPostOrderStatusByRiderApi(orderListModel.getOrderId(), "7", position);
            }
        });

    }

    private void setUpLoadMoreListener() {
        mRecyclerViewProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so layout passes (dy of 0) and scrolling up
                // never start a page load.
                if (dy > 0) {
                    firstVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();


                    // The end is reached when the first visible position plus the visible child
                    // count equals the item count. Example: 10 rows, first visible 6, 4 shown
                    // gives 6 + 4 = 10 and triggers a load; an empty list never does.
                    if (firstVisibleItems + visibleItemCount == totalItemCount && totalItemCount != 0) {
                        // loading starts true and only a "YES" list response or a failed next
                        // page sets it false, so no page is requested before the first one
                        // arrives, and after "no_record_found" no further pages are requested
                        // until a later successful reload.
                        if (!loading) {
                            loading = true;
                            // A null row is appended as the loading placeholder; the adapter is
                            // notified from a posted runnable, so the insert happens after this
                            // scroll callback returns.
                            mOrderListModelArrayList.add(null);
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyItemInserted(mOrderListModelArrayList.size() - 1);
                                }
                            });
                            // The offset is the count of real rows: with 10 rows the placeholder
                            // makes the size 11, so "10" is sent.
                            callGetRiderOrderListApi(String.valueOf(mOrderListModelArrayList.size() - 1));
                        }
                    }
                }
            }
        });
    }

    private void callGetRiderOrderListApi(String strPagination) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            mShimmerViewContainer.startShimmerAnimation();

            // A list hidden by an earlier empty result is shown again, and the empty text hidden,
            // before the request goes out.
            if (mRecyclerViewProduct.getVisibility() == View.GONE) {
                mRecyclerViewProduct.setVisibility(View.VISIBLE);
                txtProductListNoRecord.setVisibility(View.GONE);
            }

            ApiClient.getClient().getRiderOrderList(strManagerId, strPagination, type, strRiderId).enqueue(new Callback<JsonArrayResponse<OrderListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<OrderListModel>> call, Response<JsonArrayResponse<OrderListModel>> response) {
                    // A pull-to-refresh response replaces the rows instead of appending to them.
                    if (mPullToRefresh.isRefreshing())
                        mOrderListModelArrayList.clear();

                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    // Drops the last element, which for a next-page request is the null
                    // placeholder; the first-page paths here empty the list beforehand, so nothing
                    // is removed. This runs for every response, including a non-200 one.
                    if (mOrderListModelArrayList != null && mOrderListModelArrayList.size() > 0) {
                        mOrderListModelArrayList.remove(mOrderListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mOrderListModelArrayList.size());
                    }

                    // Any 200 response resets the copy count: 1, or 2 when the stored manager id
                    // equals Constant.DIVINA_MANAGER_ID.
                    if (response.code() == 200 && response.body() != null) {
                        NO_OF_RECEIPT_COPIES = 1;
                        if(PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "").equals(Constant.DIVINA_MANAGER_ID)) {
                            NO_OF_RECEIPT_COPIES = 2;
                        }

                        Log.e(TAG, "url          ===== " + call.request().url());
                        Log.e(TAG, "response     ===== " + new Gson().toJson(response.body()));

                        // A YES result appends the page and lets the scroll listener request the
                        // next one.
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            mOrderListModelArrayList.addAll(response.body().getData());
                            loading = false;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            String strErrorMsg = response.body().getMessage();
                            // no_record_found on an empty list shows the empty-state text; on a
                            // non-empty list it marks the last page and is not shown, leaving
                            // loading true so scrolling stops asking.
                            if (strErrorMsg.equals("no_record_found") && mOrderListModelArrayList.size() < 1) {
                                mRecyclerViewProduct.setVisibility(View.GONE);
                                txtProductListNoRecord.setVisibility(View.VISIBLE);
                            } else if(!strErrorMsg.equals("no_record_found")){
                                MessageStatusCode.showErrorMessageByStatusCode(strErrorMsg, mContext);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderListModel>> call, Throwable t) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    // A failed next page drops its placeholder, and a later scroll asks again.
                    if (mOrderListModelArrayList.size() > 0 && mOrderListModelArrayList.get(mOrderListModelArrayList.size() - 1) == null) {
                        mOrderListModelArrayList.remove(mOrderListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mOrderListModelArrayList.size());
                        loading = false;
                    }
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
    }

    /**
     * Posts a new status for one order and, on success, updates this tab's rows; it may also start
     * the detail fetch that leads to printing.
     */
    private void callPostOrderStatusByRiderApi(String strOrderId, String strOrderStatus, int postion) {
        Log.e(TAG, "strOrderStatus   ===== " + strOrderStatus);
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // The clicked row object is captured before the request, so its position can be found
            // again when the response arrives even if rows moved meanwhile.
            final OrderListModel clicked = mOrderListModelArrayList.get(postion);
            ApiClient.getClient().postOrderStatusByRider(strManagerId, strOrderId, strOrderStatus, strRiderId).enqueue(new Callback<JsonArrayResponse<OrderListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<OrderListModel>> call, Response<JsonArrayResponse<OrderListModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // Only the first returned element is checked; the row update uses the
                            // clicked row's place now (-1 once a reload has replaced it), not data
                            // from the response.
                            OrderListModel orderListModel = response.body().getData().get(0);
                            final int at = mOrderListModelArrayList.indexOf(clicked);
                            if (orderListModel != null) {
                                // On the type "1" tab a successful change moves the order out of
                                // this tab: RELOAD_TAB_TWO is set to "YES" and the row is removed
                                // if it is still present.
                                if (type.equalsIgnoreCase("1")) {
                                    PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                                    if (at >= 0) {
                                        mOrderListModelArrayList.remove(at);
                                        mAdapter.notifyItemRemoved(at);
                                    }
                                }

                                // On the type "2" tab the row stays and is redrawn as completed
                                // with status "7".
                                if (type.equalsIgnoreCase("2") && at >= 0) {
                                    mOrderListModelArrayList.get(at).setIsOrderCompleted("1");
                                    mOrderListModelArrayList.get(at).setOrderStatus("7");
                                    mAdapter.notifyItemChanged(at);
                                }

                                // A confirm (status "2") fetches the order detail, which prints a
                                // receipt when the printer setting allows it.
                                if(strOrderStatus.equals("2")) {
                                    callGetOrderDetailApi(strOrderId);
                                }

                                // Removing the last row switches the screen to the empty-state
                                // text.
                                if (mOrderListModelArrayList.size() == 0) {
                                    mRecyclerViewProduct.setVisibility(View.GONE);
                                    txtProductListNoRecord.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderListModel>> call, Throwable throwable) {
                    Log.e(TAG, "Throwable ====== " + throwable.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
    }

    /**
     * Fetches the full detail of one order; only a first entry with at least one item replaces
     * orderDetailModel, so an empty item list leaves the previous detail in place and prints
     * nothing.
     */
    private void callGetOrderDetailApi(String strBookingId) {
        Log.e(TAG, "strBookingId   ===== " + strBookingId);
        Log.e(TAG, "strManagerId ===== " + strManagerId);

        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            ApiClient.getClient().getOrderDetailApi(strManagerId, strBookingId).enqueue(new Callback<JsonArrayResponse<OrderDetailModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<OrderDetailModel>> call, Response<JsonArrayResponse<OrderDetailModel>> response) {
                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            if (response.body().getData().get(0).getItemDetailModel().size() > 0) {
                                orderDetailModel = response.body().getData().get(0);

                               // Printing starts only when the Bluetooth printer setting is "1"
                               // and the screen is still open; the detail stored just above is
                               // what the receipt printer receives.
                               if(PreferenceConnector.readString(mContext, "KEY_IS_BLUETOOTH_PRINTER_ENABLED", "0").equals("1") && getActivity() != null) {
                                   getActivity().runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           sendPrintData();
                                       }
                                   });
                               }
                            }
                        } else {
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<OrderDetailModel>> call, Throwable throwable) {
                    Log.e(TAG, "Throwable ====== " + throwable.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);

    }

    /**
     * Replaces whatever the container held with a freshly inflated receipt layout filled from the
     * given detail.
     */
    private void setPaymentReceiptData(OrderDetailModel orderDetailModel) {
        paymentReceiptContainer.removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.frag_payment_reciept, null, false);
        new PaymentReceipt().initLayout(mContext, view, orderDetailModel);
        paymentReceiptContainer.addView(view);
    }

    /**
     * Returns the receipt container itself, with whatever it currently holds.
     */
    public View getPaymentReceiptView() {
        return paymentReceiptContainer;
    }

    /**
     * Asks the server to send a late-delivery notice for the given user and order. Unlike the
     * other requests here it skips the connectivity check, so an offline call ends in onFailure,
     * which hides the loader and shows the default error.
     */
    private void callSendDeliveryLateNotificationApi(String strUserId, String strOrderId) {
        Log.e(TAG, "user_id  ===== " + strUserId);
        CommonUtils.showLoader(mContext);
        ApiClient.getClient().sendDeliveryLateNotification(strManagerId, strUserId, strOrderId).enqueue(new Callback<JsonObjectResponse>() {
            @Override
            public void onResponse(Call<JsonObjectResponse> call, Response<JsonObjectResponse> response) {
                CommonUtils.dismissLoader();
                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "url       ===== " + call.request().url());
                    Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                    if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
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

    /**
     * Detaches the kept rootView from its container, because onCreateView returns the same view
     * next time and Android refuses to add a view that still has a parent. removeAllViews clears
     * every child of that container, not only this view.
     */
    @Override
    public void onDestroyView() {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
        super.onDestroyView();
    }

    /**
     * Refreshes with the spinner showing: the posted runnable runs once the layout can take it,
     * sets refreshing so the response clears the old rows, then calls the listener directly, since
     * setRefreshing alone does not fire it.
     */
    public void reloadData() {
        mPullToRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefresh.setRefreshing(true);

                        // Fetching data from server
                        onRefreshListener.onRefresh();
                    }
                }
        );
    }

}
