/*
 * Lists companies for the logged-in manager and sends a push notification naming a company when
 * its row is clicked. Each onActivityCreated rebinds the views, builds a fresh adapter over the
 * retained listData and asks for the company list again. The adapter's click callback passes the
 * chosen row to sendPushNotificationApi. Both requests go out only when the stored manager id is
 * "14" or Constant.DEMO_MANAGER_ID and a connection is present. Each shows a loader that both of
 * its callbacks dismiss.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.PushNotificationAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CompanyListModal;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragPushNotification extends Fragment {


    /**
     * Kept so that onCreateView inflates the layout only once per fragment instance.
     */
    private View view;

    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerFrameLayout;
    private PushNotificationAdapter pushNotificationAdapter;
    private Context mContext;
    /**
     * Outlives view recreation and is shared by reference with each new adapter.
     */
    private ArrayList<CompanyListModal> listData = new ArrayList<>();


    private TextView noRecordFoundTv;

    /**
     * Set from preferences in initView, or "" when nothing is stored.
     */
    private String MANAGER_ID = "";

    public FragPushNotification getInstance() {
        return mInstance;
    }

    private static FragPushNotification mInstance;

    /**
     * Guards only the capture of mContext. The setup below runs on every call.
     */
    private boolean isLoaded;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!isLoaded) {
            mContext = getContext();
            isLoaded = true;
        }

        // With no context captured on the first call, this and every later call skip the setup.
        if (mContext != null) {

            ((ActHome) mContext).setUpToolBar(new FragPushNotification(), getResources().getString(R.string.companies));

            // initView must come first: it binds the views and reads MANAGER_ID, which both
            // request methods check.
            initView();
            setUpAdapter();
            getCompanyApi();

        }

    }

    private void initView() {

        recyclerView = view.findViewById(R.id.rv_notification);
        shimmerFrameLayout = view.findViewById(R.id.mShimmerEffect);
        noRecordFoundTv = view.findViewById(R.id.txtProductListNoRecord);

        MANAGER_ID = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");

    }
    private void setUpAdapter() {
        // A new layout manager and adapter are built on each call, but over the same listData.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        pushNotificationAdapter = new PushNotificationAdapter(mContext, listData);
        recyclerView.setAdapter(pushNotificationAdapter);

        pushNotificationAdapter.setOnClickCamp(new PushNotificationAdapter.OnClickCamp() {
            @Override
            public void onClick(CompanyListModal companyListModal) {
                // A row click triggers a send for that row's company.
                sendPushNotificationApi(companyListModal);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only once. Later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_push_notification, container, false);
        }
        return view;
    }

    private void getCompanyApi() {

        // The id check ignores case. Any other manager id gets an error snackbar and no request,
        // and the shimmer is hidden so it doesn't keep showing.
        if(!MANAGER_ID.equalsIgnoreCase("14") && !MANAGER_ID.equalsIgnoreCase(Constant.DEMO_MANAGER_ID)){
            shimmerFrameLayout.setVisibility(View.GONE);
            CommonUtils.showSnackbarWithoutView(getResources().getString(R.string.oops_some_error_occured), mContext, 0);
            return;
        }

        if (CommonUtils.isConnectingToInternet(mContext)) {
            // A blocking loader and the shimmer run together. Both callbacks stop them.
            CommonUtils.showLoader(mContext);
            shimmerFrameLayout.startShimmerAnimation();
            // Passes MANAGER_ID and "0" to the company-list endpoint.
            ApiClient.getClient()
                    .getCompanyListPushNotification(MANAGER_ID, "0")
                    .enqueue(new Callback<JsonArrayResponse<CompanyListModal>>() {
                        @Override
                        public void onResponse(Call<JsonArrayResponse<CompanyListModal>> call, Response<JsonArrayResponse<CompanyListModal>> response) {
                            CommonUtils.dismissLoader();
                            shimmerFrameLayout.stopShimmerAnimation();
                            shimmerFrameLayout.setVisibility(View.GONE);
                            // The list is shown before the result is checked. A non-YES result
                            // hides it again below.
                            recyclerView.setVisibility(View.VISIBLE);

                            // Results replace listData, which still holds the rows of an earlier
                            // load when the screen returns from the back stack. An HTTP error has no body.
                            if (response.body() == null) {
                                CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                            } else if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                                listData.clear();
                                listData.addAll(response.body().getData());
                                pushNotificationAdapter.notifyDataSetChanged();
                            } else {
                                // After the message is shown, any non-YES result swaps the list
                                // for the empty label.
                                String strMsg = response.body().getMessage();
                                MessageStatusCode.showErrorMessageByStatusCode(strMsg, mContext);
                                recyclerView.setVisibility(View.GONE);
                                noRecordFoundTv.setVisibility(View.VISIBLE);
                            }


                        }

                        @Override
                        public void onFailure(Call<JsonArrayResponse<CompanyListModal>> call, Throwable t) {
                            // On failure listData and its rows stay as they were. Only the
                            // indicators are cleared.
                            CommonUtils.dismissLoader();
                            shimmerFrameLayout.stopShimmerAnimation();
                            shimmerFrameLayout.setVisibility(View.GONE);
                            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                        }
                    });

        }else {
            // Offline: the shimmer is hidden and no request goes out.
            shimmerFrameLayout.setVisibility(View.GONE);
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }

    }


    private void sendPushNotificationApi(CompanyListModal companyListModal) {

        // Same manager-id gate as getCompanyApi. There is no shimmer to hide here.
        if(!MANAGER_ID.equalsIgnoreCase("14") && !MANAGER_ID.equalsIgnoreCase(Constant.DEMO_MANAGER_ID)){
            CommonUtils.showSnackbarWithoutView(getResources().getString(R.string.oops_some_error_occured), mContext, 0);
            return;
        }
        if (CommonUtils.isConnectingToInternet(mContext)) {
            CommonUtils.showLoader(mContext);
            ApiClient.getClient()
                    .sendPushNotification(MANAGER_ID, companyListModal.getCompany_name())
                    .enqueue(new Callback<JsonArrayResponse<CompanyListModal>>() {
                        @Override
                        public void onResponse(Call<JsonArrayResponse<CompanyListModal>> call, Response<JsonArrayResponse<CompanyListModal>> response) {
                            // The loader is dismissed before any result handling, on every
                            // response.
                            CommonUtils.dismissLoader();

                            if (response.body() == null) {
                                CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                            } else if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {

                                // Success only shows a confirmation. The company list isn't
                                // reloaded.
                                CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.notification_has_been_sent), mContext, 1);


                            } else {
                                String strMsg = response.body().getMessage();
                                MessageStatusCode.showErrorMessageByStatusCode(strMsg, mContext);

                            }


                        }

                        @Override
                        public void onFailure(Call<JsonArrayResponse<CompanyListModal>> call, Throwable t) {
                            // A network failure leaves the list as it is and shows the default
                            // error.
                            CommonUtils.dismissLoader();
                            CommonUtils.showSnackbarWithoutView(mContext.getString(R.string.default_error), mContext, 0);
                        }
                    });

        } else {
            // Offline clicks show the network error and send nothing.
            CommonUtils.showSnackbarWithoutView(getString(R.string.no_network_error), mContext, 0);
        }

    }
}
