/*
 * Shows a list of subcategory chips and highlights the one whose position equals rowIndex with the
 * selected background and white text. A tap records the tapped position as rowIndex, reports that
 * position and the chip's subcategory id to the registered listener, then redraws every chip so
 * only the new one looks selected. setSelectedSubCategories moves the highlight the same way from
 * outside, without notifying the listener. A rowIndex that matches no position, such as -1, leaves
 * every chip deselected.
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
import com.jalrefen.napuledeliveryitalia.appmanager.model.SubCategoryModel;

import java.util.ArrayList;

public class SubCategoryChipsAdapter extends RecyclerView.Adapter<SubCategoryChipsAdapter.ViewHolderChips> {

    private Context mContext;
    private ArrayList<SubCategoryModel> chips;
    /**
     * Shared by all holders: the one chip drawn as selected. The constructor always overwrites
     * this -1 default.
     */
    private int rowIndex = -1;
    private OnChipsItemClickListener mListener;

    /**
     * rowIndex picks the chip highlighted on first display; pass -1 to start with none selected.
     */
    public SubCategoryChipsAdapter(Context context, ArrayList<SubCategoryModel> chips, int rowIndex) {
        this.mContext = context;
        this.chips = chips;
        this.rowIndex = rowIndex;
    }

    @Override
    public ViewHolderChips onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the chip item view
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_chips, parent, false);
        //return view At View holder class
        return  new ViewHolderChips(v);
    }

    @Override
    public void onBindViewHolder(SubCategoryChipsAdapter.ViewHolderChips holder, int position) {
        //Put data using position
        holder.bind(chips.get(position));
    }

    @Override
    public int getItemCount() {
        return chips.size();
    }


    //Create view holder class
    class ViewHolderChips extends RecyclerView.ViewHolder {
        TextView txtChips;

        ViewHolderChips(@NonNull View itemView) {
            super(itemView);
            //Find the chip text view
            txtChips = itemView.findViewById(R.id.txtChips);
        }

        private void bind(final SubCategoryModel model){
            //Set chips Name
            txtChips.setText(model.getSubCategoryName());

            // Both branches set background and text color because holders are recycled: a holder
            // that last showed selected chip 2 and is rebound to position 5 must be reset to the
            // deselected look.
            if (rowIndex == getAdapterPosition()) {
                txtChips.setBackground(ContextCompat.getDrawable(mContext, R.drawable.chip_sub_selected));
                txtChips.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            } else {
                txtChips.setBackground(ContextCompat.getDrawable(mContext, R.drawable.chip_deselected));
                txtChips.setTextColor(ContextCompat.getColor(mContext, R.color.colorSecondaryText));
            }

            txtChips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rowIndex is updated before notifyDataSetChanged so the rebind highlights the
                    // tapped chip; a full refresh is used because the previously selected chip may
                    // sit at any other position and must be redrawn deselected.
                    rowIndex = getAdapterPosition();
                    // The listener must be registered before a chip can be tapped, since it is
                    // called here without a check.
                    mListener.onItemClicked(getAdapterPosition(),chips.get(getAdapterPosition()).getSubCategoryId());
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnChipsItemClickListener {
        void onItemClicked(int position, String chipsId);
    }

    public void setOnChipsItemClickListener(OnChipsItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Changes the highlight without calling the listener, e.g. to restore a saved selection.
     */
    public void setSelectedSubCategories(int position){
        this.rowIndex = position;
        notifyDataSetChanged();
    }
}
