/*
 * Shows a paged list of daily menu orders for the manager id kept in preferences, fetched with
 * Retrofit and filtered by the "type" argument. The view is inflated once and reused, and setup
 * runs once per instance, while each onActivityCreated pass also refreshes the toolbar and the
 * activity refresh hook and may reload. callGetOrderListApi is the single loader: offset "0"
 * starts a fresh list, and the scroll listener appends a null load-more row and asks for the next
 * offset. The list is shared with the adapter, so every change is followed by a notify call. The
 * loading flag keeps page requests from overlapping. Adapter row callbacks open an order's detail,
 * post a status change that removes the row and flags the sibling tab for reload, or send a
 * late-delivery notification.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.DailyMenuOrderListAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentRefreshListener;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DailyMenuOrderDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DailyMenuOrderListModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragDailyMenuOrdersList extends Fragment {

    private static FragDailyMenuOrdersList mInstance;
    private String TAG = FragDailyMenuOrdersList.class.getSimpleName();
    private View rootView;
    private Context mContext;
    /**
     * Becomes true on the first onActivityCreated, so views, listeners and the first fetch are set
     * up once per instance even when the fragment comes back from the back stack and the method
     * runs again.
     */
    private boolean mAlreadyLoaded;
    /**
     * The manager id defaults to an empty string when nothing is stored. The type comes from the
     * "type" argument; it is sent with every list request, picks which reload flag a status change
     * writes, and is handed on to the detail screen.
     */
    private String strManagerId, type;

    private RecyclerView mRecyclerViewProduct;
    private SwipeRefreshLayout mPullToRefresh;
    private ShimmerFrameLayout mShimmerViewContainer;
    private TextView txtProductListNoRecord;

    private NpaLinearLayoutManager mLayoutManager;
    private DailyMenuOrderListAdapter mAdapter;

    /**
     * Scratch values from the last downward scroll, used only to decide whether the last row has
     * been reached.
     */
    private int firstVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Starts true, so scrolling cannot request a page before the first page has arrived.
     */
    private boolean loading = true;

    /**
     * The adapter gets this same list instance, so rows added or removed here must be followed by
     * a notify call on mAdapter.
     */
    private ArrayList<DailyMenuOrderListModel> mOrderListModelArrayList = new ArrayList<>();
    /**
     * Holds the first order returned by the detail request; a reply with no data leaves the
     * earlier value in place.
     */
    private DailyMenuOrderDetailModel orderDetailModel;

    /**
     * Returns the fragment whose onCreateView ran most recently, or null if none has run yet or
     * that fragment is destroyed.
     */
    public static FragDailyMenuOrdersList getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so returning to this fragment shows
        // the rows already loaded instead of a blank layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_daily_menu_order_list, container, false);
        }
        // Set on every view creation, so getInstance returns the fragment that most recently built
        // its view.
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first pass fetches offset "0" itself, so the flag below must not start a second,
        // overlapping fetch of the same page.
        boolean firstPass = !mAlreadyLoaded;

        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;

            // Every later request sends this id; with nothing stored it is the empty string.
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");

            if (getArguments() != null) {
                type = getArguments().getString("type");
            }

            // Order matters: the views must exist before the adapter and scroll listener are
            // attached to them, and both must exist before the first response arrives.
            initViews();
            setUpRecycleView();
            setUpLoadMoreListener();

            callGetOrderListApi("0");
        }

        // Runs on every pass, including returns from the back stack, because the activity's
        // toolbar and refresh hook have to be pointed back at this screen each time.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragDailyMenuOrdersList(),
                    gettingString(R.string.daily_menu_orders));

            // Only the type "0" list registers with the activity's refresh hook, so an
            // activity-triggered refresh reloads only that list.
            if (type.equalsIgnoreCase("0")) {
                ((ActHome) mContext).setFragmentRefreshListener(new FragmentRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadDataTab();
                    }
                });
            }

            // When the order status flag is set, the list is reloaded (unless this is the first
            // pass), and the flag is reset to false 400 ms later on the main thread.
            if (PreferenceConnector.readBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", false)) {
                if (!firstPass)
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
     * Clears first so the response starts from an empty list. An offset "0" fetch then replaces
     * the rows instead of adding to them.
     */
    public void reloadDataTab() {
        mOrderListModelArrayList.clear();
        callGetOrderListApi("0");
    }

    private void initViews() {
        // Reads from rootView, so it depends on onCreateView having already run.
        mRecyclerViewProduct = rootView.findViewById(R.id.recyclerViewDailyMenuOrderList);

        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_daily_menu);
        txtProductListNoRecord = rootView.findViewById(R.id.txtDailyMenuNoRecord);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshDailyMenuOrderList);

        txtProductListNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());

        // A pull-to-refresh does not clear the rows here. They stay on screen until the reply
        // arrives, which clears them first.
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Uses the activity context kept in mContext.
     */
    private String gettingString(int strResId) {
        return mContext.getResources().getString(strResId);
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        // The adapter receives the list itself, not a copy, which is why row positions from its
        // callbacks index straight into mOrderListModelArrayList.
        mAdapter = new DailyMenuOrderListAdapter(mContext, mOrderListModelArrayList);
        mRecyclerViewProduct.setAdapter(mAdapter);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new DailyMenuOrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                DailyMenuOrderListModel model = mOrderListModelArrayList.get(position);

                // The order id and type are set on the new fragment's fields before the switch, so
                // the detail screen has them from its start.
                FragDailyMenuOrderDetail detail = new FragDailyMenuOrderDetail();
                detail.strDailyMenuOrderId = model.getDailyMenuOrderId();
                detail.type = type;
                ((ActHome) mContext).switchContent(detail,
                        FragDailyMenuOrderDetail.class.getSimpleName(), true);
            }
        });

        mAdapter.setOnViewDetailClickListener(new DailyMenuOrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The status to post depends on the row's flags. A confirm flag of "1" gives "2";
                // otherwise a delivered flag of "1" gives "3"; with neither set, an empty status
                // string is sent.
                DailyMenuOrderListModel model = mOrderListModelArrayList.get(position);

                String strOrderId = model.getDailyMenuOrderId();
                String strOrderStatus = "";

                if (model.getIsConfirmShow().equals("1")) {
                    strOrderStatus = "2";
                } else if (model.getIsDeliveredShow().equals("1")) {
                    strOrderStatus = "3";
                }

                callPostDailyOrderStatusApi(strOrderId, strOrderStatus, position);
            }
        });

        mAdapter.setOnLateDeliveryBtnClickListener(new DailyMenuOrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Passes the row's user id and order id to the notification call.
                callSendDeliveryLateNotificationApi(mOrderListModelArrayList.get(position).getUserId(),
                        mOrderListModelArrayList.get(position).getDailyMenuOrderId());
            }
        });
    }

    private void setUpLoadMoreListener() {
        mRecyclerViewProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger the next page.
                if (dy > 0) //check for scroll down
                {
                    firstVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // The last row is on screen when the first visible index plus the visible
                    // count reaches the total. For example, first visible 5 and 5 visible with 10
                    // items gives 10 == 10. The zero check stops an empty list from triggering a
                    // load.
                    if ((firstVisibleItems + visibleItemCount) == totalItemCount &&
                            totalItemCount != 0 && !loading) {
                        loading = true;

                        // A null entry is appended as the load-more row; it must stay the last
                        // element until the next response or failure, which removes it.
                        mOrderListModelArrayList.add(null);
                        // The insert notice is posted to run after this scroll callback returns,
                        // since RecyclerView objects to adapter changes made inside a scroll
                        // callback.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemInserted(mOrderListModelArrayList.size() - 1);
                            }
                        });

                        // Because the placeholder was just added, size minus one equals the count
                        // of real rows, which is the next offset. With 10 rows loaded, the list
                        // grows to 11 and "10" is requested.
                        callGetOrderListApi(String.valueOf(mOrderListModelArrayList.size() - 1));
                    }
                }
            }
        });
    }

    /**
     * Pull-to-refresh asks for offset "0" without clearing. onResponse sees isRefreshing and
     * clears the old rows only when the reply arrives.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetOrderListApi("0");
        }
    };

    /**
     * The argument is the offset of the first row wanted, sent as a string. "0" starts a fresh
     * list, and any other value continues after the rows already held.
     */
    private void callGetOrderListApi(String strLimit) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            // Each fetch restarts the shimmer, and any reply or failure hides the container again.
            mShimmerViewContainer.startShimmerAnimation();
            // Undoes an earlier empty state, so rows from this fetch become visible again.
            if (mRecyclerViewProduct.getVisibility() == View.GONE) {
                mRecyclerViewProduct.setVisibility(View.VISIBLE);
                txtProductListNoRecord.setVisibility(View.GONE);
            }

            Call<JsonArrayResponse<DailyMenuOrderListModel>> callDailyMenuOrderList
                    = ApiClient.getClient().getDailyMenuOrdersList(strManagerId, strLimit, type);

            callDailyMenuOrderList.enqueue(new Callback<JsonArrayResponse<DailyMenuOrderListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<DailyMenuOrderListModel>> call,
                                       Response<JsonArrayResponse<DailyMenuOrderListModel>> response) {

                    // Runs before the placeholder removal below, so a refreshed list is empty by
                    // the time that check runs and no real row is dropped.
                    if (mPullToRefresh.isRefreshing()) {
                        mOrderListModelArrayList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    // The shimmer and the refresh spinner stop for every reply, whatever its
                    // status code.
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    // Drops the last entry whenever the list holds any. For a load-more request
                    // that entry is the null row added by the scroll listener. The offset "0"
                    // paths reach this point with an empty list, so nothing is removed for them.
                    if (mOrderListModelArrayList != null && mOrderListModelArrayList.size() > 0) {
                        mOrderListModelArrayList.remove(mOrderListModelArrayList.size() - 1);
                        // After the removal, size equals the index the placeholder had. For
                        // example, 11 entries become 10, and position 10 is reported removed.
                        mAdapter.notifyItemRemoved(mOrderListModelArrayList.size());
                    }

                    // A non-200 code or an empty body ends here with no message, after the
                    // shimmer, spinner and placeholder have been cleared.
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // New rows go after the existing ones, so an offset "0" fetch relies
                            // on the list having been cleared earlier.
                            mOrderListModelArrayList.addAll(response.body().getData());
                            // Here loading is cleared only after a successful page. After an empty
                            // page or an error reply, scrolling asks for nothing more until a later
                            // fetch succeeds.
                            loading = false;
                            mAdapter.notifyDataSetChanged();

                        } else {
                            String strMsg = response.body().getMessage();
                            // "no_record_found" with no rows shows the empty state. With rows
                            // already listed, it marks the end of paging and stays silent. Any
                            // other message goes to the status-code helper.
                            if (strMsg.equals("no_record_found") &&
                                    mOrderListModelArrayList.size() < 1) {
                                mRecyclerViewProduct.setVisibility(View.GONE);
                                txtProductListNoRecord.setVisibility(View.VISIBLE);
                            } else {
                                if (!strMsg.equals("no_record_found")) {
                                    MessageStatusCode.showErrorMessageByStatusCode(strMsg, mContext);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<DailyMenuOrderListModel>> call, Throwable t) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    // A failed next page takes its placeholder off, and scrolling may ask again.
                    if (!mOrderListModelArrayList.isEmpty() && mOrderListModelArrayList.get(mOrderListModelArrayList.size() - 1) == null) {
                        mOrderListModelArrayList.remove(mOrderListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mOrderListModelArrayList.size());
                        loading = false;
                    }
                    // Failures are reported in the same way for first loads, refreshes and next
                    // pages.
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * adapterPosition must index mOrderListModelArrayList when the call is made, because the
     * clicked row is read right away. The loader shown here is dismissed by either callback.
     */
    private void callPostDailyOrderStatusApi(String strOrderId, String strOrderStatus, int adapterPosition) {
        Log.e(TAG, "strOrderStatus   ===== " + strOrderStatus);
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            // Captured before the request is sent, so the reply can remove this object whatever
            // has happened to positions in the meantime.
            final DailyMenuOrderListModel clicked = mOrderListModelArrayList.get(adapterPosition);

            Call<JsonArrayResponse<DailyMenuOrderDetailModel>> callUpdateOrderStatus
                    = ApiClient.getClient().postDailyOrderStatus(strManagerId, strOrderId, strOrderStatus);

            callUpdateOrderStatus.enqueue(new Callback<JsonArrayResponse<DailyMenuOrderDetailModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call,
                                       Response<JsonArrayResponse<DailyMenuOrderDetailModel>> response) {

                    // Dismissed before any checks, so the loader goes away even when the reply is
                    // an error.
                    CommonUtils.dismissLoader();

                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // An empty data array counts as no order, like a null one.
                            DailyMenuOrderDetailModel detailModel = response.body().getData().isEmpty() ? null : response.body().getData().get(0);
                            if (detailModel != null) {
                                // The row removed is the one tapped, if a reload meanwhile has
                                // not replaced it.
                                mOrderListModelArrayList.remove(clicked);
                                // A full data-set notify is used because only the object, not its
                                // current position, is known here.
                                mAdapter.notifyDataSetChanged();

                                // Type "0" sets RELOAD_TAB_ONE and type "1" sets RELOAD_TAB_TWO to
                                // "YES". Other types write neither flag.
                                if (type.equalsIgnoreCase("0") || type.equalsIgnoreCase("1")) {
                                    if (type.equalsIgnoreCase("0")) {
                                        PreferenceConnector.writeString(mContext,
                                                "RELOAD_TAB_ONE", "YES");
                                    } else if (type.equalsIgnoreCase("1")) {
                                        PreferenceConnector.writeString(mContext,
                                                "RELOAD_TAB_TWO", "YES");
                                    }
                                }

                                // Only status "2" goes on to fetch the order's detail. It starts
                                // after this reply, so its loader follows this one.
                                if (strOrderStatus.equals("2")) {
                                    callGetDailyOrderDetailApi(strOrderId);
                                }
                            }

                        } else {
                            String strMsg = response.body().getMessage();
                            MessageStatusCode.showErrorMessageByStatusCode(strMsg, mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * Fetches one order's detail for the stored manager id and keeps the first entry of the reply
     * in orderDetailModel.
     */
    private void callGetDailyOrderDetailApi(String strOrderId) {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);

            Call<JsonArrayResponse<DailyMenuOrderDetailModel>> callOrderDetail
                    = ApiClient.getClient().getDailyOrderDetail(strManagerId, strOrderId);

            callOrderDetail.enqueue(new Callback<JsonArrayResponse<DailyMenuOrderDetailModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call,
                                       Response<JsonArrayResponse<DailyMenuOrderDetailModel>> response) {
                    CommonUtils.dismissLoader();

                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // A successful reply with an empty array leaves orderDetailModel as it
                            // was.
                            if (response.body().getData().size() > 0) {
                                orderDetailModel = response.body().getData().get(0);
                            }
                        } else {
                            String strMsg = response.body().getMessage();
                            MessageStatusCode.showErrorMessageByStatusCode(strMsg, mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<DailyMenuOrderDetailModel>> call, Throwable t) {
                    Log.e(TAG, "Throwable ====== " + t.getMessage());
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }

    /**
     * The loader is shown before the request is queued and dismissed in both callbacks. The
     * snackbar style argument here is 1 for both success and failure, whereas the other calls pass
     * 0.
     */
    private void callSendDeliveryLateNotificationApi(String userId, String strOrderId) {
        CommonUtils.showLoader(mContext);

        Call<JsonObjectResponse> callSendDeliveryLateNotification = ApiClient.getClient()
                .sendDeliveryLateNotification(strManagerId, userId, strOrderId);

        callSendDeliveryLateNotification.enqueue(new Callback<JsonObjectResponse>() {
            @Override
            public void onResponse(Call<JsonObjectResponse> call, Response<JsonObjectResponse> response) {
                CommonUtils.dismissLoader();

                if (response.code() == 200 && response.body() != null) {
                    // Success gives a confirmation snackbar. An error result goes to the
                    // status-code helper, and a non-200 code or empty body shows nothing.
                    if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                        CommonUtils.showSnackbarWithoutView(mContext.getResources()
                                .getString(R.string.notification_sent_successful), mContext, 1);

                    } else {
                        String strMsg = response.body().getMessage();
                        MessageStatusCode.showErrorMessageByStatusCode(strMsg, mContext);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error),
                        mContext, 1);

                Log.e(TAG, "Throwable ====== " + t.getMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // The kept rootView still has the old container as its parent. It is detached here
            // because a view with a parent cannot be added to the new container when onCreateView
            // returns it again.
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The static instance must not keep a destroyed screen, and its activity, in memory.
        if (mInstance == this)
            mInstance = null;
        super.onDestroy();
    }

}
