/*
 * Shows one paged list of bookings for the manager id stored in preferences, filtered by type,
 * fetching pages through ApiClient into an ArrayList that is also handed to BookingListAdapter.
 * The first page loads once per instance in onActivityCreated. Scrolling to the end appends a null
 * footer row and asks for the next page at an offset equal to the rows already loaded, while
 * pull-to-refresh and reloadDataTab fetch offset 0 again. The loading flag decides when paging may
 * start. The detail button posts a status change, drops the row and sets a preference flag that
 * another screen reads to reload itself.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.BookingListAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentRefreshListener;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.BookingListModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragBookingList extends Fragment {

    /**
     * Holds the instance whose view was created most recently. It is null until the first
     * onCreateView, and again once that instance is destroyed.
     */
    private static FragBookingList mInstance;
    /**
     * Inflated once and returned by every later onCreateView, so the list and its rows survive the
     * view being torn down and rebuilt; onDestroyView detaches it from its old parent for that
     * reason.
     */
    private View rootView;
    private Context mContext;
    /**
     * Set on the first onActivityCreated so views, adapter, listeners and the first fetch are set
     * up only once per instance, matching the kept rootView.
     */
    private boolean mAlreadyLoaded;
    /**
     * Sent to the server as the booking filter with every list request; the tab screen sets it
     * before the fragment is added.
     */
    public String type;

    private NpaLinearLayoutManager mLayoutManager;
    private ShimmerFrameLayout mShimmerViewContainer;
    private RecyclerView mRecyclerViewProduct;
    private SwipeRefreshLayout mPullToRefresh;
    private TextView txtProductListNoRecord;
    /**
     * Read from preferences with an empty default and sent with every list and status request.
     */
    private String strManagerId;
    private boolean loading = true;
    private int visibleItemCount, firstVisibleItems, totalItemCount;
    private BookingListAdapter mAdapter;
    /**
     * The same list object is given to BookingListAdapter, and each change made here is followed
     * by a notify call on the adapter.
     */
    private ArrayList<BookingListModel> mBookingListModelArrayList = new ArrayList<>();
    private String TAG = FragBookingList.class.getSimpleName();


    /**
     * Returns whichever instance last created its view, or null; both booking tabs are this class,
     * so it is the tab whose view was created last, not necessarily the one on screen.
     */
    public static FragBookingList getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the earlier view keeps the loaded rows when the fragment comes back from the
        // back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_booking_list, container, false);
        }
        mInstance = this;
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // type is a plain field: an instance the fragment manager made anew from saved state
        // (after a rotation, say) takes it back from there.
        if (savedInstanceState != null)
            type = savedInstanceState.getString("type");
        // The first pass fetches offset "0" itself, so the flag below must not start a second,
        // overlapping fetch of the same page.
        boolean firstPass = !mAlreadyLoaded;
        if (!mAlreadyLoaded) {
            // mContext must be set before initViews and the first fetch, which both use it.
            mContext = getActivity();
            mAlreadyLoaded = true;
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
            initViews();
            setUpRecycleView();
            setUpLoadMoreListener();
            callGetBookingListApi("0");
        }

        if (mContext != null)
        {
            // Only the list whose type is "0" registers itself with ActHome, so ActHome's refresh
            // reaches that tab's reloadDataTab.
            if (type.equalsIgnoreCase("0")) {

                ((ActHome) mContext).setFragmentRefreshListener(new FragmentRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadDataTab();
                    }
                });
            }

            // A list coming back after its first pass reloads from offset 0 when this preference
            // flag is set.
            if(PreferenceConnector.readBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", false))
            {
                if (!firstPass)
                    reloadDataTab();
                //Reset boolean
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreferenceConnector.writeBoolean(mContext, "IS_ORDER_STATUS_MODIFIED", false);
                    }
                },400);
            }
        }
    }

    /**
     * Public entry point used by ActHome's refresh listener and by the order-status flag check
     * above.
     */
    public void reloadDataTab()
    {
        // Clearing first makes offset "0" replace the list instead of appending a duplicate first
        // page. The adapter is told at once, so no click or scroll reaches a row the list lost.
        mBookingListModelArrayList.clear();
        mAdapter.notifyDataSetChanged();
        callGetBookingListApi("0");
    }

    /**
     * Looks views up in the kept rootView, so it must run after onCreateView; pull-to-refresh is
     * wired here to onRefreshListener.
     */
    private void initViews()
    {
        mRecyclerViewProduct = rootView.findViewById(R.id.recyclerViewBookingList);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_booking_list);
        txtProductListNoRecord = rootView.findViewById(R.id.booking_list_txtNoRecord);
        mPullToRefresh =  rootView.findViewById(R.id.swipeRefreshBookingList);
        txtProductListNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Resolves through the stored activity context, so it still works in a network callback that
     * arrives after the fragment is detached, where Fragment.getString would throw.
     */
    private String gettingString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * The layout manager is kept in a field because the scroll listener reads visible positions
     * from it.
     */
    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false);
        mAdapter = new BookingListAdapter(mContext, mBookingListModelArrayList);
        mRecyclerViewProduct.setAdapter(mAdapter);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);
        mAdapter.setOnRecyclerViewItemClickListener(new BookingListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {

                BookingListModel bean = mBookingListModelArrayList.get(position);
                FragBookingDetail fragmentOrderDetail = new FragBookingDetail();
                // The detail screen gets only the booking id, set as a field before switchContent
                // shows it.
                fragmentOrderDetail.strBookingId = bean.getBookId();
                ((ActHome) mContext).switchContent(fragmentOrderDetail, FragBookingDetail.class.getSimpleName(),true);
            }
        });

        mAdapter.setOnViewDetailClickListener(new BookingListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {

                BookingListModel bean = mBookingListModelArrayList.get(position);
                String strBookId = bean.getBookId();
                String strOrderStatus;
                // A pending booking is moved to complete, compared without case; for any other
                // status the empty string is sent. Example: a row in BOOKING_STATUS_PENDING posts
                // BOOKING_STATUS_COMPLETE.
                if (bean.getStatus().equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING))
                    strOrderStatus = Constant.BOOKING_STATUS_COMPLETE;
                else
                    strOrderStatus = "";

                callPostOrderStatusApi(strBookId, strOrderStatus, position);
            }
        });
    }

    private void setUpLoadMoreListener()
    {
        mRecyclerViewProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward moves never start a page.
                if (dy > 0) {
                    firstVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // Fires when the last item is on screen. For example, first visible 15 plus 5
                    // visible equals 20 total. loading starts true and becomes false only after a
                    // successful page or a next page lost on the network, so nothing pages before
                    // the first page arrives or after a page the server refused.
                    if ((firstVisibleItems + visibleItemCount == totalItemCount) && totalItemCount != 0 && !loading) {
                        //The End
                        loading = true;
                        // The null entry is the loading footer, added before the request and taken
                        // off in onResponse or onFailure.
                        mBookingListModelArrayList.add(null);
                        // The insert is notified through post because RecyclerView rejects adapter
                        // changes made inside a scroll callback. The offset sent next is the size
                        // less the footer, the count of real rows: 20 loaded rows plus the footer
                        // make 21 entries, so offset "20".
                        recyclerView.post(new Runnable() {
                            public void run() {
                                mAdapter.notifyItemInserted(mBookingListModelArrayList.size() - 1);
                            }
                        });
                        // Load API
                        callGetBookingListApi(String.valueOf(mBookingListModelArrayList.size() - 1));
                    }
                }
            }
        });
    }

    /**
     * Pull-to-refresh asks for offset 0 without clearing; the old rows stay on screen until the
     * reply, whose onResponse clears them while the spinner is still showing.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetBookingListApi("0");
        }
    };

    /**
     * Fetches one page at the given offset, "0" for the first page. Offline, it only shows a
     * snackbar and sends no request.
     */
    private void callGetBookingListApi(final String mStrOffset)
    {
        if (CommonUtils.isConnectingToInternet(mContext))
        {
            mShimmerViewContainer.startShimmerAnimation();

            // Undoes the no-record state left by an earlier empty reply, so new rows can show.
            if (mRecyclerViewProduct.getVisibility() == View.GONE) {
                mRecyclerViewProduct.setVisibility(View.VISIBLE);
                txtProductListNoRecord.setVisibility(View.GONE);
            }

            Call<JsonArrayResponse<BookingListModel>> call = ApiClient.getClient().getBookingList(strManagerId, type, mStrOffset);
            call.enqueue(new Callback<JsonArrayResponse<BookingListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<BookingListModel>> call, Response<JsonArrayResponse<BookingListModel>> response) {

                    // isRefreshing is true only on the pull-to-refresh path, so this is where that
                    // path swaps out the old rows; it must come before setRefreshing(false) below.
                    if (mPullToRefresh.isRefreshing()) {
                        mBookingListModelArrayList.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    // Drops the last entry, which on a next-page reply is the null footer; after a
                    // pull-to-refresh or reloadDataTab the list is empty here and nothing is
                    // removed.
                    if (mBookingListModelArrayList != null && mBookingListModelArrayList.size() > 0) {
                        mBookingListModelArrayList.remove(mBookingListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mBookingListModelArrayList.size());
                    }

                    // A code other than 200 or an empty body leaves the list as it stands, with no
                    // message.
                    if (response.code() == 200 && response.body() != null) {

                        Log.e(TAG, "url          ===== " + call.request().url());
                        Log.e(TAG, "response     ===== " + new Gson().toJson(response.body()));

                        // Here loading returns to false only on success, which lets the scroll
                        // listener request the next page.
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                            /* success case */
                            mBookingListModelArrayList.addAll(response.body().getData());
                            loading = false;
                            mAdapter.notifyDataSetChanged();

                        } else {
                            /* failure case */
                            String strMessage = response.body().getMessage();

                            // no_record_found with no rows means an empty result, shown as the
                            // no-record text; with rows already listed it marks the end of paging
                            // and nothing is shown.
                            if (strMessage.equals("no_record_found") && mBookingListModelArrayList.size() < 1)
                            {
                                mRecyclerViewProduct.setVisibility(View.GONE);
                                txtProductListNoRecord.setVisibility(View.VISIBLE);
                            }
                            else if (!strMessage.equals("no_record_found"))
                                MessageStatusCode.showErrorMessageByStatusCode(strMessage, mContext);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<BookingListModel>> call, Throwable t) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    // A failed next page takes its loading footer off, and scrolling may ask again.
                    if (!mBookingListModelArrayList.isEmpty() && mBookingListModelArrayList.get(mBookingListModelArrayList.size() - 1) == null) {
                        mBookingListModelArrayList.remove(mBookingListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mBookingListModelArrayList.size());
                        loading = false;
                    }
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        }
        else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
    }


    /**
     * Posts the new status for one booking; a loader is shown until either callback dismisses it.
     */
    private void callPostOrderStatusApi(String strBookingId, String strOrderStatus, final int position) {
        Log.e(TAG, "strOrderStatus   ===== " + strOrderStatus);

        if (CommonUtils.isConnectingToInternet(mContext))
        {
            CommonUtils.showLoader(mContext);
            // Taken by reference now, because position may point at a different row by the time
            // the reply arrives.
            final BookingListModel clicked = mBookingListModelArrayList.get(position);
            Call<JsonObjectResponse<BookingListModel>> call = ApiClient.getClient().postBookingStatus(strManagerId, strBookingId, strOrderStatus);
            call.enqueue(new Callback<JsonObjectResponse<BookingListModel>>() {
                @Override
                public void onResponse(Call<JsonObjectResponse<BookingListModel>> call, Response<JsonObjectResponse<BookingListModel>> response) {

                    CommonUtils.dismissLoader();
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            /* success case */
                            BookingListModel bean = response.body().getObject();
                            // Only a non-null returned object counts as applied; a YES result with
                            // no object leaves the list unchanged.
                            if (bean != null) {
                                //Order Status has been Changed; the clicked row goes, if a reload has not replaced it
                                mBookingListModelArrayList.remove(clicked);
                                mAdapter.notifyDataSetChanged();

                                //Reload Tab Data at New Status Tab
                                if (type.equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING) || type.equalsIgnoreCase(Constant.BOOKING_STATUS_COMPLETE))
                                {
                                    if (type.equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING))
                                        PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "YES");
                                    else if (type.equalsIgnoreCase(Constant.BOOKING_STATUS_COMPLETE))
                                        PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "YES");
                                }
                            }

                        } else
                            MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }

                @Override
                public void onFailure(Call<JsonObjectResponse<BookingListModel>> call, Throwable t) {
                    CommonUtils.dismissLoader();
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        }
        else
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onActivityCreated; the key "type" must match there.
        outState.putString("type", type);
    }

    @Override
    public void onDestroyView() {
        // A View can have only one parent, and the next onCreateView returns this same view to a
        // new container, so it is taken out of the old one here.
        if (rootView != null) {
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
