/*
 * Lists working-hour slots, each with start and end time, a capacity (noItem, held as text) and a
 * current count (countGain), and shows a bottom progress row for any null entry. The plus and
 * minus buttons are forwarded to the listener only while the count stays within 0 to capacity; the
 * adapter never changes the count itself, so the shown number changes only when the list is
 * rebound. The status icon is red when the count equals capacity and green otherwise, and a tap on
 * it is always forwarded. Capacity text must parse as an integer wherever it is compared.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.model.WorkingHourDetailModel;

import java.util.ArrayList;

/**
 * Uses the raw Adapter type, so holders arrive as the base ViewHolder and are told apart with
 * instanceof.
 */
public class WorkingHourDetailAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<WorkingHourDetailModel> mDataModelArrayList;
    private OnRecyclerViewItemClickListener mListener;

    /***** View types: a null entry shows the bottom progress bar *****/
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    public WorkingHourDetailAdapter(Context context, ArrayList<WorkingHourDetailModel> list) {
        this.mContext = context;
        this.mDataModelArrayList = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than VIEW_ITEM gets the progress layout.
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_working_hour_detail
                    , parent, false);

            vh = new ProductViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_progress_bar
                    , parent, false);

            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the progress row: a list of slotA, slotB, null shows two slots and
        // then the spinner at position 2.
        return (mDataModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This check mirrors getItemViewType, so null entries never reach ProductViewHolder.bind.
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bind(mDataModelArrayList.get(position));

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes null progress entries as rows.
        return mDataModelArrayList.size();
    }

    /***** Creating HoldersClass *****/
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTimeFrom, txtTimeTo, txtItems, txtOrderItems;
        private LinearLayout root;
        private ImageView imgIncrease, imgDecrease, imgStatus;

        ProductViewHolder(View row) {
            super(row);

            txtTimeFrom = row.findViewById(R.id.working_hour_txt_time_from);
            txtTimeTo = row.findViewById(R.id.working_hour_txt_time_to);
            txtItems = row.findViewById(R.id.working_hour_list_txt_items);
            txtOrderItems = row.findViewById(R.id.working_hour_list_txt_order_items);
            imgIncrease = row.findViewById(R.id.working_hour_list_img_increment);
            imgDecrease = row.findViewById(R.id.working_hour_list_img_decrement);
            imgStatus = row.findViewById(R.id.working_hour_list_img_status);
            root = row.findViewById(R.id.root_working_hour_list);

            // Fonts are the same for every row, so they are set once at holder creation instead of
            // on each bind.
            txtTimeFrom.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtTimeTo.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtItems.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtOrderItems.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            imgIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increase is reported only while the count is below capacity, e.g. capacity
                    // "5" and count 5 ignores the tap; non-numeric capacity text throws
                    // NumberFormatException here.
                    if (mDataModelArrayList.get(getAdapterPosition()).getCountGain() < Integer.parseInt(mDataModelArrayList.get(getAdapterPosition()).getNoItem())) {
                        mListener.onIncreaseBtnClicked(getAdapterPosition());
                    }
                }
            });

            imgDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrease is reported only while the count is above 0, so the listener is
                    // never asked to go below zero.
                    if (mDataModelArrayList.get(getAdapterPosition()).getCountGain() > 0) {
                        mListener.onDecreaseBtnClicked(getAdapterPosition());
                    }
                }
            });

            imgStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status tap is forwarded with no bounds check, whatever the current
                    // count.
                    mListener.onCompleteStatusBtnClicked(getAdapterPosition());
                }
            });
        }

        private void bind(WorkingHourDetailModel model) {
            this.txtTimeFrom.setText(model.getTimeFrom());
            this.txtTimeTo.setText(model.getTimeTo());
            // Capacity is shown as its stored text; the count is converted with String.valueOf
            // because setText(int) would read the number as a string resource id.
            this.txtItems.setText(model.getNoItem());
            this.txtOrderItems.setText(String.valueOf(model.getCountGain()));
            // Chooses the icon by comparing count to capacity: capacity "3" with count 3 shows the
            // red close icon, count 2 the green one.
            if (model.getCountGain() == Integer.parseInt(mDataModelArrayList.get(getAdapterPosition()).getNoItem())) {
                this.imgStatus.setImageResource(R.mipmap.img_red_close);
            } else {
                this.imgStatus.setImageResource(R.mipmap.img_green_click);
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

    private String gettingString(int res) {
        return mContext.getResources().getString(res);
    }

    public interface OnRecyclerViewItemClickListener {
        void onIncreaseBtnClicked(int position);

        void onDecreaseBtnClicked(int position);

        void onCompleteStatusBtnClicked(int position);

    }

    /**
     * Must be called before any row button is tapped, since the click handlers call the listener
     * without a check.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener clickListener) {
        this.mListener = clickListener;
    }
}
