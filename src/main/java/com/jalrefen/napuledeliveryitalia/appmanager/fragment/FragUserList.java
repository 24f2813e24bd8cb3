/*
 * Shows a manager's users in a paged, pull-to-refresh list, loaded from a server endpoint that
 * takes the manager id and a row offset. The layout is inflated once and reused, and the one-time
 * setup in onActivityCreated reads the manager id from preferences and binds the views. When the
 * user scrolls to the end, the scroll listener appends a null placeholder row and asks
 * callGetUserListApi for the next offset. The callbacks then drop the placeholder and append the
 * returned rows. The loading flag is shared by the listener and the callbacks, so only one page
 * request is in flight at a time.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.OrderListAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.UserListModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragUserList extends Fragment {

    private View rootView;
    private Context mContext;
    private RecyclerView mRecyclerViewUsers;
    private NpaLinearLayoutManager mLayoutManager;
    private OrderListAdapter mAdapter;
    /**
     * Backing rows for the adapter. Besides real rows, it may end with one null entry that stands
     * for the load-more placeholder while a page is being fetched.
     */
    private ArrayList<UserListModel> mUserListModelArrayList = new ArrayList<>();
    /**
     * Set on the first onActivityCreated, so view binding and the manager id read happen once per
     * fragment instance, even when the view is attached again.
     */
    private boolean mAlreadyLoaded;
    /**
     * Starts true, so the scroll listener sends no page request until a callback or the offline
     * branch sets it back to false.
     */
    private boolean loading = true;
    private TextView txtProductListNoRecord;
    private ShimmerFrameLayout mShimmerViewContainer;
    private SwipeRefreshLayout mPullToRefresh;
    private String TAG = FragUserList.class.getSimpleName();
    private String strManagerId;
    /**
     * Scratch values from the last downward scroll; they are only read inside onScrolled.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItems;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reusing the inflated view keeps the bound views and the list contents when onCreateView
        // runs again for the same instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_user_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            // An empty string is the fallback when no manager id is stored, and it is sent to the
            // API as it is.
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
            initViews();
        }
        // Runs on every activity creation, not only the first, so the toolbar title is set each
        // time. The cast requires the host activity to be ActHome.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(new FragUserList(), gettingString(R.string.nav_menu_2));
        }
    }

    private void initViews() {
        mRecyclerViewUsers = rootView.findViewById(R.id.recyclerViewUserList);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_users);
        txtProductListNoRecord = rootView.findViewById(R.id.txtNoRecordUserList);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshUserList);

        txtProductListNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Resolves through mContext, so it only works after onActivityCreated has set that field.
     */
    private String gettingString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Pull-to-refresh here only shows the shimmer and empties the backing list.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            mUserListModelArrayList.clear();
        }
    };

    /**
     * mLayoutManager must be set before the scroll listener fires, because onScrolled reads
     * positions from it. Both item click listeners are registered with empty bodies.
     */
    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewUsers.setAdapter(mAdapter);
        mRecyclerViewUsers.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new OrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
            }
        });

        mAdapter.setOnViewDetailClickListener(new OrderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
            }
        });
    }

    private void setUpLoadMoreListener() {
        mRecyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Only a downward scroll can reach the end of the list, so upward and horizontal
                // moves are ignored.
                if (dy > 0) //check for scroll down
                {
                    firstVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // The end is reached when the first visible position plus the visible count
                    // equals the adapter count; for example, first 15 with 5 visible and 20 in
                    // total.
                    if ((firstVisibleItems + visibleItemCount) == totalItemCount) {
                        // An empty adapter also satisfies the equality (0 + 0 == 0), so it is
                        // excluded here.
                        if (totalItemCount != 0) {
                            // The loading flag stops a second request while one is in flight. It
                            // goes back to false after a "YES" response or a failed request.
                            if (!loading) {
                                loading = true;
                                // The insert notice is posted rather than sent at once, because
                                // RecyclerView does not allow adapter changes during a scroll
                                // callback.
                                mUserListModelArrayList.add(null);
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyItemInserted(mUserListModelArrayList.size() - 1);
                                    }
                                });
                                // The placeholder is not counted, so 20 loaded rows send offset
                                // "20".
                                callGetUserListApi(String.valueOf(mUserListModelArrayList.size() - 1));
                            }
                        }
                    }
                }

            }
        });
    }

    //Note : pass offset as 0 for initial loading and the current list size for pagination
    private void callGetUserListApi(String offset) {
        // When offline, no request is sent and the else branch runs instead.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            mShimmerViewContainer.startShimmerAnimation();
            // An earlier no_record_found result hid the list; a new request shows it again and
            // hides the empty-state text.
            if (mRecyclerViewUsers.getVisibility() == View.GONE) {
                mRecyclerViewUsers.setVisibility(View.VISIBLE);
                txtProductListNoRecord.setVisibility(View.GONE);
            }
            ApiClient.getClient().getUserListApi(strManagerId, offset).enqueue(new Callback<JsonArrayResponse<UserListModel>>() {
                @Override
                public void onResponse(@NonNull Call<JsonArrayResponse<UserListModel>> call, @NonNull Response<JsonArrayResponse<UserListModel>> response) {
                    CommonUtils.dismissLoader();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    // Drops the last row, whatever it holds, then reports the removal at the new
                    // size, which is that row's former index. For example, 21 rows with the
                    // placeholder at index 20 leave 20 rows and notify position 20.
                    if (mUserListModelArrayList != null && mUserListModelArrayList.size() > 0) {
                        mUserListModelArrayList.remove(mUserListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mUserListModelArrayList.size());
                    }
                    // Any other status code leaves the list as it is and shows the error.
                    if (response.code() == 200) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                        // Only a YES result, compared ignoring case, appends rows and reopens
                        // paging.
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            mUserListModelArrayList.addAll(response.body().getData());
                            loading = false;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            String strErrorMsg = response.body().getMessage();
                            // no_record_found swaps the list for the empty-state text; any other
                            // message goes to MessageStatusCode to be shown.
                            if (strErrorMsg.equals("no_record_found")) {
                                mRecyclerViewUsers.setVisibility(View.GONE);
                                txtProductListNoRecord.setVisibility(View.VISIBLE);
                            } else {
                                MessageStatusCode.showErrorMessageByStatusCode(strErrorMsg, mContext);
                            }
                        }
                    } else {
                        loading = false;
                        CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonArrayResponse<UserListModel>> call, @NonNull Throwable t) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    // A failed page drops its placeholder, so scrolling asks for it again.
                    if (mUserListModelArrayList.remove(null)) {
                        mAdapter.notifyItemRemoved(mUserListModelArrayList.size());
                        loading = false;
                    }
                    CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 0);
                }

            });

        } else {
            // When offline, no request is sent and the shimmer is not started; a load-more
            // placeholder goes again (its insert is still posted), so paging resumes.
            if (mUserListModelArrayList.remove(null)) {
                mAdapter.notifyDataSetChanged();
                loading = false;
            }
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }
    }
}
