/*
 * Shows one product's price and status, lets the manager edit them, and sends the changes back.
 * onActivityCreated runs once per instance: it binds the views and requests the product detail,
 * and the first result fills the base price, the status text and one row per non-default price
 * format. The calculate button rewrites each row's price as a percentage of the base price.
 * Submitting runs that calculation first, then sends the base price, a status code mapped from the
 * shown text, and a JSON array built from the rows. On success it sets a preference flag and
 * navigates back. Both requests use the manager id read from preferences.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalrefen.napuledeliveryitalia.appmanager.CommonBean.JsonArrayResponse;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.api.ApiClient;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.AppDialogHelper;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.MessageStatusCode;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;
import com.jalrefen.napuledeliveryitalia.appmanager.listners.DialogListViewListener;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ProductDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ProductFormatList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Product detail fragment we can edit, manage the product status and it's category price
 */


public class FragProductDetail extends Fragment implements View.OnClickListener {

    /**
     * productId and headerTitle are set by the caller before the fragment is shown; productId goes
     * into both requests, and status is overwritten on every update request.
     */
    public String productId,headerTitle,status;
    //Identifiers
    private View rootView;
    private Context mContext;
    private boolean mAlreadyLoaded;

    //Widgets
    private TextView txtPrice, txtStatus, txtStatusData;
    private EditText edtPriceData;
    private Button btnUpdatePrice, btnCalculate;
    private LinearLayout llPriceFormatContainer;

    //Global Variables
    private HashMap<String, EditText> editTextCrustList = new HashMap<>();
    private HashMap<String, EditText> editTextIngredientList = new HashMap<>();
    /**
     * Filled from the detail response; only its first entry is shown.
     */
    private ArrayList<ProductDetailModel> mProductDetailList = new ArrayList<>();
    private String TAG = FragProductList.class.getSimpleName(),managerId;
    /**
     * Display strings for the status dialog, filled once in initViews; the update request maps the
     * chosen text back to a status code.
     */
    private ArrayList<String> statusArray = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_product_detail, container, false);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // Views, status list and the detail request are set up once per instance, so coming back
        // to the fragment keeps edited values and does not refetch.
        if (!mAlreadyLoaded) {
            mAlreadyLoaded = true;
            // getting value from preferences
            managerId = PreferenceConnector.readString(mContext, "KEY_MANAGER_ID", "");

            // initialize views
            initViews();

            //call api for getting product detail
            callGetProductDetailApi(productId);
        }

        // The toolbar is set on every activity creation, even when nothing is reloaded; this
        // requires the host activity to be ActHome, and with no headerTitle the generic product
        // detail string is used.
        if(headerTitle!=null)
            ((ActHome) mContext).setUpToolBar(new FragProductDetail(), headerTitle);
        else
            ((ActHome) mContext).setUpToolBar(new FragProductDetail(), gettingString(R.string.product_detail));
    }

    /**
     * This method is used to initialize the views
     */
    private void initViews() {
        txtPrice = (TextView) rootView.findViewById(R.id.productDetail_txtPriceString);
        txtStatus = (TextView) rootView.findViewById(R.id.productDetail_txtStatus);
        txtStatusData = (TextView) rootView.findViewById(R.id.productDetail_txtStatusData);
        edtPriceData = (EditText) rootView.findViewById(R.id.productDetail_edtPriceData);
        btnUpdatePrice = (Button) rootView.findViewById(R.id.btnUpdatePrice);
        btnCalculate = (Button) rootView.findViewById(R.id.btnCalculate);
        llPriceFormatContainer = (LinearLayout) rootView.findViewById(R.id.ll_price_format_container);

        txtStatusData.setOnClickListener(this);
        btnUpdatePrice.setOnClickListener(this);
        btnCalculate.setOnClickListener(this);

        //Adding data to array list for product status
        statusArray.add(Constant.STATUS_ACTIVE_STRING);
        statusArray.add(Constant.STATUS_INACTIVE_STRING);
        //Setting fonts to each widget
        setFonts();

    }



    private void setFonts() {
        txtPrice.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtStatus.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtStatusData.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        edtPriceData.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
        btnUpdatePrice.setTypeface(MyAndroidApp.getInstance().getBoldFont());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.productDetail_txtStatusData:
                //Here i have created a custom alert dialog
                AppDialogHelper.showAlertDialog(mContext, statusArray, getResources().getString(R.string.select_status), new DialogListViewListener() {
                    @Override
                    public void onSelectItem(int position) {
                        // Only the shown text changes here; the status code is derived from this
                        // text when the update is sent.
                        txtStatusData.setText(statusArray.get(position));
                    }
                });
                break;
            case R.id.btnUpdatePrice:
                onSubmitBtnClick();
                break;
            case R.id.btnCalculate:
                calculatePrice();
                break;

        }
    }

    /**
     * This method is used to validate the entered data
     */
    private void onSubmitBtnClick() {

        // calling calculate method to set the edit text values automatically which is entered in percentage
        calculatePrice();
        // Row prices are recomputed before the price is read, so the JSON sent matches the base
        // price; with an empty base price the calculation does nothing and the error below is
        // shown instead.
        String price = edtPriceData.getText().toString().trim();

        if (!price.isEmpty())
            callUpdateProductPriceApi(price);
        else
            CommonUtils.showSnackbarWithoutView(gettingString(R.string.val_error_all_fields), mContext, 2);
    }

    /**
     * This method is used to get the string from string resources
     */
    private String gettingString(int id1) {
        return mContext.getResources().getString(id1);
    }

    /**
     * This method is used to set the product detail
     *
     * @param productDetailModel
     */
    private void setProductDetail(ProductDetailModel productDetailModel) {
        // Locale.ENGLISH keeps a dot as the decimal separator, so calculatePrice can parse the
        // text back with Float.valueOf; for example, "12.5" is shown as "12.50". A missing or
        // non-numeric price makes parseFloat throw.
        edtPriceData.setText(String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(productDetailModel.getPrice())));

        // Any status other than the active code is shown as inactive.
        if (productDetailModel.getStatus().equals(Constant.STATUS_ACTIVE)) {
            txtStatusData.setText(Constant.STATUS_ACTIVE_STRING);
        } else {
            txtStatusData.setText(Constant.STATUS_INACTIVE_STRING);
        }

        createDynamicViews(productDetailModel.getProductFormatList());

    }

    /**
     * This method is used to call the api to get the product detail
     */
    private void callGetProductDetailApi(String productId) {
        CommonUtils.showLoader(mContext);
        Call<JsonArrayResponse<ProductDetailModel>> call = ApiClient.getClient().getProductDetail(managerId, productId);
        call.enqueue(new Callback<JsonArrayResponse<ProductDetailModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<ProductDetailModel>> call, Response<JsonArrayResponse<ProductDetailModel>> response) {
                CommonUtils.dismissLoader();
                // Only HTTP 200 is handled; any other code just closes the loader without a
                // message.
                if (response.code() == 200) {
                    Log.e(TAG, "url       ===== " + call.request().url());
                    Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                    if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                        // addAll keeps any earlier results, but only index 0 is shown, and an
                        // empty list leaves the fields blank.
                        mProductDetailList.addAll(response.body().getData());

                        if (mProductDetailList.size() > 0) {
                            setProductDetail(mProductDetailList.get(0));
                        }

                    } else {
                        MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<ProductDetailModel>> call, Throwable t) {
                Log.e(TAG, "Throwable ====== " + t.getMessage());
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 1);
            }
        });
    }

    /**
     * This method is used to call the api to update the product price format
     *
     * @param price
     */
    private void callUpdateProductPriceApi(String price) {
        CommonUtils.showLoader(mContext);
        // Starts as inactive and switches to active only when the shown text equals the active
        // string exactly, so any other text is sent as inactive.
        status = Constant.STATUS_INACTIVE;
        String formatDetail = "";
        if (txtStatusData.getText().toString().equals(Constant.STATUS_ACTIVE_STRING))
            status = Constant.STATUS_ACTIVE;
        // Read after calculatePrice has run in onSubmitBtnClick, so the row prices here are the
        // recomputed ones.
        formatDetail = getDataFromDynamicallyCreatedViews();
        Call<JsonArrayResponse> call = ApiClient.getClient().updateProductPrice(managerId, productId, price, status, formatDetail);
        call.enqueue(new Callback<JsonArrayResponse>() {
            @Override
            public void onResponse(Call<JsonArrayResponse> call, Response<JsonArrayResponse> response) {
                CommonUtils.dismissLoader();
                if (response.code() == 200 && response.body() != null) {
                    Log.e(TAG, "url       ===== " + call.request().url());
                    Log.e(TAG, "response  ===== " + new Gson().toJson(response.body()));
                    if (response.body().getRESULT().equalsIgnoreCase(Constant.RESPONSE_RESULT_YES)) {
                        // Records in preferences that the list was modified before showing success
                        // and leaving this screen with a back press.
                        PreferenceConnector.writeBoolean(mContext, "KEY_IS_LIST_MODIFIED", true);
                        CommonUtils.showSnackbarWithoutView(gettingString(R.string.price_updated_successfully), mContext, 1);
                        ((ActHome) mContext).onBackPressed();
                    } else {
                        MessageStatusCode.showErrorMessageByStatusCode(response.body().getMessage(), mContext);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse> call, Throwable t) {
                Log.e(TAG, "Throwable ====== " + t.getMessage());
                CommonUtils.dismissLoader();
                CommonUtils.showSnackbarWithoutView(gettingString(R.string.default_error), mContext, 1);
            }
        });
    }

    /**
     * This method is used to create dynamic views which is based on the product format list parsed in response
     *
     * @param productFormatList
     */
    private void createDynamicViews(ArrayList<ProductFormatList> productFormatList) {
        // Clearing first means a repeat call replaces the rows instead of adding a second set.
        llPriceFormatContainer.removeAllViews();
        for (int i = 0; i < productFormatList.size(); i++) {
            ProductFormatList object = productFormatList.get(i);
            // Formats with isDefault "1" get no row, so they are never edited here and never sent
            // in the update JSON.
            if (!object.getIsDefault().equals("1")) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.content_price_format, null);
                // The model is stored on the row under this id as the tag key, so
                // getDataFromDynamicallyCreatedViews can read its product format id later.
                view.setTag(R.id.price_format_edt_value, object);
                TextView tvLabel = (TextView) view.findViewById(R.id.price_format_tv_label);
                TextView txtPercentSymbol = (TextView) view.findViewById(R.id.price_format_txt_percent_symbol);
                EditText edtValue = (EditText) view.findViewById(R.id.price_format_edt_value);
                EditText edtValueInPercentage = (EditText) view.findViewById(R.id.price_format_edt_value_in_percentage);
                tvLabel.setTypeface(MyAndroidApp.getInstance().getBoldFont());
                txtPercentSymbol.setTypeface(MyAndroidApp.getInstance().getBoldFont());
                edtValue.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
                edtValueInPercentage.setTypeface(MyAndroidApp.getInstance().getRobotoRegularFont());
                tvLabel.setText(object.getName());
                edtValue.setText(String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(object.getPrice())));
                // The percentage is shown as raw text, unlike the price, which is reformatted to
                // two decimals.
                edtValueInPercentage.setText(object.getPriceInPercentage());
                llPriceFormatContainer.addView(view);
            }

        }

    }

    /**
     * This method is used to crate the Array of JSON ojects which we got from the dynamically created views
     *
     * @return the JSON array as a string
     */
    private String getDataFromDynamicallyCreatedViews() {
        // Walks the rows in container order and builds one object per row, for example a row with
        // price 5.00 and percentage 50 gives {"product_format_id": its id, "price": "5.00",
        // "price_in_percentage": "50"}. With no rows the result is "[]". The label is read only
        // for logging.
        String label, value, percentage;
        JSONArray arrJson = new JSONArray();
        for (int i = 0; i < llPriceFormatContainer.getChildCount(); i++) {
            JSONObject jsonObject;
            View view = llPriceFormatContainer.getChildAt(i);
            // Every row carries its model as a tag because createDynamicViews is the only code
            // that adds rows to this container.
            ProductFormatList productFormatList = (ProductFormatList) view.getTag(R.id.price_format_edt_value);
            TextView tvLabel = (TextView) view.findViewById(R.id.price_format_tv_label);
            EditText edtValue = (EditText) view.findViewById(R.id.price_format_edt_value);
            EditText edtValueInPercentage = (EditText) view.findViewById(R.id.price_format_edt_value_in_percentage);
            label = tvLabel.getText().toString().trim();
            value = edtValue.getText().toString().trim();
            percentage = edtValueInPercentage.getText().toString().trim();
            jsonObject = new JSONObject();
            try {
                jsonObject.put("product_format_id", productFormatList.getProductFormatId());
                jsonObject.put("price", value);
                jsonObject.put("price_in_percentage", percentage);
                // A failed put is only printed, so that row is left out of the array.
                arrJson.put(i, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "label ==== " + label + "  value ==== " + value + " percentage ==== " + percentage);

        }
        Log.e(TAG, "arrJson === " + arrJson.toString());
        return arrJson.toString();
    }

    /**
     * This method is used to calculate the price value which is entered in percentage value
     */
    private void calculatePrice() {
        String price, value, percentage;
        price = edtPriceData.getText().toString().trim();
        // nothing to calculate without a base price
        if (price.isEmpty()) {
            return;
        }
        for (int i = 0; i < llPriceFormatContainer.getChildCount(); i++) {
            View view = llPriceFormatContainer.getChildAt(i);
            EditText edtValue = (EditText) view.findViewById(R.id.price_format_edt_value);
            EditText edtPercentage = (EditText) view.findViewById(R.id.price_format_edt_value_in_percentage);
            value = edtValue.getText().toString().trim();
            percentage = edtPercentage.getText().toString().trim();
            // An empty percentage counts as 0 and is written back to the field, giving a row price
            // of 0.00.
            if (percentage.isEmpty()) {
                percentage = "0";
                edtPercentage.setText("0");
            }
            // The percentage must be an integer string, since Integer.valueOf throws
            // NumberFormatException on "12.5", and the base price must parse as a float. For
            // example, 10.00 and 50 give 10.0 * 50 / 100 = 5.0, shown as "5.00". Whatever was
            // typed in the row's price field is overwritten.
            float formatPrice = (Float.valueOf(price) * Integer.valueOf(percentage)) / 100;
            edtValue.setText(String.format(Locale.ENGLISH,"%.2f",formatPrice));
            Log.e(TAG, " value ==== " + value + " percentage ==== " + percentage);

        }
    }
}
