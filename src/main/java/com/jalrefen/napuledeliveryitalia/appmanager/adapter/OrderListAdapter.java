/*
 * Shows orders in a RecyclerView, where a null list entry is drawn as a loading spinner row at the
 * bottom. Each order row shows the customer name, date, price and delivery time, plus a status
 * label and a coloured dot chosen from the order's status code. The model's confirm and delivered
 * flags, together with its rider id, decide whether the update-status and late-delivery buttons
 * appear. Three listeners, one for the card, one for the update-status button and one for the
 * late-delivery button, each receive the row's adapter position. Each listener has to be set
 * through its setter before its area is tapped.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.model.OrderListModel;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context mContext;
    private ArrayList<OrderListModel> mOrderListModelArrayList;
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewItemClickListener mViewDetailListener;
    private OnRecyclerViewItemClickListener mLateDeliveryBtnListener;

    public OrderListAdapter(Context context, ArrayList<OrderListModel> dataModelArrayList) {
        mContext = context;
        mOrderListModelArrayList = dataModelArrayList;
    }


    /**
     * Resolves a string resource through the adapter's context, so labels follow that context's
     * language resources.
     */
    private String gettingString(int id) {
        return mContext.getResources().getString(id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
            holder = new ProductViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_progress_bar, parent, false);
            holder = new ProgressViewHolder(v);
        }
        return holder;
    }

    // A null entry stands for the loading row at the bottom of the list
    @Override
    public int getItemViewType(int position) {
        return mOrderListModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {

        // The holder's class decides the binding, so the null loading slot is never passed to
        // bind.
        if (vHolder instanceof ProductViewHolder) {
            ((ProductViewHolder) vHolder).bind(mOrderListModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) vHolder).progressBar.setIndeterminate(true);
        }

    }


    @Override
    public int getItemCount() {
        // Includes the null loading slot when one is present in the list.
        return mOrderListModelArrayList.size();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public void setOnViewDetailClickListener(OnRecyclerViewItemClickListener listener) {
        mViewDetailListener = listener;
    }

    public void setOnLateDeliveryBtnClickListener(OnRecyclerViewItemClickListener listener) {
        mLateDeliveryBtnListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int pos);
    }


    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.listBottomProgress);
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtDate, txtStatus, txtPrice, txtTime, txtUpdateStatus, txtLateDelivery;
        private RelativeLayout btnUpdateStatus, btnLateDelivery;
        private CardView root;
        private View dot;

        ProductViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.orders_txtName);
            txtDate = itemView.findViewById(R.id.orders_txtDate);
            txtStatus = itemView.findViewById(R.id.orders_txtStatus);
            txtPrice = itemView.findViewById(R.id.orders_txtTotalPrice);
            txtTime = itemView.findViewById(R.id.orders_txtTime);
            txtUpdateStatus = itemView.findViewById(R.id.orders_txtUpdateStatus);
            txtLateDelivery = itemView.findViewById(R.id.orders_txtLateDelivery);
            btnUpdateStatus = itemView.findViewById(R.id.orders_btnUpdateStatus);
            btnLateDelivery = itemView.findViewById(R.id.orders_btnLateDelivery);
            root = itemView.findViewById(R.id.root_order_list);
            dot = itemView.findViewById(R.id.orders_dot);

            // Fonts are applied once per holder rather than on every bind.
            txtName.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtDate.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtPrice.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtUpdateStatus.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtLateDelivery.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the three click handlers reads getAdapterPosition at tap time, so
                    // the position matches the list as it is now and not as it was at bind.
                    mListener.onItemClicked(getAdapterPosition());
                }
            });
            btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewDetailListener.onItemClicked(getAdapterPosition());
                }
            });
            btnLateDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLateDeliveryBtnListener.onItemClicked(getAdapterPosition());
                }
            });

        }

        /**
         * The steps run in a fixed order: reset the buttons, apply the flags, set the status label
         * and dot, then apply overrides. Later steps can hide the update button again, so moving
         * them earlier would let the flags show it again.
         */
        private void bind(OrderListModel model) {
            // A recycled holder may have hidden this button for another order, so it is made
            // visible first and hidden again below where needed.
            btnUpdateStatus.setVisibility(View.VISIBLE);
            // The label found by the switch below is always shown, even an empty one, so a reused
            // holder never keeps the status of another order.
            String str = "";
            // Joins first and last name with one space; String.format prints a null part as
            // "null".
            txtName.setText(String.format("%s %s", model.getFirstName(), model.getLastName()));
            txtDate.setText(model.getBookDate());
            // The price text is put after the currency symbol as the model gives it, with no
            // rounding or number formatting.
            txtPrice.setText(String.format("%s %s", Constant.CURRENCY_SYMBOL, model.getTotalPrice()));
            txtTime.setText(CommonUtils.getFormattedDate(model.getDeliveryTime(), "HH:mm", "HH:mm"));

            // The confirm flag is checked before the delivered flag. If neither is "1" the button
            // is hidden, as it offers no action. The dot set for a pair other than "0" and "0" is
            // always replaced by the switch below, since every branch sets the dot.
            if (model.getIsConfirmShow().equals("1")) {
                txtUpdateStatus.setText(gettingString(R.string.confirm));
            } else if (model.getIsDeliveredShow().equals("1")) {
                txtUpdateStatus.setText(gettingString(R.string.status_delivering));
            } else if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0")) {
                // Example: confirm "0" and delivered "0" hide the button and leave the dot to the
                // switch below.
                btnUpdateStatus.setVisibility(View.GONE);
            } else {
                btnUpdateStatus.setVisibility(View.GONE);
                dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_pending));
            }

            // String switch matches exact text. Codes 1 and 6 share the cancel dot, and codes 3
            // and 7 share the delivering dot. Any unlisted code, such as "4" or "5", takes the
            // default branch, which shows the model's status name with the cancel dot.
            switch (model.getOrderStatus()) {
                case "0":
                    str = gettingString(R.string.status_pending);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_pending));
                    break;
                case "1":
                    str = gettingString(R.string.reject);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_cancel));
                    break;
                case "2":
                    str = gettingString(R.string.status_confirmed);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_confirmed));
                    break;
                case "3":
                    str = gettingString(R.string.status_delivering);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_delivering));
                    break;
                case "6":
                    str = gettingString(R.string.cancel);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_cancel));
                    break;
                case "7":
                    str = gettingString(R.string.delivered);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_delivering));
                    break;
                default:
                    str = model.getOrderStatusName();
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_cancel));
                    break;
            }

            // The late-delivery button appears only for status "3" with rider id "0". For example,
            // status "3" with rider "5" hides it. The else branch is needed so a recycled holder
            // does not keep it visible.
            if (model.getOrderStatus().equalsIgnoreCase("3") && model.getRiderId().equals("0")) {
                btnLateDelivery.setVisibility(View.VISIBLE);
            } else {
                btnLateDelivery.setVisibility(View.GONE);
            }

            // Set after the switch so the label matches the branch taken; the default branch gives
            // the model's own status name.
            txtStatus.setText(str);

            // Final override: status "2" with any rider id other than "0" hides the update button
            // even when the confirm flag showed it. For example, status "2", rider "12" and
            // confirm "1" end with the button hidden.
            if (model.getOrderStatus().equalsIgnoreCase("2") && !model.getRiderId().equals("0")) {
                btnUpdateStatus.setVisibility(View.GONE);
            }
        }
    }
}
