/*
 * Shows a rider's orders in a RecyclerView. Each non-null OrderListModel in the list becomes an
 * order card, and each null entry becomes a bottom progress row; getItemViewType chooses the type
 * and onCreateViewHolder builds the row. onBindViewHolder passes the model to
 * ProductViewHolder.bind, which fills the text fields, picks the status label and dot drawable
 * from the order status code, and shows or hides the action buttons. Taps on the card and its
 * three buttons go to four listeners that the host sets through the setters, each given the row's
 * adapter position so the host can find the order in its own list.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter.rider;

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

public class RiderOrderListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * This is the caller's list itself, not a copy: entries added or removed there, including a
     * null footer, change what the adapter shows once the caller notifies it.
     */
    private ArrayList<OrderListModel> mOrderListModelArrayList;
    /**
     * Each stays null until its setter runs, and the click handlers call them with no check, so
     * each must be set before its view can be tapped.
     */
    private OnRecyclerViewItemClickListener mListener, mViewDetailListener, mLateDeliveryBtnListener, mDeliveredBtnListener;
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder reads back.
     */
    private final int VIEW_ITEM = 1, VIEW_PROG = 0;

    public RiderOrderListAdapter(Context context, ArrayList<OrderListModel> list) {
        mContext = context;
        mOrderListModelArrayList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM gets the progress layout.
        if (viewType == VIEW_ITEM) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rider_order_list, parent, false);
            vh = new RiderOrderListAdapter.ProductViewHolder(v);
        } else {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bottom_progress_bar, parent, false);
            vh = new RiderOrderListAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer: for a list [order, order, null] the count is 3
        // and position 2 gets VIEW_PROG.
        return mOrderListModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides what to bind, not the position, so it matches the type chosen
        // when the holder was created.
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind(mOrderListModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Null footer entries are counted too, so the spinner row is part of the item count.
        return mOrderListModelArrayList.size();
    }

    // The ViewHolder class provides a reference to the views for each data item
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtDate, txtStatus, txtPrice, txtTime, txtUpdateStatus, txtLateDelivery, txtDelivered;
        private RelativeLayout btnUpdateStatus, btnLateDelivery, btnDelivered;
        private CardView root;
        private View dot;

        ProductViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.orders_txtName);
            txtDate = v.findViewById(R.id.orders_txtDate);
            txtStatus = v.findViewById(R.id.orders_txtStatus);
            txtPrice = v.findViewById(R.id.orders_txtTotalPrice);
            txtTime = v.findViewById(R.id.orders_txtTime);
            txtUpdateStatus = v.findViewById(R.id.orders_txtUpdateStatus);
            txtLateDelivery = v.findViewById(R.id.orders_txtLateDelivery);
            txtDelivered = v.findViewById(R.id.orders_txtDelivered);
            btnUpdateStatus = v.findViewById(R.id.orders_btnUpdateStatus);
            btnLateDelivery = v.findViewById(R.id.orders_btnLateDelivery);
            btnDelivered = v.findViewById(R.id.orders_btnDelivered);
            root = v.findViewById(R.id.root_order_list);
            dot = v.findViewById(R.id.orders_dot);

            // Fonts are set once per holder here rather than in bind, because a holder keeps them
            // across reuse; txtStatus and txtTime keep the font from their layout.
            txtName.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtDate.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtPrice.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtUpdateStatus.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtLateDelivery.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtDelivered.setTypeface(MyAndroidApp.getInstance().getMediumFont());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so it reflects later inserts or
                    // removals. RecyclerView returns NO_POSITION (-1) while a row's position is
                    // unknown, and that value is passed on unchanged.
                    mListener.onItemClicked(getAdapterPosition());
                }
            });

            btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The update-status button reports through the view-detail listener rather
                    // than mListener, so the host can tell it apart from a card tap.
                    mViewDetailListener.onItemClicked(getAdapterPosition());
                }
            });

            btnLateDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLateDeliveryBtnListener.onItemClicked(getAdapterPosition());
                }
            });

            btnDelivered.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDeliveredBtnListener.onItemClicked(getAdapterPosition());
                }
            });
        }

        private void bind(OrderListModel model) {

            // Reset first, because a reused holder may have hidden this button for an earlier
            // order.
            btnUpdateStatus.setVisibility(View.VISIBLE);

            String statusStr = "";

            // First and last name are joined by one space; a null part prints as "null".
            txtName.setText(String.format("%s %s", model.getFirstName(), model.getLastName()));
            txtDate.setText(model.getBookDate());
            // Shows the currency symbol, one space, then the total exactly as the model holds it.
            txtPrice.setText(String.format("%s %s", Constant.CURRENCY_SYMBOL, model.getTotalPrice()));
            // The delivery time goes through CommonUtils.getFormattedDate with HH:mm as both the
            // input and the output pattern.
            txtTime.setText(CommonUtils.getFormattedDate(model.getDeliveryTime(), "HH:mm", "HH:mm"));

            // Both flags are compared as the strings "0"/"1" and must be non-null. Confirm takes
            // precedence when both are "1", and the button is hidden when neither is "1".
            if (model.getIsConfirmShow().equals("1")) {
                txtUpdateStatus.setText(gettingString(R.string.confirm));
            } else if (model.getIsDeliveredShow().equals("1")) {
                txtUpdateStatus.setText(gettingString(R.string.status_delivering));
            } else {
                // Reached only when neither flag is "1". Both paths hide the button, and the
                // switch below sets the dot in every case, so it replaces the pending dot set in
                // the second path.
                if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0")) {
                    btnUpdateStatus.setVisibility(View.GONE);
                }else {
                    btnUpdateStatus.setVisibility(View.GONE);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_pending));
                }
            }

            // Maps the order status code to a label and a dot drawable. A null status throws
            // NullPointerException here, because a switch on a String calls hashCode.
            switch (model.getOrderStatus()) {

                case "0": //pending
                    statusStr = gettingString(R.string.status_pending);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_pending));
                    break;

                case "1": //reject
                    statusStr = gettingString(R.string.reject);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_cancel));
                    break;

                case "2": //confirmed
                    statusStr = gettingString(R.string.status_confirmed);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_confirmed));
                    break;

                case "3": //pickupdelivery
                    statusStr = gettingString(R.string.status_delivering);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_delivering));
                    break;

                case "6": //cancel
                    statusStr = gettingString(R.string.cancel);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_cancel));
                    break;

                case "7": //delivered
                    statusStr = gettingString(R.string.delivered);
                    // Delivered uses the same dot as delivering, so only the label tells the two
                    // apart.
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_delivering));
                    break;

                default:
                    // Codes without a case, such as "4" or "5", show the status name sent by the
                    // server with the cancel dot.
                    statusStr = model.getOrderStatusName();
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_cancel));

            }

            // Only orders with status "3" offer the late and delivered buttons. Both states are
            // set either way, so a reused card never keeps the buttons from an earlier order.
            if (model.getOrderStatus().equalsIgnoreCase("3")) {
                btnLateDelivery.setVisibility(View.VISIBLE);
                btnDelivered.setVisibility(View.VISIBLE);
            } else {
                btnLateDelivery.setVisibility(View.GONE);
                btnDelivered.setVisibility(View.GONE);
            }

            // An empty label is shown too, so a reused holder never keeps another order's status.
            txtStatus.setText(statusStr);
        }
    }

    /**
     * Holder for the null footer row; it only needs the spinner, which onBindViewHolder makes
     * indeterminate.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.listBottomProgress);
        }
    }

    /**
     * Looks up strings through the context passed to the constructor, so labels follow that
     * context's locale and configuration.
     */
    private String gettingString(int resID) {
        return mContext.getResources().getString(resID);
    }

    /**
     * Each of these setters replaces any earlier listener, so only one listener per action is
     * kept.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnViewDetailClickListener(OnRecyclerViewItemClickListener listener) {
        this.mViewDetailListener = listener;
    }

    public void setOnLateDeliveryBtnClickListener(OnRecyclerViewItemClickListener listener){
        this.mLateDeliveryBtnListener = listener;
    }

    public void setOnDeliveredBtnClickListener(OnRecyclerViewItemClickListener listener){
        this.mDeliveredBtnListener = listener;
    }

    /**
     * Callback shared by all four tap targets; the int is the adapter position at tap time.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }
}
