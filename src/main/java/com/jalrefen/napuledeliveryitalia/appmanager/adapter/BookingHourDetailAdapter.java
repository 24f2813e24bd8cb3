/*
 * Binds BookingHourListModel rows to a RecyclerView, where a null entry in the list is drawn as an
 * indeterminate progress row at that position. Each data row shows a time and range, a total count
 * and a remaining count, plus increase, decrease and status buttons whose clicks are forwarded by
 * adapter position to the listener. The list is stored by reference, not copied, so the caller
 * updates it and notifies the adapter itself. The increase and decrease clicks are only forwarded
 * while the remaining count would stay within 0 and the total.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.model.BookingHourListModel;

import java.util.ArrayList;

public class BookingHourDetailAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private Context mContext;
    private ArrayList<BookingHourListModel> mDataModelArrayList;
    private OnRecyclerViewItemClickListener mListener;

    /**
     * Callbacks receive the adapter position; the caller looks the row up in its own list.
     */
    public interface OnRecyclerViewItemClickListener {
        void onIncreaseBtnClicked(int position);

        void onDecreaseBtnClicked(int position);

        void onCompleteStatusBtnClicked(int position);
    }


    /**
     * The listener is not set here; setOnRecyclerViewItemClickListener must be called before any
     * button is tapped, as the click handlers use it unchecked.
     */
    public BookingHourDetailAdapter(Context mContext, ArrayList<BookingHourListModel> bookingHourListModelArrayList) {
        this.mContext = mContext;
        mDataModelArrayList = bookingHourListModelArrayList;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_hour_detail, parent, false);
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
        return mDataModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only two holder types are ever created, so every other holder is a ProgressViewHolder.
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind(mDataModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return mDataModelArrayList.size();
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTimeFrom, txtItems, txtOrderItems;
        private ImageView imgIncrease, imgDecrease, imgStatus;
        private LinearLayout root;

        ProductViewHolder(View itemView) {
            super(itemView);
            txtItems = itemView.findViewById(R.id.booking_hour_list_txt_items);
            txtTimeFrom = itemView.findViewById(R.id.booking_hour_txt_time_from);
            txtOrderItems = itemView.findViewById(R.id.booking_hour_list_txt_order_items);
            imgIncrease = itemView.findViewById(R.id.booking_hour_list_img_increment);
            imgDecrease = itemView.findViewById(R.id.booking_hour_list_img_decrement);
            imgStatus = itemView.findViewById(R.id.booking_hour_list_img_status);
            root = itemView.findViewById(R.id.root_booking_hour_list);

            // Fonts are set once per holder, not per bind, because recycled holders keep them.
            txtTimeFrom.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtItems.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtOrderItems.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            imgIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both counts are strings parsed on each click; a non-numeric value throws
                    // NumberFormatException. Example: remaining 3 of 5 is forwarded, remaining 5
                    // of 5 is ignored.
                    if(Integer.parseInt(mDataModelArrayList.get(getAdapterPosition()).getRemainingItem()) < Integer.parseInt(mDataModelArrayList.get(getAdapterPosition()).getNoItem())){
                        mListener.onIncreaseBtnClicked(getAdapterPosition());
                    }
                }
            });

            imgDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: remaining 2 is forwarded, remaining 0 is ignored, so the count
                    // cannot go below zero through this button.
                    if(Integer.parseInt(mDataModelArrayList.get(getAdapterPosition()).getRemainingItem()) > 0){
                        mListener.onDecreaseBtnClicked(getAdapterPosition());
                    }
                }
            });

            imgStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwarded whatever the counts are.
                    mListener.onCompleteStatusBtnClicked(getAdapterPosition());
                }
            });
        }

        @SuppressLint("SetTextI18n")
        private void bind(BookingHourListModel model) {
            // Two lines: getTime on the first, then "from - to" on the second.
            txtTimeFrom.setText(String.format("%s\n%s - %s", model.getTime(), model.getTimeFrom(), model.getTimeTo()));
            txtItems.setText(model.getNoItem());
            txtOrderItems.setText(String.valueOf(model.getRemainingItem()));

            // When remaining equals the total (e.g. 4 of 4) the red close icon is shown; otherwise
            // (e.g. 2 of 4) the green icon is shown. Both branches set the image, so a recycled
            // holder never keeps a stale icon.
            if(Integer.parseInt(model.getRemainingItem()) == Integer.parseInt(model.getNoItem())){
                imgStatus.setImageResource(R.mipmap.img_red_close);
            } else {
                imgStatus.setImageResource(R.mipmap.img_green_click);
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

    private String gettingString(int s) {
        return mContext.getResources().getString(s);
    }

    /**
     * Must be called before the first click on any row button.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }
}
