/*
 * Binds BookingListModel rows to a RecyclerView, with null entries drawn as indeterminate progress
 * rows. Each booking card shows the guest name, date, party size, time, a status label with a
 * coloured dot, and an update-status button whose label and visibility come from two "show" flags
 * in the model. Tapping the card goes to mListener and tapping the button goes to
 * mViewDetailListener, both reporting the adapter position. The list is held by reference, so the
 * caller changes it and notifies the adapter.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.annotation.SuppressLint;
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
import com.jalrefen.napuledeliveryitalia.appmanager.model.BookingListModel;

import java.util.ArrayList;

public class BookingListAdapter extends RecyclerView.Adapter {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private Context mContext;
    private ArrayList<BookingListModel> mBookingListModelArrayList;
    /**
     * Both listeners share one interface: mListener receives card taps, mViewDetailListener
     * receives update-status button taps. Both must be set before clicks, since they are called
     * unchecked.
     */
    private OnRecyclerViewItemClickListener mListener, mViewDetailListener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }

    public BookingListAdapter(Context mContext, ArrayList<BookingListModel> mBookingListModelArrayList) {
        this.mContext = mContext;
        this.mBookingListModelArrayList = mBookingListModelArrayList;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_list, parent, false);
            vh = new ProductViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_progress_bar, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element means a loading row, so its position gets the progress layout.
        return mBookingListModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only two holder types are ever created, so every other holder is a ProgressViewHolder.
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind(mBookingListModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mBookingListModelArrayList.size();
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName, txtDate, txtStatus, txtNumber, txtTime, txtUpdateStatus;
        private View dot;
        private RelativeLayout btnUpdateStatus;
        private CardView root;

        ProductViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.booking_txtName);
            txtDate = itemView.findViewById(R.id.booking_txtDate);
            txtStatus = itemView.findViewById(R.id.booking_txtStatus);
            txtNumber = itemView.findViewById(R.id.booking_txtNumber);
            txtTime = itemView.findViewById(R.id.booking_txtTime);
            txtUpdateStatus = itemView.findViewById(R.id.booking_txtUpdateStatus);
            btnUpdateStatus = itemView.findViewById(R.id.booking_btnUpdateStatus);
            root = itemView.findViewById(R.id.root_booking_list);
            dot = itemView.findViewById(R.id.booking_dot);

            txtName.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtDate.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtNumber.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtUpdateStatus.setTypeface(MyAndroidApp.getInstance().getMediumFont());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClicked(getAdapterPosition());
                }
            });

            btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewDetailListener.onItemClicked(getAdapterPosition());
                }
            });
        }

        @SuppressLint("SetTextI18n")
        private void bind(BookingListModel model) {
            // Reset first because a recycled holder may still have the button hidden from an
            // earlier row.
            btnUpdateStatus.setVisibility(View.VISIBLE);
            txtName.setText(String.format("%s %s", model.getFirstName(), model.getLastName()));
            txtDate.setText(model.getBookDate());
            // Example: num "4" shows "4 pax".
            txtNumber.setText(String.format("%s pax", model.getNum()));
            // The same HH:mm pattern is passed as both input and output format to
            // CommonUtils.getFormattedDate.
            txtTime.setText(CommonUtils.getFormattedDate(model.getBookTime(), "HH:mm", "HH:mm"));

            // Flags are checked in order: confirm "1" wins over delivered "1"; both "0" hides the
            // button. The flags are compared with equals on the model values, so they must be
            // non-null.
            if (model.getIsConfirmShow().equals("1")) {
                txtUpdateStatus.setText(gettingString(R.string.confirm));

            } else if (model.getIsDeliveredShow().equals("1")) {
                txtUpdateStatus.setText(gettingString(R.string.status_delivering));

            } else if (model.getIsConfirmShow().equals("0") && model.getIsDeliveredShow().equals("0")) {
                btnUpdateStatus.setVisibility(View.GONE);
            } else {
                dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_pending));
            }

            String status;
            // Case-insensitive match against Constant.BOOKING_STATUS_PENDING; any other status
            // value, of any kind, is shown as confirmed with the confirmed dot.
            if (model.getStatus().equalsIgnoreCase(Constant.BOOKING_STATUS_PENDING)) {
                status = gettingString(R.string.status_pending);
                dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_pending));
            } else {
                status = gettingString(R.string.status_confirmed);
                dot.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dot_confirmed));
            }
            if (!status.equals("")) {
                txtStatus.setText(status);
            }
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.listBottomProgress);
        }
    }

    /**
     * Resolves a string resource through the stored context.
     */
    private String gettingString(int s) {
        return mContext.getResources().getString(s);
    }

    /**
     * Sets the listener for taps on the whole card.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Sets the listener for taps on the update-status button.
     */
    public void setOnViewDetailClickListener(OnRecyclerViewItemClickListener listener) {
        mViewDetailListener = listener;
    }
}
