/*
 * Lists the sub-items of an order line, each as a name with a marker and an optional price
 * followed by the currency symbol. The isPaymentReceipt flag, fixed at construction, selects black
 * text or secondary text color for both columns. That color is applied once when a holder is
 * created. bind then picks the marker from the sub-item's type and hides the price for three known
 * types.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.model.SubItemModel;

import java.util.ArrayList;

public class SubItemDetailAdapter extends RecyclerView.Adapter<SubItemDetailAdapter.ItemDetailViewHolder> {
    private ArrayList<SubItemModel> mSubItemModelArrayList;
    private Context mContext;
    /**
     * Read only in the holder constructor, so it decides colors at holder creation rather than at
     * each bind.
     */
    private boolean isPaymentReceipt;

    public SubItemDetailAdapter(Context context, ArrayList<SubItemModel> subItemModelArrayList, boolean isPaymentReceipt) {
        this.mContext = context;
        this.isPaymentReceipt = isPaymentReceipt;
        this.mSubItemModelArrayList = subItemModelArrayList;
    }

    @NonNull
    @Override
    public ItemDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.item_details_list, parent, false);
        return new ItemDetailViewHolder(detailView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemDetailViewHolder holder, int position) {
        holder.bind(mSubItemModelArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return mSubItemModelArrayList.size();
    }

    public class ItemDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView txtSubItemName, txtSubItemPrice;

        public ItemDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            this.txtSubItemName = itemView.findViewById(R.id.txtSubItemName);
            this.txtSubItemPrice = itemView.findViewById(R.id.txtSubItemPrice);
            this.txtSubItemName.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            this.txtSubItemPrice.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            // Color depends only on the adapter-wide flag, so it is set once here and recycled
            // holders never need it changed in bind.
            if (isPaymentReceipt) {
                this.txtSubItemName.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                this.txtSubItemPrice.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
            } else {
                this.txtSubItemName.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
                this.txtSubItemPrice.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
            }
        }

        private void bind(SubItemModel model) {
            // The price text is always filled, e.g. price "1.50" gives "1.50" plus a space and the
            // currency symbol; only its visibility depends on the type below. getType must not be
            // null, since equals is called on it.
            this.txtSubItemPrice.setText(String.format("%s %s", model.getPrice(), Constant.CURRENCY_SYMBOL));
            // Removed default ingredients show a minus marker and no price, e.g. "- Onion".
            if (model.getType().equals("default_ingredients_to_remove")) {
                this.txtSubItemName.setText(String.format("- %s", model.getName()));
                this.txtSubItemPrice.setVisibility(View.GONE);
            } else if (model.getType().equals("special_ingredient")) {
                this.txtSubItemName.setText(String.format("* %s", model.getName()));
                this.txtSubItemPrice.setVisibility(View.GONE);
            } else if (model.getType().equals("default_ingredients_to_add")) {
                this.txtSubItemName.setText(String.format("+ %s", model.getName()));
                this.txtSubItemPrice.setVisibility(View.GONE);
            } else {
                this.txtSubItemName.setText(String.format("+ %s", model.getName()));
                this.txtSubItemPrice.setVisibility(View.VISIBLE);
            }
        }
    }
}
