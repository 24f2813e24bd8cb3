/*
 * Shows the logged-in manager's products, filtered by a horizontal row of category chips and a row
 * of subcategory chips, and loads more products as the user scrolls. onActivityCreated builds the
 * views and both chip rows once. One request method then serves the first load, chip clicks,
 * pull-to-refresh and load-more, each time sending the shared manager, category and subcategory
 * ids with a start offset. The response callbacks check the swipe spinner, a null footer row and
 * the isClear flag to decide whether to clear, append or trim the shared product list.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.ChipsAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.ProductListAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.SubCategoryChipsAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.ItemOffsetDecoration;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.OnChipsItemClickListener;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CategoryModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ProductListModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.SubCategoryModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragProductList extends Fragment {

    /**
     * Kept across onCreateView calls, so a view recreated from the back stack reuses the same
     * inflated tree, adapters and listeners.
     */
    private View rootView;
    private Context mContext;
    private NpaLinearLayoutManager mLayoutManager;
    private ProductListAdapter mAdapter;
    private ChipsAdapter mChipsAdapter;
    private SubCategoryChipsAdapter mSubCatChipsAdapter;

    private RecyclerView mRecyclerViewProduct, mRecyclerViewChips, recyclerViewSubCategory;

    /**
     * The same instance is handed to ProductListAdapter, so every change here must be followed by
     * a notify call. A null entry is the loading footer row.
     */
    private ArrayList<ProductListModel> mProductListModelArrayList = new ArrayList<>();
    /**
     * Read once by setUpChipsList on first load. Its first entry decides the default category and
     * subcategory, and an empty list leaves no category filter set.
     */
    public ArrayList<CategoryModel> mChipsArrayList = new ArrayList<>();
    public ArrayList<SubCategoryModel> mSubCatChipsArrayList = new ArrayList<>();

    /**
     * Guards the one-time setup below, so coming back to this fragment keeps its list and filters
     * instead of building them again.
     */
    private boolean mAlreadyLoaded;
    /**
     * Starts true so scrolling can't trigger paging until a first page has come back with a "YES"
     * result.
     */
    private boolean loading = true;
    private int firstVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Only strSubCatId has an initializer. strManagerId is set in onActivityCreated and
     * strCategoryId only from a category chip.
     */
    private String strManagerId, strCategoryId, strSubCatId = "";

    private String TAG = FragProductList.class.getSimpleName();
    private ShimmerFrameLayout mShimmerViewContainer;
    private SwipeRefreshLayout mPullToRefresh;

    private TextView txtProductListNoRecord, txtSubCategory;
    private LinearLayout layoutSubCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate only on the first call. Later calls return the retained tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_product_list, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();

        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;


            // Falls back to "" when no manager id is stored.
            strManagerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");
            initViews();
            setUpRecycleView();
            setUpLoadMoreListener();
            // Must run before setUpChipsList, which calls mSubCatChipsAdapter and sets the default
            // category and subcategory that the first request below sends.
            setUpSubCategoryList();
            setUpChipsList();
            // Offset "0" with isClear false, since the list is still empty.
            callGetProductListApi("0", false);
        }

        ((ActHome) mContext).setUpToolBar(new FragProductList(), getResources().getString(R.string.nav_menu_2));

        //if data is updated and need to refresh the list
        if (PreferenceConnector.readBoolean(mContext, "KEY_IS_LIST_MODIFIED", false)) {
            // The flag is reset first, so the next onActivityCreated doesn't refresh again.
            PreferenceConnector.writeBoolean(mContext, "KEY_IS_LIST_MODIFIED", false);
            // The spinner must be on before onRefresh, because onResponse clears the list only
            // while isRefreshing() is true. That is what makes the refresh replace page 0 instead
            // of appending to it.
            mPullToRefresh.setRefreshing(true);
            onRefreshListener.onRefresh();
        }
    }

    private void initViews() {
        mRecyclerViewProduct = rootView.findViewById(R.id.recyclerViewProduct);
        mRecyclerViewChips = rootView.findViewById(R.id.recyclerViewChips);
        recyclerViewSubCategory = rootView.findViewById(R.id.recyclerViewSubCategory);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container_product);
        txtProductListNoRecord = rootView.findViewById(R.id.txtProductListNoRecord);
        mPullToRefresh = rootView.findViewById(R.id.swipeRefreshProductList);
        layoutSubCategory = rootView.findViewById(R.id.layoutSubCategory);
        txtSubCategory = rootView.findViewById(R.id.txtSubCategory);

        txtProductListNoRecord.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtSubCategory.setTypeface(MyAndroidApp.getInstance().getMediumFont());

        // The swipe gesture and the modified-list check in onActivityCreated share this listener.
        mPullToRefresh.setOnRefreshListener(onRefreshListener);
    }

    private void setUpChipsList() {
        Log.e(TAG, "chipsArrayList :: " + mChipsArrayList.size());
        // With no categories this block is skipped and strCategoryId keeps its null start value.
        if (mChipsArrayList.size() > 0) {
            strCategoryId = mChipsArrayList.get(0).getCategoryId();
            mSubCatChipsArrayList.clear();
            // Copies the first category's subcategories into the list shared with
            // mSubCatChipsAdapter.
            mSubCatChipsArrayList.addAll(mChipsArrayList.get(0).getSubcategoryData());
            mSubCatChipsAdapter.notifyDataSetChanged();

            //Set default subcategory
            if (mSubCatChipsArrayList.size() > 0) {
                // The first subcategory becomes both the request filter and the highlighted chip.
                strSubCatId = mSubCatChipsArrayList.get(0).getSubCategoryId();
                mSubCatChipsAdapter.setSelectedSubCategories(0);
                layoutSubCategory.setVisibility(View.VISIBLE);
            } else {
                layoutSubCategory.setVisibility(View.GONE);
            }
        }

        // The initial highlight comes from matching strCategoryId against the chips, or -1 when
        // none matches.
        mChipsAdapter = new ChipsAdapter(mContext, mChipsArrayList, getCatSelectedIndex(mChipsArrayList));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerViewChips.setLayoutManager(mLayoutManager);
        mRecyclerViewChips.setAdapter(mChipsAdapter);
        mRecyclerViewChips.addItemDecoration(new ItemOffsetDecoration(mContext, R.dimen.chips_items_space));
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mChipsAdapter.setOnChipsItemClickListener(new OnChipsItemClickListener() {
            @Override
            public void onItemClicked(int position, String strCategoryId) {

                // A category whose subcategory data is null or empty hides the subcategory row and
                // sends an empty subcategory id.
                if (mChipsArrayList.get(position).getSubcategoryData() != null && mChipsArrayList.get(position).getSubcategoryData().size() > 0) {
                    mSubCatChipsArrayList.clear();
                    mSubCatChipsArrayList.addAll(mChipsArrayList.get(position).getSubcategoryData());
                    mSubCatChipsAdapter.notifyDataSetChanged();
                    layoutSubCategory.setVisibility(View.VISIBLE);

                    // The clicked category's first subcategory becomes the new default filter.
                    FragProductList.this.strSubCatId = mSubCatChipsArrayList.get(0).getSubCategoryId();
                    mSubCatChipsAdapter.setSelectedSubCategories(0);
                } else {
                    FragProductList.this.strSubCatId = "";
                    layoutSubCategory.setVisibility(View.GONE);
                }

                // Qualified because the callback parameter shadows the field.
                FragProductList.this.strCategoryId = strCategoryId;
                mShimmerViewContainer.setVisibility(View.VISIBLE);

                // Restarts at offset "0". isClear true makes a 200 response replace the products
                // of the previous category.
                callGetProductListApi("0", true);
            }
        });

    }

    private void setUpSubCategoryList() {
        Log.e(TAG, "chipsArrayList :: " + mSubCatChipsArrayList.size());
        // Non-empty only if the list was filled before setup. Otherwise strSubCatId keeps "".
        if (mSubCatChipsArrayList.size() > 0) {
            strSubCatId = mSubCatChipsArrayList.get(0).getSubCategoryId();
        }

        mSubCatChipsAdapter = new SubCategoryChipsAdapter(mContext, mSubCatChipsArrayList, getSubCatSelectedIndex(mSubCatChipsArrayList));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerViewSubCategory.setLayoutManager(mLayoutManager);
        recyclerViewSubCategory.setAdapter(mSubCatChipsAdapter);
        recyclerViewSubCategory.addItemDecoration(new ItemOffsetDecoration(mContext, R.dimen.chips_items_space));
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mSubCatChipsAdapter.setOnChipsItemClickListener(new SubCategoryChipsAdapter.OnChipsItemClickListener() {
            @Override
            public void onItemClicked(int position, String subCategoryId) {
                // The category stays as it is. Only the subcategory filter changes, and the list
                // restarts from offset "0" and is replaced.
                strSubCatId = subCategoryId;
                mShimmerViewContainer.setVisibility(View.VISIBLE);
                callGetProductListApi("0", true);
            }
        });
    }

    /**
     * Linear search where the first matching id wins. Returns -1 when the list is empty or nothing
     * matches.
     */
    private int getCatSelectedIndex(ArrayList<CategoryModel> chipsArrayList) {
        for (int i = 0; i < chipsArrayList.size(); i++) {
            if (strCategoryId.equals(chipsArrayList.get(i).getCategoryId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search over the subcategory list, returning -1 when nothing matches.
     */
    private int getSubCatSelectedIndex(ArrayList<SubCategoryModel> chipsArrayList) {
        for (int i = 0; i < chipsArrayList.size(); i++) {
            if (strSubCatId.equals(chipsArrayList.get(i).getCategoryId())) {
                return i;
            }
        }
        return -1;
    }

    private void setUpRecycleView() {
        // This vertical manager is also queried by the load-more scroll listener.
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // The adapter and this fragment share mProductListModelArrayList.
        mAdapter = new ProductListAdapter(mContext, mProductListModelArrayList);
        mRecyclerViewProduct.setAdapter(mAdapter);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);
    }

    private void setUpLoadMoreListener() {
        mRecyclerViewProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and dy == 0 never trigger paging.
                if (dy > 0) //check for scroll down
                {

                    firstVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // The bottom is reached when the last visible position is the last item. For
                    // example, first visible 15 plus 5 visible children equals a total of 20,
                    // since positions 15..19 are on screen. The non-zero check ignores an empty
                    // list.
                    if ((firstVisibleItems + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                        //Notice list on last position and show progressbar at last
                        if (!loading && CommonUtils.isConnectingToInternet(mContext)) {
                            // loading starts true and is set false after a "YES" page or a failed
                            // next-page request, so at most one page request is in flight. After
                            // an empty page or an error, paging stays off.
                            loading = true;
                            //add null , so the adapter will check view_type and show progress bar at bottom
                            mProductListModelArrayList.add(null);
                            // Posted so the adapter is notified after the current scroll pass
                            // rather than from inside onScrolled.
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    mAdapter.notifyItemInserted(mProductListModelArrayList.size() - 1);
                                }
                            });

                            // Size minus one leaves out the footer just added. For example, 20
                            // products plus the footer gives size 21 and sends offset "20".
                            callGetProductListApi(String.valueOf(mProductListModelArrayList.size() - 1), false);
                        }
                    }
                }
            }
        });
    }

    /*
     *
     * Refresh the list
     * */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offset "0" with isClear false. The old rows are dropped in onResponse through the
            // isRefreshing() check instead.
            callGetProductListApi("0", false);
        }
    };

    /**
     * startlimit is the number of products already held. isClear empties the list once a 200
     * response arrives. Without a connection there is no request; the shimmer and the refresh
     * spinner are hidden.
     */
    private void callGetProductListApi(String startlimit, boolean isClear) {

        if (CommonUtils.isConnectingToInternet(mContext)) {

            // Only the animation starts here. A chip click has already made the container visible.
            mShimmerViewContainer.startShimmerAnimation();

            // Brings back the list if an earlier "no_record_found" hid it behind the empty label.
            if (mRecyclerViewProduct.getVisibility() == View.GONE) {
                mRecyclerViewProduct.setVisibility(View.VISIBLE);
                txtProductListNoRecord.setVisibility(View.GONE);
            }

            Log.e(TAG, "strManagerId === " + strManagerId);
            Log.e(TAG, "strCategoryId === " + strCategoryId);
            Log.e(TAG, "strSubCatId === " + strSubCatId);
            Log.e(TAG, "startLimit === " + startlimit);

            ApiClient.getClient().getProductList(strManagerId, strCategoryId, strSubCatId, startlimit).enqueue(new Callback<JsonArrayResponse<ProductListModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<ProductListModel>> call, Response<JsonArrayResponse<ProductListModel>> response) {

                    // Runs before the response code is checked, so a refresh that gets a non-200
                    // answer leaves the list empty.
                    if (mPullToRefresh.isRefreshing()) {
                        mProductListModelArrayList.clear();
                        mAdapter.notifyDataSetChanged();
                    }

                    // Both loading indicators are hidden on every response, whatever its code.
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);

                    // Drops the null footer a load-more request added.
                    if (mProductListModelArrayList != null && mProductListModelArrayList.size() > 0 && mProductListModelArrayList.get(mProductListModelArrayList.size() - 1) == null) {
                        // Remove loading item
                        mProductListModelArrayList.remove(mProductListModelArrayList.size() - 1);
                        // After the removal, size() equals the footer's old index, so that
                        // position is the one notified.
                        mAdapter.notifyItemRemoved(mProductListModelArrayList.size());
                    }


                    // Other codes, or a missing body, end here with no message after the
                    // indicators and footer are dealt with.
                    if (response.code() == 200 && response.body() != null) {
                        Log.e(TAG, "url       ===== " + call.request().url());
                        Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));

                        // Clears only after the footer has been removed, so a chip change replaces
                        // the rows instead of appending to them.
                        if (isClear) {
                            mProductListModelArrayList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        // RESULT is compared with Constant.RESPONSE_RESULT_YES, ignoring case.
                        if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                            mProductListModelArrayList.addAll(response.body().getData());
                            // Re-enables the scroll listener for the next page.
                            loading = false;
                            mAdapter.notifyDataSetChanged();

                        } else {

                            String strMsg = response.body().getMessage();

                            // When products are already shown, "no_record_found" marks the end of
                            // the data and stays silent. Any other message is shown to the user.
                            if (mProductListModelArrayList.size() > 0) {
                                if (!strMsg.equals("no_record_found"))
                                    MessageStatusCode.showErrorMessageByStatusCode(strMsg, mContext);

                            } else {

                                // With nothing loaded, the list is swapped for the empty label.
                                // The next request undoes this at the visibility check above.
                                if (strMsg.equals("no_record_found")) {
                                    mRecyclerViewProduct.setVisibility(View.GONE);
                                    txtProductListNoRecord.setVisibility(View.VISIBLE);
                                } else {
                                    MessageStatusCode.showErrorMessageByStatusCode(strMsg, mContext);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<ProductListModel>> call, Throwable t) {
                    // The list itself is left as it is, apart from the footer.
                    mShimmerViewContainer.setVisibility(View.GONE);
                    mPullToRefresh.setRefreshing(false);
                    // Remove loading item, so a later scroll asks for the page again
                    if (mProductListModelArrayList.size() > 0 && mProductListModelArrayList.get(mProductListModelArrayList.size() - 1) == null) {
                        mProductListModelArrayList.remove(mProductListModelArrayList.size() - 1);
                        mAdapter.notifyItemRemoved(mProductListModelArrayList.size());
                        // Reset only when a footer was present, that is, when a load-more call
                        // failed.
                        loading = false;
                    }
                    CommonUtils.showSnackbarWithoutView(mContext.getResources().getString(R.string.default_error), mContext, 0);
                }
            });
        } else {
            // Offline calls only hide the indicators. Load-more never gets here with a footer,
            // because the scroll listener checks the connection first.
            mShimmerViewContainer.setVisibility(View.GONE);
            mPullToRefresh.setRefreshing(false);
        }
    }
}
