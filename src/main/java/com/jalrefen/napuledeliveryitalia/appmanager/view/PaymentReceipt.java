/*
 * Fills a payment receipt view from an OrderDetailModel. It lists the ordered items and shows the
 * subtotal, delivery cost, discount, loyalty amount and total, each with the currency symbol. It
 * also shows the booking date with the delivery time, the order number, the payment type, the
 * customer name and address, and the time the receipt was built. initLayout is the only entry
 * point: it binds every view, then applies fonts, then writes the data, and the private helpers
 * rely on the fields it sets.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.ItemDetailAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.NpaLinearLayoutManager;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ItemDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderDetailModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PaymentReceipt {
    Context mContext;
    RecyclerView mRecyclerViewProduct;
    ItemDetailAdapter mAdapter;
    NpaLinearLayoutManager mLayoutManager;
    TextView txtDeliveryString,txtSubTotalString,txtSubTotalData,txtDeliveryCostString,
            txtDeliveryCostData,txtTotalString,txtTotalData,txtDeliveryTimeData,txtDiscountString,
            txtDiscountData,txtNotesString,txtReceivedAt,txtAddressString,txtAddressData,txtOrderId,txtPaymentTypeData,
    txtLoyaltyPriceString,txtLoyaltyPriceData;
    LinearLayout layoutAddress,layoutNote;
    /**
     * The order shown; set by initLayout and read by setData.
     */
    OrderDetailModel mData;
    String TAG=PaymentReceipt.class.getSimpleName();


    /**
     * Views are looked up under v, so v must be the inflated receipt layout. The steps run in a
     * fixed order: binding, then setFonts, then setData, and each later step uses the fields
     * filled by the step before it.
     */
    public void initLayout(Context mContext, View v, OrderDetailModel mData) {
        this.mContext=mContext;
        this.mData=mData;

        mRecyclerViewProduct = v.findViewById(R.id.receipt_recyclerViewOrderDetail);
        txtDeliveryString=v.findViewById(R.id.receipt_txtDeliveryString);
        txtSubTotalString=v.findViewById(R.id.receipt_txtSubTotalString);
        txtSubTotalData=v.findViewById(R.id.receipt_txtSubTotalData);
        txtDeliveryCostString=v.findViewById(R.id.receipt_txtDeliveryCostString);
        txtDeliveryCostData=v.findViewById(R.id.receipt_txtDeliveryCostData);
        txtTotalString=v.findViewById(R.id.receipt_txtTotalString);
        txtTotalData=v.findViewById(R.id.receipt_txtTotalData);
        txtDeliveryTimeData=v.findViewById(R.id.receipt_txtDeliveryTimeData);
        txtDiscountString=v.findViewById(R.id.receipt_txtDiscountString);
        txtDiscountData=v.findViewById(R.id.receipt_txtDiscountData);
        txtLoyaltyPriceString=v.findViewById(R.id.receipt_txtLoyaltyPriceString);
        txtLoyaltyPriceData=v.findViewById(R.id.receipt_txtLoyaltyPriceData);
        txtNotesString=v.findViewById(R.id.receipt_txtNotesString);
        // txtReceivedAt is bound to the notes-data view, so the receipt time appears in that slot.
        txtReceivedAt=v.findViewById(R.id.receipt_txtNotesData);
        txtAddressString=v.findViewById(R.id.receipt_txtAddressString);
        txtAddressData=v.findViewById(R.id.receipt_txtAddressData);
        txtOrderId=v.findViewById(R.id.receipt_txtOrderId);
        layoutAddress=v.findViewById(R.id.receipt_layoutAddress);
        layoutNote=v.findViewById(R.id.receipt_layoutNote);
        txtPaymentTypeData=v.findViewById(R.id.receipt_txtPaymentTypeData);
        setFonts();
        setData();

    }

    /**
     * Shows the items in a vertical list that is not reversed, with a new layout manager and
     * adapter on each call.
     */
    private void setUpRecycleView(ArrayList<ItemDetailModel> data){
        mLayoutManager = new NpaLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mAdapter = new ItemDetailAdapter(mContext, data,true);
        mRecyclerViewProduct.setLayoutManager(mLayoutManager);
        mRecyclerViewProduct.setAdapter(mAdapter);

    }

    private void setData(){
        setUpRecycleView(mData.getItemDetailModel());
        // Each amount is printed as the model's value, one space, then CURRENCY_SYMBOL. For
        // example, a value of "12.50" becomes "12.50 " followed by the symbol, and no rounding or
        // number formatting happens here.
        txtSubTotalData.setText(String.format("%s %s", mData.getPrice(), Constant.CURRENCY_SYMBOL));
        txtDeliveryCostData.setText(String.format("%s %s", mData.getDeliveryPrice(), Constant.CURRENCY_SYMBOL));
        txtDiscountData.setText(String.format("%s %s", mData.getDiscountPrice(), Constant.CURRENCY_SYMBOL));
        txtLoyaltyPriceData.setText(String.format("%s %s", mData.getLoyaltyPrice(), Constant.CURRENCY_SYMBOL));
        txtTotalData.setText(String.format("%s %s", mData.getTotalPrice(), Constant.CURRENCY_SYMBOL));
        // The booking date is the plain label and the delivery time is the bold part.
        setSpannableText(txtDeliveryTimeData,mData.getBookDate(),mData.getDeliveryTime());
        setSpannableText(txtOrderId, gettingString(R.string.numero_ordine), mData.getOrderId());
        // Collects the customer name line and then the address. The name line is added only when
        // the first name is non-empty, and the last name is appended whatever its value.
        StringBuilder strname=new StringBuilder();
        if (!mData.getFirstName().isEmpty()){
            strname.append(mData.getFirstName());
            strname.append(" ");
            strname.append(mData.getLastName());
            strname.append("\n");
        }
        // With an empty payment type, the view keeps the text from the layout.
        if (!mData.getPaymentType().isEmpty()){
            txtPaymentTypeData.setText(String.format("%s %s", gettingString(R.string.payment_by), mData.getPaymentType()));
        }

        // The address view is set only when the location is non-empty; otherwise the name gathered
        // above is not shown either. Example: first name "A", last name "B", location "L",
        // address1 "X", address2 "Y" gives "A B\nL X Y " with a trailing space.
        if (!mData.getLocation().isEmpty()){
            strname.append(mData.getLocation());
            strname.append(" ");
            strname.append(mData.getAddress1());
            strname.append(" ");
            strname.append(mData.getAddress2());
            strname.append(" ");
            txtAddressData.setText(strname.toString());
        }

        // Shows the moment the receipt is built, not a time taken from the order.
        txtReceivedAt.setText(String.format("%s: %s", gettingString(R.string.received_at), getCurrentTime()));
        Log.e(TAG, "builder === "+strname );


    }

    /**
     * Gives the current device time in 24-hour HH:mm:ss. The English locale keeps the digits Latin
     * whatever the device language.
     */
    private String getCurrentTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date());
    }
    /**
     * Uses mContext, so it works only after initLayout has set it.
     */
    private String gettingString(int id){
        return mContext.getResources().getString(id);
    }
    /**
     * Takes the medium, bold and regular typefaces from the application singleton. Every view used
     * here must already be bound.
     */
    private void setFonts(){
        txtDeliveryString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtSubTotalString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtDeliveryCostString.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDiscountString.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtLoyaltyPriceString.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtTotalString.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtAddressString.setTypeface(MyAndroidApp.getInstance().getMediumFont());
        txtSubTotalData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDeliveryCostData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDiscountData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtLoyaltyPriceData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtTotalData.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtDeliveryTimeData.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtNotesString.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtReceivedAt.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtAddressData.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtPaymentTypeData.setTypeface(MyAndroidApp.getInstance().getBoldFont());
        txtOrderId.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }
    /**
     * Builds the label, one space, then the data, and bolds from the total length minus the data
     * length to the end. Example: label "Order" and data "42" give "Order 42" of length 8, so the
     * span covers 6 to 8, which is "42". EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
     * unbolded, and BufferType.SPANNABLE keeps the span in the view.
     */
    private void setSpannableText(TextView textView, String str_label, String str_data){
        SpannableStringBuilder str_txt = new SpannableStringBuilder();
        str_txt.append(str_label).append(" ").append(str_data);
        Log.e(TAG, "start === "+(str_txt.length() - str_data.length()) );
        Log.e(TAG, "end === "+(str_txt.length()) );

        // Bold the data part after the label
        str_txt.setSpan(
                new StyleSpan(Typeface.BOLD),
                str_txt.length() - str_data.length(),
                str_txt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        textView.setText(str_txt, TextView.BufferType.SPANNABLE);

    }
}
