/*
 * Shows a paged list of messages for the manager id held in preferences, loading further pages as
 * the user scrolls down and reloading from offset 0 on pull-to-refresh. The scroll listener and
 * the request callbacks share the list, the adapter and the loading flag. Reaching the bottom sets
 * loading, appends a null placeholder row and requests the next offset. The callback removes the
 * last row, appends the new items and clears loading. Tapping a row opens booking details when its
 * booking id is not "0", and order details otherwise.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.MessagesListAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentTAG;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.MessagesModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragMessages extends Fragment {
    private Context mContext;
    private View rootView;
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private ArrayList<MessagesModel> mMessagesModelArrayList = new ArrayList<>();
    private int visibleItemCount, totalItemCount, firstVisibleItems;
    /**
     * Starts true, so no page is requested by scrolling until the first load succeeds. A 200 reply
     * whose RESULT is not the success value leaves it true, so once the server reports no more
     * records, scrolling stops requesting pages.
     */
    private boolean loading = true;
    private ShimmerFrameLayout mShimmerViewContainer;
    private MessagesListAdapter mAdapter;
    private SwipeRefreshLayout mPullToRefresh;
    private TextView txtProductListNoRecord;

    private String TAG = FragMessages.class.getSimpleName();
    private String strManagerId;
    /**
     * Guards the one-time setup and the first request, as in the login form.
     */
    private boolean mAlreadyLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_messages, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            // Read once at first setup, with an empty string if none is stored; every page request
            // uses this value.
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
            initViews();
            setUpRecycleView();
            setUpLoadMoreListener();
            // The first load starts at offset "0".
            callGetMessageListApi("0");
        }
        // Runs on every activity creation, not only the first, so the toolbar title is set each
        // time the fragment is shown again.
        if (mContext != null)
            ((ActHome) mContext).setUpToolBar(new FragMessages(), gettingString(R.string.nav_menu_3));
    }

    // DATA BINDINGS MENTHOD
    private void initViews() {
        mRecyclerView = rootView.findViewById(R.id.recyclerViewMessages);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_messages);
        txtProductListNoRecord = rootView.findViewById(R.id.txtNoRecordMessages);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshMessages);

        txtProductListNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
    }

    private String gettingString(int res) {
        return mContext.getResources().getString(res);
    }

    // SETUP RECYCLERVIEW
    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // The adapter is given this same list object, so each change to mMessagesModelArrayList
        // below is followed by a notify call.
        mAdapter = new MessagesListAdapter(mContext, mMessagesModelArrayList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new MessagesListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                MessagesModel temp = mMessagesModelArrayList.get(position);
                // A booking id of "0" (case-insensitive) marks an order message; any other value
                // opens the booking.
                if (!temp.getBookingId().equalsIgnoreCase("0")) {
                    FragBookingDetail mFrag = new FragBookingDetail();
                    mFrag.strBookingId = temp.getBookingId();
                    ((ActHome) mContext).switchContent(mFrag, FragBookingDetail.class.getSimpleName(), true);
                } else {
                    FragOrderDetail mFrag = new FragOrderDetail();
                    mFrag.strOrderId = temp.getOrderId();
                    mFrag.type = "0";
                    ((ActHome) mContext).switchContent(mFrag, FragmentTAG.FRAG_ORDER_DETAIL, true);
                }
            }
        });
    }

    // LOAD MORE WHEN SCROLLED TO THE END
    private void setUpLoadMoreListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked.
                if (dy > 0) {
                    firstVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // Fires when the last item is visible: for example, first visible 5 plus 5
                    // children equals 10 items. The non-zero and !loading checks stop requests on
                    // an empty list and while one is pending.
                    if ((firstVisibleItems + visibleItemCount) == totalItemCount && totalItemCount != 0 && !loading) {

                        loading = true;
                        // The null entry is the load-more placeholder row; it is removed by
                        // position in onResponse and by null match on failure.
                        mMessagesModelArrayList.add(null);

                        // The insert is posted to run later, so the adapter is not changed inside
                        // the scroll callback.
                        recyclerView.post(new Runnable() {
                            public void run() {
                                mAdapter.notifyItemInserted(mMessagesModelArrayList.size() - 1);
                            }
                        });

                        // The offset sent is the count of real rows: with 10 rows loaded, the
                        // placeholder makes 11 entries and "10" is sent.
                        callGetMessageListApi(String.valueOf(mMessagesModelArrayList.size() - 1));
                    }
                }
            }

        });

    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Requests from offset 0. The old rows are cleared only when the reply arrives, while
            // the spinner is still showing.
            callGetMessageListApi("0");
        }
    };

    // GET MESSAGE LIST API
    /*
     * store u_id         : String Manager ID of the store
     * pagecount    : String Page Count
     *
     * */

    private void callGetMessageListApi(String page_count) {

        if (!CommonUtils.isConnectingToInternet(mContext)) {
            // a load-more placeholder goes again (its insert is still posted), so paging resumes
            if (mMessagesModelArrayList.remove(null)) {
                mAdapter.notifyDataSetChanged();
                loading = false;
            }
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        } else {
            mShimmerViewContainer.startShimmerAnimation();

            // Shows the list again if an earlier empty reply hid it behind the no-record text.
            if (mRecyclerView.getVisibility() == View.GONE) {
                mRecyclerView.setVisibility(View.VISIBLE);
                txtProductListNoRecord.setVisibility(View.GONE);
            }

            Call<JsonArrayResponse<MessagesModel>> call = ApiClient.getClient().getMessageList(strManagerId, page_count);

            call.enqueue(new Callback<JsonArrayResponse<MessagesModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<MessagesModel>> call, Response<JsonArrayResponse<MessagesModel>> response) {

                    // Refresh is detected by the spinner still showing, so this clear must come
                    // before setRefreshing(false) below.
                    if (mPullToRefresh.isRefreshing()) {
                        mMessagesModelArrayList.clear();
                    }

                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    // Drops the last row, which is the placeholder on a paging request; after a
                    // refresh clear, or on the first load, the list is empty and nothing is
                    // removed.
                    if (mMessagesModelArrayList != null && mMessagesModelArrayList.size() > 0) {
                        mMessagesModelArrayList.remove(mMessagesModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mMessagesModelArrayList.size());
                    }

                    if (response.code() == 200) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // New items are appended after the existing rows; clearing loading
                            // lets the next scroll request another page.
                            mMessagesModelArrayList.addAll(response.body().getData());
                            loading = false;
                            mAdapter.notifyDataSetChanged();


                        } else {
                            String strError = response.body().getMessage();
                            // no_record_found shows the empty text only when no rows remain; on a
                            // later page it just ends paging, because loading stays true.
                            if (strError.equals("no_record_found")) {
                                if (mMessagesModelArrayList.size() < 1) {
                                    mRecyclerView.setVisibility(View.GONE);
                                    txtProductListNoRecord.setVisibility(View.VISIBLE);
                                }
                            } else if (!strError.equals("no_record_found")) {
                                MessageStatusCode.showErrorMessageByStatusCode(strError, mContext);
                            }

                        }
                    } else {
                        // A non-200 code clears loading, so the next scroll to the bottom tries
                        // again.
                        loading = false;
                        CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                    }

                }

                @Override
                public void onFailure(Call<JsonArrayResponse<MessagesModel>> call, Throwable t) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    // remove(null) succeeds only when a placeholder is present, so loading is
                    // cleared only after a failed paging request; a failed first load leaves it
                    // true.
                    if (mMessagesModelArrayList.remove(null)) {
                        mAdapter.notifyItemRemoved(mMessagesModelArrayList.size());
                        loading = false;
                    }
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }
            });
        }
    }

}
