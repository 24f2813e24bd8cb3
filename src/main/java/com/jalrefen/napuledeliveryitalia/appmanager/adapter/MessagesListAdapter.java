/*
 * Shows a list of messages in a RecyclerView, where a null entry in the backing list is drawn as a
 * loading spinner row. getItemViewType picks the row kind from the list, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills message rows or starts the spinner. The
 * adapter keeps the caller's list by reference, so the caller edits that list and then notifies
 * the adapter. A tap on a message card sends the row's adapter position to the listener given to
 * setOnRecyclerViewItemClickListener, which has to be set before the first tap.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.model.MessagesModel;

import java.util.ArrayList;

public class MessagesListAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats every code other than
     * VIEW_ITEM as the progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context mContext;
    /**
     * Same list object the caller passed in, not a copy; entries may be null for the loading row.
     */
    private ArrayList<MessagesModel> mDataModelArrayList;
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewItemClickListener mViewDetailListener;

    public MessagesListAdapter(Context context, ArrayList<MessagesModel> dataModelArrayList) {
        mContext = context;
        mDataModelArrayList = dataModelArrayList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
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
        return mDataModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {

        // The holder's class, not the list entry, decides the binding, so a null loading slot
        // never reaches bind, which reads fields from the model.
        if (vHolder instanceof ProductViewHolder) {
            ((ProductViewHolder) vHolder).bind(mDataModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) vHolder).progressBar.setIndeterminate(true);
        }

    }


    @Override
    public int getItemCount() {
        // The count includes the null loading slot, so 10 messages plus a spinner report 11 rows.
        return mDataModelArrayList.size();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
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
        private TextView txtTitle, txtMessage, txtTime;
        private CardView root;

        ProductViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.messages_txtTitle);
            txtMessage = itemView.findViewById(R.id.messages_txtInfoMsg);
            txtTime = itemView.findViewById(R.id.messages_txtTime);
            root = itemView.findViewById(R.id.root_order_list);

            // Fonts are set once when the holder is created, because recycled holders keep them
            // across binds.
            txtTitle.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtMessage.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtTime.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so it follows inserts and removals
                    // made since the bind; it is RecyclerView.NO_POSITION (-1) while the row is
                    // being laid out again.
                    mListener.onItemClicked(getAdapterPosition());
                }
            });

        }

        /**
         * Copies title, message and booking date-time text as they come from the model, with no
         * formatting.
         */
        private void bind(MessagesModel model) {
            txtTitle.setText(model.getTitle());
            txtMessage.setText(model.getMessage());
            txtTime.setText(model.getBookingDateTime());

        }
    }
}
