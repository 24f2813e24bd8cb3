/*
 * Lists companies, one row per CompanyListModal, each showing the company name and a button. Each
 * bind sets a click listener on the button that passes that row's model, not its position, to the
 * OnClickCamp callback. The callback is read when the button is tapped, so it can be set before or
 * after binding but must be set before the first tap. Rows are inflated with the adapter's own
 * context instead of the parent's.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CompanyListModal;

import java.util.ArrayList;

public class PushNotificationAdapter extends RecyclerView.Adapter<PushNotificationAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<CompanyListModal> listData;
    private OnClickCamp onClickCamp;

    public void setOnClickCamp(OnClickCamp onClickCamp) {
        this.onClickCamp = onClickCamp;
    }

    public PushNotificationAdapter(Context context, ArrayList<CompanyListModal> listData) {
        this.context = context;
        this.listData = listData;
    }

    @NonNull
    @Override
    public PushNotificationAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the adapter's context for inflation, so the row takes that context's theme.
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_push_notification, parent, false);
        return new PushNotificationAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // bindView is called on every bind because the click listener captures the model, and a
        // listener set in the constructor would not know which company the row shows.
        holder.bindView(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameTv;
        RelativeLayout buttonRl;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            companyNameTv = itemView.findViewById(R.id.companyName);
            buttonRl = itemView.findViewById(R.id.mBtnView);
        }

        public void bindView(CompanyListModal modal) {
            companyNameTv.setText(modal.getCompany_name());
            // Each bind replaces the previous listener, so a recycled holder reports only the
            // company it now shows.
            buttonRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback field is read at tap time, so a callback set after the row was
                    // bound is still reached.
                    onClickCamp.onClick(modal);
                }
            });
        }
    }

    public interface OnClickCamp {
        void onClick(CompanyListModal modal);
    }
}
