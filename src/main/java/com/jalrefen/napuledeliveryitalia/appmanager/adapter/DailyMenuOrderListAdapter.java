/*
 * Turns a list of order models into RecyclerView rows, where a null entry stands for a loading
 * footer drawn as a spinning progress bar. getItemViewType picks the row kind from that null
 * check, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills order rows
 * through ProductViewHolder.bind. Three separate callbacks, each set through its own setter,
 * receive the adapter position when a row, its update-status button or its late-delivery button is
 * tapped. Each is called directly from its click handler, so all three must be set before rows can
 * be tapped. The constructor keeps the caller's list itself, so the caller edits it and notifies
 * the adapter.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DailyMenuOrderListModel;

import java.util.ArrayList;

public class DailyMenuOrderListAdapter extends RecyclerView.Adapter {


    /**
     * View type codes: 1 marks an order row and 0 marks the progress footer; onCreateViewHolder
     * relies on any value other than 1 meaning the footer.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context mContext;
    private ArrayList<DailyMenuOrderListModel> mOrderListModelArrayList;
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewItemClickListener mViewDetailListener;
    private OnRecyclerViewItemClickListener mLateDeliveryBtnListener;

    public DailyMenuOrderListAdapter(Context mContext, ArrayList<DailyMenuOrderListModel> orderListModelArrayList) {
        this.mContext = mContext;
        this.mOrderListModelArrayList = orderListModelArrayList;
    }

    @Override
    public int getItemViewType(int position) {
        // A null slot becomes the footer, so a list [a, b, null] yields types 1, 1, 0.
        return mOrderListModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnViewDetailClickListener(OnRecyclerViewItemClickListener listener) {
        this.mViewDetailListener = listener;
    }

    public void setOnLateDeliveryBtnClickListener(OnRecyclerViewItemClickListener listener) {
        this.mLateDeliveryBtnListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_daily_menu_order_list, parent, false);
            vh = new ProductViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_progress_bar, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, decides the branch, which matches the type chosen
        // in getItemViewType; the footer bar is made indeterminate so it spins without a progress
        // value.
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind(mOrderListModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mOrderListModelArrayList.size();
    }

    /**
     * Resolves labels through the adapter's context, so they follow that context's locale
     * resources.
     */
    private String gettingString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * One callback shape shared by the row, update-status and late-delivery listeners; the int is
     * the adapter position read when the click happens.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDate,txtName,txtStatus,txtPrice,txtUpdateStatus,txtLateDelivery,txtTime;
        private RelativeLayout btnUpdateStatus,btnLateDelivery;
        private View dot;

        ProductViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.daily_menu_order_txtName);
            txtDate = itemView.findViewById(R.id.daily_menu_order_txtDate);
            txtStatus = itemView.findViewById(R.id.daily_menu_order_txtStatus);
            txtPrice = itemView.findViewById(R.id.daily_menu_order_txtTotalPrice);
            txtTime = itemView.findViewById(R.id.daily_menu_order_txtTime);
            txtUpdateStatus = itemView.findViewById(R.id.daily_menu_order_txtUpdateStatus);
            txtLateDelivery = itemView.findViewById(R.id.daily_menu_order_txtLateDelivery);
            btnUpdateStatus = itemView.findViewById(R.id.daily_menu_order_btnUpdateStatus);
            btnLateDelivery = itemView.findViewById(R.id.daily_menu_order_btnLateDelivery);
            dot = itemView.findViewById(R.id.daily_menu_order_dot);

            // Fonts are set once per holder because they do not depend on the bound order;
            // txtStatus and txtTime keep the layout's font.
            txtName.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtDate.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtPrice.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtUpdateStatus.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtLateDelivery.setTypeface(MyAndroidApp.getInstance().getMediumFont());

            // getAdapterPosition is read at click time rather than stored at bind time, so the
            // reported position stays correct after items are inserted or removed above the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClicked(getAdapterPosition());
                }
            });


            // The update-status button reports to the view-detail listener, not to the row
            // listener.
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

        private void bind(final DailyMenuOrderListModel orderListModel) {
            // Reset to visible first because a recycled holder may have been hidden by a previous
            // bind.
            btnUpdateStatus.setVisibility(View.VISIBLE);

            String name = orderListModel.getFirstName() + " " + orderListModel.getLastName();
            txtName.setText(name);

            txtDate.setText(orderListModel.getBookDate());
            // Shows the currency symbol, a space, then the order total string exactly as the model
            // supplies it, without numeric formatting.
            txtPrice.setText(String.format("%s %s", Constant.CURRENCY_SYMBOL, orderListModel.getOrderTotal()));
            // The booking time goes through CommonUtils.getFormattedDate with "HH:mm" as both
            // input and output pattern.
            txtTime.setText(CommonUtils.getFormattedDate(orderListModel.getBookTime(), "HH:mm","HH:mm"));
            // The confirm flag is checked before the delivered flag, so when both are "1" the
            // label reads confirm; both "0" hides the button, and any other combination keeps the
            // button without changing its label.
            if(orderListModel.getIsConfirmShow().equals("1")){
                txtUpdateStatus.setText(gettingString(R.string.confirm));
            }else if(orderListModel.getIsDeliveredShow().equals("1")){
                txtUpdateStatus.setText(gettingString(R.string.status_delivering));
            }else if(orderListModel.getIsConfirmShow().equals("0") && orderListModel.getIsDeliveredShow().equals("0")){
                btnUpdateStatus.setVisibility(View.GONE);
            }else {
                dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_pending));
            }


            String orderStatus;

            // Maps the status string to a label and a dot drawable; an unknown status is shown as
            // its raw text with the cancel dot.
            switch (orderListModel.getOrderStatus()) {
                case Constant.ORDER_STATUS_PENDING:
                    orderStatus = gettingString(R.string.status_pending);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_pending));
                    break;
                case Constant.ORDER_STATUS_CONFIRMED:
                    orderStatus = gettingString(R.string.status_confirmed);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_confirmed));
                    break;
                case Constant.ORDER_STATUS_CANCEL:
                    orderStatus = gettingString(R.string.reject);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_cancel));
                    break;
                case Constant.ORDER_STATUS_DELIVERED:
                    orderStatus = gettingString(R.string.delivered);
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_delivering));
                    break;
                default:
                    orderStatus = orderListModel.getOrderStatus();
                    dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_cancel));
            }

            // Only status "3" shows the late-delivery button; the explicit GONE branch clears a
            // button left visible by a recycled row.
            if(orderListModel.getOrderStatus().equalsIgnoreCase("3")){
                btnLateDelivery.setVisibility(View.VISIBLE);
            } else {
                btnLateDelivery.setVisibility(View.GONE);
            }

            // An empty status string empties txtStatus, so a recycled row keeps no old label.
            txtStatus.setText(orderStatus);

            // Runs after the flag chain above, so status "2" hides the update-status button even
            // when a flag had just given it a label.
            if(orderListModel.getOrderStatus().equalsIgnoreCase("2")){
                btnUpdateStatus.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Footer holder that only keeps a reference to the bottom progress bar.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.listBottomProgress);
        }
    }

}
