/*
 * Draws category chips in a RecyclerView and keeps a single selected position in rowIndex, taken
 * from the constructor. The selected chip gets the selected background and white text, all others
 * the deselected style. A tap stores its position, reports the position and the category id to the
 * listener, and then rebinds every chip so the highlight moves.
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
import com.jalrefen.napuledeliveryitalia.appmanager.listners.OnChipsItemClickListener;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CategoryModel;

import java.util.ArrayList;

public class ChipsAdapter extends RecyclerView.Adapter<ChipsAdapter.ViewHolderChips> {

    private ArrayList<CategoryModel> chips;
    private Context mContext;
    private OnChipsItemClickListener mListener;
    /**
     * A value of -1 matches no position, so no chip is highlighted until one is tapped.
     */
    private int rowIndex = -1;

    /**
     * rowIndex here is the position highlighted at first bind.
     */
    public ChipsAdapter(Context mContext, ArrayList<CategoryModel> chips, int rowIndex) {
        this.mContext = mContext;
        this.chips = chips;
        this.rowIndex = rowIndex;
    }

    @NonNull
    @Override
    public ViewHolderChips onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_chips,parent,false);
        return  new ViewHolderChips(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderChips holder, int position) {
        holder.bind(chips.get(position));
    }

    @Override
    public int getItemCount() {
        return chips.size();
    }

    class ViewHolderChips extends RecyclerView.ViewHolder{
        TextView txtChips;
        ViewHolderChips(@NonNull View itemView) {
            super(itemView);
            txtChips = itemView.findViewById(R.id.txtChips);
        }

        private void bind(CategoryModel model){
            txtChips.setText(model.getName());
            // Both branches set the background and colour, so recycled chips never keep an old
            // highlight.
            if(rowIndex == getAdapterPosition()){
                txtChips.setBackground(ContextCompat.getDrawable(mContext, R.drawable.chip_selected));
                txtChips.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
            } else {
                txtChips.setBackground(ContextCompat.getDrawable(mContext, R.drawable.chip_deselected));
                txtChips.setTextColor(ContextCompat.getColor(mContext,R.color.colorSecondaryText));
            }

            // The click listener is replaced on each bind and reads the current adapter position
            // when tapped.
            txtChips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before notifying, so the rebinding sees the new selection.
                    rowIndex = getAdapterPosition();
                    mListener.onItemClicked(getAdapterPosition(),chips.get(getAdapterPosition()).getCategoryId());
                    // Rebinding every row is what turns the previously selected chip back to the
                    // deselected style.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Must be set before the first tap, as the click handler calls it unchecked.
     */
    public void setOnChipsItemClickListener(OnChipsItemClickListener onChipsItemClickListener){
        mListener = onChipsItemClickListener;
    }
}
