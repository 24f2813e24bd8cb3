/*
 * Shows a manager's booking hours in a pull-to-refresh list and lets each row's remaining count be
 * stepped up or down, or switched between the two ends, through server calls. The manager id read
 * from preferences is sent with every request, and all rows live in one list that the adapter was
 * built on. Each row button posts its change first, and only a successful reply edits that row's
 * model and redraws the row. The view is inflated once and kept. The flag makes the view lookup,
 * list setup and first fetch run once per fragment instance, in that order, because the fetch and
 * the click handlers use the views and adapter that setup creates.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.BookingHourDetailAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.BookingHourListModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragBookingHourList extends Fragment {

    /**
     * Kept across view recreation, so onCreateView hands back the same tree and the references
     * found in initViews keep pointing at views that are on screen.
     */
    private View rootView;
    private Context mContext;
    private TextView txtTimeFromString, txtTimeToString, txtProdString, txtOrderedString, txtStateString;
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private ShimmerFrameLayout mShimmerViewContainer;
    private TextView txtNoRecord;
    private SwipeRefreshLayout mPullToRefresh;

    private BookingHourDetailAdapter mAdapter;
    private String strManagerId;
    /**
     * Handed to the adapter in setUpRecycleView and afterwards only changed in place (clear,
     * addAll, model setters), each change followed by a notify call so the rows match the list.
     */
    private ArrayList<BookingHourListModel> mBookingHourModelArrayList = new ArrayList<>();

    private String TAG = FragBookingHourList.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when no view is held yet means coming back to this fragment keeps the
        // loaded rows instead of showing a blank layout.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_booking_hour_list, container, false);
        return rootView;
    }

    /**
     * Set on the first onActivityCreated; later calls on the same instance skip reading the id,
     * finding the views and fetching, so the list already shown stays as it is.
     */
    private boolean mAlreadyLoaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            // Read before the first fetch because every request below sends it.
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
            initViews();
            setUpRecycleView();
            callGetBookingHoursApi();
        }

        // Outside the guard, so the toolbar title is set again each time the fragment returns, not
        // only on first load.
        if (mContext != null) {
            ((ActHome) mContext).setUpToolBar(this, getResources().getString(R.string.table_reservation));
        }
    }

    private void initViews() {
        txtTimeFromString = rootView.findViewById(R.id.txt_time_from_string);
        txtTimeToString = rootView.findViewById(R.id.txt_time_to_string);
        txtProdString = rootView.findViewById(R.id.txt_prod_string);
        txtOrderedString = rootView.findViewById(R.id.txt_ordered_string);
        txtStateString = rootView.findViewById(R.id.txt_state_string);
        mRecyclerView = rootView.findViewById(R.id.recyclerViewBookingHourList);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_booking_hour_list);
        txtNoRecord = rootView.findViewById(R.id.txtBookingHourListNoRecord);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshBookingHourList);

        // A pull reuses the same fetch; the reply tells a pull from the first load by checking
        // whether the spinner is still running.
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            callGetBookingHoursApi();
        }
    };

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mAdapter = new BookingHourDetailAdapter(mContext, mBookingHourModelArrayList);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new BookingHourDetailAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onIncreaseBtnClicked(int position) {
                // The adapter's position indexes this same list, so the row tapped and the model
                // read are the same entry.
                BookingHourListModel model = mBookingHourModelArrayList.get(position);
                callDoUpdateNumberOfSeatApi(position, Constant.COUNTER_PLUS, model.getId());
            }

            @Override
            public void onDecreaseBtnClicked(int position) {
                BookingHourListModel model = mBookingHourModelArrayList.get(position);
                callDoUpdateNumberOfSeatApi(position, Constant.COUNTER_MINUS, model.getId());
            }

            @Override
            public void onCompleteStatusBtnClicked(int position) {
                // Toggles between fully available and fully booked
                int mRemingQty = Integer.parseInt(mBookingHourModelArrayList.get(position).getRemainingItem());
                int mNoItemQty = Integer.parseInt(mBookingHourModelArrayList.get(position).getNoItem());
                // Example: remaining "3" of "10" sends "10" to restore all; remaining "10" of "10"
                // sends "0". A non-numeric value in either field throws NumberFormatException
                // before any request.
                if (mRemingQty < mNoItemQty)
                    callDoAvailOrFullBookingSeatApi(position, mBookingHourModelArrayList.get(position).getId(), String.valueOf(mNoItemQty));
                else
                    callDoAvailOrFullBookingSeatApi(position, mBookingHourModelArrayList.get(position).getId(), "0");
            }
        });
    }


    /**
     * Without connectivity no request is made and the list is left as it is; a pull's spinner
     * stops and the missing network is shown.
     */
    private void callGetBookingHoursApi() {
        if (CommonUtils.isConnectingToInternet(mContext)) {
            mShimmerViewContainer.startShimmerAnimation();
            // Undoes the empty state from an earlier "no_record_found" reply so the list can show
            // rows again once a later load returns data.
            if (mRecyclerView.getVisibility() == View.GONE) {
                mRecyclerView.setVisibility(View.VISIBLE);
                txtNoRecord.setVisibility(View.GONE);
            }

            ApiClient.getClient().getBookingHours(strManagerId).enqueue(new Callback<JsonArrayResponse<BookingHourListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<BookingHourListModel>> call, Response<JsonArrayResponse<BookingHourListModel>> response) {
                    // Only a pull-to-refresh replaces the list. The first load appends to the
                    // still-empty list, and clearing here keeps a refresh from doubling every row.
                    // The adapter is told at once, so a failed refresh shows no row it lost.
                    if (mPullToRefresh.isRefreshing()) {
                        mBookingHourModelArrayList.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    // Loading ends before the status check, so a non-200 code or a null body still
                    // hides the shimmer and stops the spinner, but leaves the list unchanged and
                    // shows no message.
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    if (response.code() == 200) {
                        if (response.body() != null) {
                            Log.e(TAG, "url       ===== " + call.request().url());
                            Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                            if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                                mBookingHourModelArrayList.addAll(response.body().getData());
                                mAdapter.notifyDataSetChanged();

                            } else {
                                String mErrorMsg = response.body().getMessage();
                                // With rows already listed, "no_record_found" is ignored and the
                                // rows stay; with none listed, it swaps in the empty-state text.
                                // Any other message goes to the status-code helper in both cases.
                                if (mBookingHourModelArrayList.size() > 0) {
                                    if (!mErrorMsg.equals("no_record_found"))
                                        MessageStatusCode.showErrorMessageByStatusCode(mErrorMsg, mContext);
                                } else {
                                    if (mErrorMsg.equals("no_record_found")) {
                                        mRecyclerView.setVisibility(View.GONE);
                                        txtNoRecord.setVisibility(View.VISIBLE);
                                    } else
                                        MessageStatusCode.showErrorMessageByStatusCode(mErrorMsg, mContext);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<BookingHourListModel>> call, Throwable t) {
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    CommonUtils.showSnackbarWithoutView(
                            mContext.getResources().getString(R.string.default_error),
                            mContext,
                            0);
                }
            });
        } else {
            mPullToRefresh.setRefreshing(false);
            CommonUtils.showSnackbarWithoutView(
                    mContext.getResources().getString(R.string.no_network_error),
                    mContext,
                    0);
        }
    }


    /**
     * The action argument is sent to the server as is and decides the local step. Any value other
     * than "plus" is treated as minus.
     */
    private void callDoUpdateNumberOfSeatApi(int position, String action, String bookingHourId) {
        // The loader covers the whole request; both callbacks dismiss it, so it also closes on a
        // non-200 code or a null body.
        CommonUtils.showLoader(mContext);
        ApiClient.getClient().doUpdateNumberOfSeat(strManagerId, bookingHourId, action).enqueue(new Callback<JsonArrayResponse>() {
            @Override
            public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                CommonUtils.dismissLoader();

                if (response.code() == 200) {
                    if (response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // The local count changes only after the server accepts, so the row
                            // follows the server without a full refetch.
                            doIncreaseOrDecreaseOrderItems(position, action);
                        } else {
                            String mErrorMsg = response.body().getMessage();
                            MessageStatusCode.showErrorMessageByStatusCode(mErrorMsg, mContext);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                Log.e(TAG, "Throwable ====== " + t.getMessage());
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(
                        mContext.getResources().getString(R.string.default_error),
                        mContext,
                        Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Steps the tapped row's remaining count by one in memory and redraws only that row.
     */
    private void doIncreaseOrDecreaseOrderItems(int position, String action) {
        BookingHourListModel model = mBookingHourModelArrayList.get(position);
        // Example: "4" with plus becomes "5"; plus has no upper limit here.
        if (action.equals(Constant.COUNTER_PLUS)) {
            int qty = Integer.parseInt(model.getRemainingItem());
            qty++;
            model.setRemainingItem(String.valueOf(qty));
        } else {
            int qty = Integer.parseInt(model.getRemainingItem());
            // Example: "4" with minus becomes "3", while "0" stays "0", so the count never goes
            // below zero locally.
            if (qty > 0) {
                qty--;
                model.setRemainingItem(String.valueOf(qty));
            }
        }
        mAdapter.notifyItemChanged(position);
    }

    /**
     * remingQty is the value the click handler chose, either the row's total or "0", and is both
     * sent to the server and stored on success.
     */
    private void callDoAvailOrFullBookingSeatApi(int position, String hourId, String remingQty) {
        CommonUtils.showLoader(mContext);
        ApiClient.getClient().doAvailOrFullBookingSeat(strManagerId, hourId, remingQty).enqueue(new Callback<JsonArrayResponse>() {
            @Override
            public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                CommonUtils.dismissLoader();

                if (response.code() == 200) {
                    if (response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                            // Same order as the step calls: the model changes only after the
                            // server accepts the new value.
                            setCompleteCountToOrderItems(position, remingQty);
                        } else {
                            String mErrorMsg = response.body().getMessage();
                            MessageStatusCode.showErrorMessageByStatusCode(mErrorMsg, mContext);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                Log.e(TAG, "Throwable ====== " + t.getMessage());
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(
                        mContext.getResources().getString(R.string.default_error),
                        mContext,
                        Toast.LENGTH_LONG);
            }
        });
    }

    private void setCompleteCountToOrderItems(int position, String remingQty) {
        BookingHourListModel model = mBookingHourModelArrayList.get(position);
        Log.e("Booking", "remainItem === " + remingQty);
        Log.e("Booking", "getNoItem === " + model.getNoItem());

        // Whichever branch runs, the remaining count becomes the value that was sent, for example
        // "10" after restoring all or "0" after marking full.
        if (remingQty.equalsIgnoreCase(model.getNoItem()))
            model.setRemainingItem(remingQty);
        else model.setRemainingItem(remingQty);

        // Only the changed row is redrawn, so the rest of the list keeps its state and scroll
        // position.
        mAdapter.notifyItemChanged(position);
    }
}
