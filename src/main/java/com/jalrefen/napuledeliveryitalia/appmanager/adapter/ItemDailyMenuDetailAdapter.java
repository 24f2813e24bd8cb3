/*
 * Lists the products of a daily menu order, one row per DailyMenuProductModel, showing each
 * product's name and price. onCreateViewHolder inflates the product row layout and
 * onBindViewHolder passes the model at that position to the holder's bind. The constructor keeps
 * the caller's list itself, so the row count follows whatever that list holds.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DailyMenuProductModel;

import java.util.ArrayList;

public class ItemDailyMenuDetailAdapter extends RecyclerView.Adapter<ItemDailyMenuDetailAdapter.OrderDetailViewHolder> {

    private Context mContext;
    private ArrayList<DailyMenuProductModel> mItemDetailModelArrayList;

    public ItemDailyMenuDetailAdapter(Context mContext, ArrayList<DailyMenuProductModel> itemDetailModelArrayList, boolean isPaymentReceipt) {
        this.mContext = mContext;
        this.mItemDetailModelArrayList = itemDetailModelArrayList;
    }

    @NonNull
    @Override
    public OrderDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_menu_product, parent, false);
        return new OrderDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderDetailViewHolder holder, int position) {
        holder.bind(mItemDetailModelArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemDetailModelArrayList.size();
    }


    /**
     * Holds the name and price views found once at creation so bind does not search the layout
     * again.
     */
    class OrderDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView txtItemName, txtItemPrice;

        public OrderDetailViewHolder(View itemView) {
            super(itemView);
            txtItemName = itemView.findViewById(R.id.txtItemName);
            txtItemPrice = itemView.findViewById(R.id.txtItemPrice);
        }

        /**
         * The lint warning for concatenated display text is suppressed because the price label is
         * built by joining strings.
         */
        @SuppressLint("SetTextI18n")
        private void bind(DailyMenuProductModel model) {
            // The price string is shown as supplied, followed by a space and the currency symbol,
            // so "7.50" shows as "7.50" plus the symbol, with no rounding or locale formatting.
            String price = model.getProductPrice() + " " + Constant.CURRENCY_SYMBOL;
            txtItemName.setText(model.getProductName());
            txtItemPrice.setText(price);


        }
    }
}
