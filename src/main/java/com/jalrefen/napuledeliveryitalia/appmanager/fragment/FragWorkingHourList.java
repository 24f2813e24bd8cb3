/*
 * Shows a manager's working-hour rows and lets the user step each row's gained count up or down or
 * mark the row complete. Each change is applied locally only after the server accepts it. The view
 * is inflated once, and the one-time setup reads the manager id, binds views, builds the adapter
 * over mWorkingHourModelArrayList and loads the rows. Pull-to-refresh reloads the rows, and the
 * load callback clears the list first while a refresh is in progress. Adapter button callbacks
 * send counter or complete requests; on a YES result, doIncreaseOrDecreaseOrderItems or
 * setCompleteCountToOrderItems updates the model at that position and redraws only that item.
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
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonObjectResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.WorkingHourDetailAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.WorkingHourDetailModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragWorkingHourList extends Fragment {

    private View rootView;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private WorkingHourDetailAdapter mAdapter;
    /**
     * The adapter is built over this same list instance, so the callbacks append to it or clear it
     * in place and then only notify the adapter.
     */
    private ArrayList<WorkingHourDetailModel> mWorkingHourModelArrayList = new ArrayList<>();
    /**
     * Set on the first onActivityCreated, so the views, the adapter and the first load are set up
     * once per instance, even when the view is attached again.
     */
    private boolean mAlreadyLoaded;
    private TextView txtTimeFromString, txtTimeToString, txtProdString, txtOrderedString, txtStateString, txtNoRecord;
    private ShimmerFrameLayout mShimmerViewContainer;
    private SwipeRefreshLayout mPullToRefresh;
    private String TAG = FragWorkingHourList.class.getSimpleName();
    private String strManagerId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reusing the inflated view keeps the bound views and the loaded rows when onCreateView
        // runs again for the same instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_working_hour_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Refreshed on every activity creation, unlike the manager id, so the callbacks and the
        // toolbar use the current activity.
        mContext = getActivity();

        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            // An empty string is the fallback when no manager id is stored, and it is sent to the
            // API as it is.
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
            initViews();
            setUpRecycleView();
            callGetWorkingHoursApi();
        }
        // Runs on every activity creation, so the toolbar title is set each time. The cast
        // requires the host activity to be ActHome.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, getResources().getString(R.string.working_detail));
        }
    }

    private void initViews() {
        txtTimeFromString = rootView.findViewById(R.id.txt_time_from_string);
        txtTimeToString = rootView.findViewById(R.id.txt_time_to_string);
        txtProdString = rootView.findViewById(R.id.txt_prod_string);
        txtOrderedString = rootView.findViewById(R.id.txt_ordered_string);
        txtStateString = rootView.findViewById(R.id.txt_state_string);
        mRecyclerView = rootView.findViewById(R.id.recyclerViewWorkingHourList);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_working_hour_list);
        txtNoRecord = rootView.findViewById(R.id.txtWorkingHourListNoRecord);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshWorkingHourList);

        mPullToRefresh.setOnRefreshListener(onRefreshListener);
    }

    private void setFont() {
        txtTimeFromString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtTimeToString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtProdString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtOrderedString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtStateString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    /**
     * A pull reloads all rows; the old rows are removed in the response callback, which still sees
     * isRefreshing as true at that point.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetWorkingHoursApi();
        }
    };

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // The adapter gets the same list instance, so later addAll and clear calls reach it
        // without rebuilding the adapter.
        mAdapter = new WorkingHourDetailAdapter(mContext, mWorkingHourModelArrayList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new WorkingHourDetailAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onIncreaseBtnClicked(int position) {
                // The adapter position indexes this same list. The row id goes to the server, and
                // the position is kept for the local update after success.
                WorkingHourDetailModel model = mWorkingHourModelArrayList.get(position);
                callUpdateCounterWorkingHoursApi(position, Constant.COUNTER_PLUS, model.getId());
            }

            @Override
            public void onDecreaseBtnClicked(int position) {
                WorkingHourDetailModel model = mWorkingHourModelArrayList.get(position);
                callUpdateCounterWorkingHoursApi(position, Constant.COUNTER_MINUS, model.getId());
            }

            @Override
            public void onCompleteStatusBtnClicked(int position) {

                int countGain = mWorkingHourModelArrayList.get(position).getCountGain();
                // getNoItem is a string and is parsed here, so a non-numeric value throws
                // NumberFormatException.
                int noItem = Integer.parseInt(mWorkingHourModelArrayList.get(position).getNoItem());

                // Sends "0" while the gained count is below the item count, and the full count
                // otherwise. For example, with noItem 5, countGain 3 sends "0" and countGain 5
                // sends "5"; setCompleteCountToOrderItems then sets the count to 5 or 0, so
                // repeated presses toggle the count between full and zero.
                if (countGain < noItem) {
                    callUpdateCounterToCompleteApi(position, mWorkingHourModelArrayList.get(position).getId(), "0");
                } else {
                    callUpdateCounterToCompleteApi(position, mWorkingHourModelArrayList.get(position).getId(), noItem + "");
                }
            }
        });
    }

    private void callGetWorkingHoursApi() {
        // When offline, nothing is sent; a pull's spinner stops and the missing network is shown.
        if (CommonUtils.isConnectingToInternet(mContext)) {

            mShimmerViewContainer.startShimmerAnimation();
            // An earlier no_record_found result hid the list; a new request shows it again and
            // hides the empty-state text.
            if (mRecyclerView.getVisibility() == View.GONE) {
                mRecyclerView.setVisibility(View.VISIBLE);
                txtNoRecord.setVisibility(View.GONE);
            }

            ApiClient.getClient().getWorkingHours(strManagerId).enqueue(new Callback<JsonArrayResponse<WorkingHourDetailModel>>() {
                @Override
                public void onResponse(@NonNull Call<JsonArrayResponse<WorkingHourDetailModel>> call, @NonNull Response<JsonArrayResponse<WorkingHourDetailModel>> response) {

                    // isRefreshing must be checked before setRefreshing(false) resets it.
                    // Otherwise a refresh would append to the old rows instead of replacing them.
                    // The adapter is told at once, so a failed refresh shows no row it lost.
                    if (mPullToRefresh.isRefreshing()) {
                        mWorkingHourModelArrayList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    // A non-200 status or an empty body shows no message; it leaves the rows
                    // unchanged, except that a refresh has emptied them above.
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                        // A YES result, compared ignoring case, appends the returned rows after
                        // whatever is still in the list.
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            mWorkingHourModelArrayList.addAll(response.body().getData());
                            mAdapter.notifyDataSetChanged();
                        } else {

                            String strErrorMsg = response.body().getMessage();

                            // With rows already showing, no_record_found is silent and the rows
                            // stay; with no rows, it swaps the list for the empty-state text. Any
                            // other message goes to MessageStatusCode in both cases.
                            if (mWorkingHourModelArrayList.size() > 0) {
                                if (!strErrorMsg.equals("no_record_found")) {
                                    MessageStatusCode.showErrorMessageByStatusCode(strErrorMsg, mContext);
                                }
                            } else {
                                if (strErrorMsg.equals("no_record_found")) {
                                    mRecyclerView.setVisibility(View.GONE);
                                    txtNoRecord.setVisibility(View.VISIBLE);
                                } else {
                                    MessageStatusCode.showErrorMessageByStatusCode(strErrorMsg, mContext);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonArrayResponse<WorkingHourDetailModel>> call, @NonNull Throwable t) {
                    // Stops both indicators and shows the default error. The rows stay as they
                    // were, because they are only cleared in onResponse.
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            mPullToRefresh.setRefreshing(false);
            CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.no_network_error), mContext, 0);
        }
    }

    private void callUpdateCounterWorkingHoursApi(int position, String type, String id) {

        // The blocking loader is shown before the request and dismissed in both callbacks. A
        // non-200 response or an empty body then shows nothing and changes nothing.
        CommonUtils.showLoader(mContext);
        ApiClient.getClient().updateCounterWorkingHours(strManagerId, type, id).enqueue(new Callback<JsonObjectResponse>() {
            @Override
            public void onResponse(@NonNull Call<JsonObjectResponse> call, @NonNull Response<JsonObjectResponse> response) {
                CommonUtils.dismissLoader();
                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "url       ===== " + call.request().url());
                    Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                    if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                        // The local count changes only after the server accepts, so the row
                        // follows the server-side counter.
                        doIncreaseOrDecreaseOrderItems(position, type);
                    } else {
                        MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObjectResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "Throwable ====== " + t.getMessage());
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext, 1);
            }
        });
    }

    /**
     * Applies the accepted step to the row at position: COUNTER_PLUS adds 1, and any other type
     * subtracts 1 but never goes below 0. For example, a count of 0 stays 0 on minus. Only that
     * item is redrawn.
     */
    private void doIncreaseOrDecreaseOrderItems(int position, String type) {
        WorkingHourDetailModel model = mWorkingHourModelArrayList.get(position);

        if (type.equals(Constant.COUNTER_PLUS)) {
            int countGain = model.getCountGain();
            countGain = countGain + 1;
            model.setCountGain(countGain);
        } else {
            int countGain = model.getCountGain();
            if (countGain > 0) {
                countGain = countGain - 1;
                model.setCountGain(countGain);
            }
        }

        mAdapter.notifyItemChanged(position);
    }

    /**
     * remainingItem is passed unchanged to setCompleteCountToOrderItems, which reads it against
     * the row's item count.
     */
    private void callUpdateCounterToCompleteApi(int position, String itemId, String remainingItem) {

        CommonUtils.showLoader(mContext);
        ApiClient.getClient().updateCounterToComplete(strManagerId, itemId, remainingItem)
                .enqueue(new Callback<JsonObjectResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObjectResponse> call, @NonNull Response<JsonObjectResponse> response) {
                        CommonUtils.dismissLoader();
                        if (response.code() == 200 && response.body() != null) {
                            Log.e(TAG, "url       ===== " + call.request().url());
                            Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                            if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                                // The model is updated only after a YES result, using the same
                                // value that was sent to the server.
                                setCompleteCountToOrderItems(position, remainingItem);
                            } else {
                                MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObjectResponse> call, @NonNull Throwable t) {
                        Log.e(TAG, "Throwable ====== " + t.getMessage());
                        CommonUtils.dismissLoader();
                        CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext, 1);
                    }
                });
    }

    /**
     * noItems is what remains of the hour, as sent: when it equals getNoItem the count goes to 0;
     * otherwise the count becomes getNoItem minus it. For getNoItem "5", "0" sets 5 and "5" sets 0.
     */
    private void setCompleteCountToOrderItems(int position, String noItems) {
        WorkingHourDetailModel model = mWorkingHourModelArrayList.get(position);
        // The equality test compares the strings as text, and only the else branch parses them.
        if (noItems.equalsIgnoreCase(model.getNoItem())) {
            model.setCountGain(0);
        } else {
            // Both values are parsed here, so a non-numeric string throws NumberFormatException.
            model.setCountGain(Integer.parseInt(model.getNoItem()) - Integer.parseInt(noItems));
        }
        mAdapter.notifyItemChanged(position);
    }
}
