/*
 * Lists products in a RecyclerView, where a null entry in the backing list is drawn as a loading
 * spinner row. Product rows show the name and description, an active or inactive label in green or
 * red, a price with two decimals followed by the euro string, and a rounded image loaded through
 * CommonUtils. A tap on a row does not go through the click listener. Instead it builds a product
 * detail fragment from that row's model and asks the hosting ActHome to switch to it, so the
 * adapter's context must be an ActHome. The caller's list is kept by reference.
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

import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.fragment.FragProductDetail;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.FragmentTAG;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ProductListModel;

import java.util.ArrayList;
import java.util.Locale;

public class ProductListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; any code other than
     * VIEW_ITEM gets the progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private Context mContext;
    private ArrayList<ProductListModel> mProductListModelArrayList;

    private OnRecyclerViewItemClickListener mListener;

    public ProductListAdapter(Context context, ArrayList<ProductListModel> dataModelArrayList) {
        mContext = context;
        mProductListModelArrayList = dataModelArrayList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_product_item_row, parent, false);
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
        return mProductListModelArrayList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {

        // The holder's class decides the binding, so the null loading slot never reaches bind.
        if (vHolder instanceof ProductViewHolder) {
            ((ProductViewHolder) vHolder).bind(mProductListModelArrayList.get(position));
        } else {
            ((ProgressViewHolder) vHolder).progressBar.setIndeterminate(true);
        }

    }


    @Override
    public int getItemCount() {
        // Counts the null loading slot as a row when one is present.
        return mProductListModelArrayList.size();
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
        private TextView txtTitle, txtDescription, txtPrice, txtStatus;
        private ImageView imgProduct;
        private LinearLayout root;

        ProductViewHolder(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.productList_imgProduct);
            txtTitle = itemView.findViewById(R.id.productList_txtTitle);
            txtDescription = itemView.findViewById(R.id.productList_txtDescription);
            txtPrice = itemView.findViewById(R.id.productList_txtPrice);
            txtStatus = itemView.findViewById(R.id.productList_txtStatus);
            root = itemView.findViewById(R.id.root_product_list);

            // Fonts are set once per holder at creation, and recycled holders keep them.
            txtTitle.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtDescription.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtPrice.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            txtStatus.setTypeface(MyAndroidApp.getInstance().getMediumFont());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the model from the list at tap time using the current adapter
                    // position, so the detail opened matches the row as it is now shown.
                    ProductListModel model = mProductListModelArrayList.get(getAdapterPosition());

                    // The product id and the header title are placed straight into the new
                    // fragment's fields before the fragment is switched in; the true argument is
                    // passed on to switchContent.
                    FragProductDetail fragProductDetail = new FragProductDetail();
                    fragProductDetail.productId = model.getProductId();
                    fragProductDetail.headerTitle = model.getName();

                    ((ActHome) mContext).switchContent(fragProductDetail, FragmentTAG.FRAG_PRODUCT_DETAIL, true);
                }
            });

        }

        private void bind(ProductListModel model) {
            txtTitle.setText(model.getName());
            txtDescription.setText(model.getDescription());
            // This raw status text is replaced at once by one of the two branches below.
            txtStatus.setText(model.getStatus());

            // Only an exact match with STATUS_ACTIVE counts as active; any other value, including
            // an unexpected one, shows the inactive label in red.
            if (model.getStatus().equals(Constant.STATUS_ACTIVE)) {
                txtStatus.setText(Constant.STATUS_ACTIVE_STRING);
                txtStatus.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            } else {
                txtStatus.setText(Constant.STATUS_INACTIVE_STRING);
                txtStatus.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            }
            // The price text is parsed as a float and formatted with Locale.ENGLISH, so the
            // decimal separator is a dot on every device. For example, "7.5" becomes "7.50"
            // followed by a space and the euro string. Text that is not a number throws
            // NumberFormatException.
            txtPrice.setText(String.format(Locale.ENGLISH, "%.02f %s", Float.parseFloat(model.getPrice()), mContext.getResources().getString(R.string.euro)));
            // Image loading and corner rounding are left to CommonUtils, given the view, the image
            // value from the model and the context.
            CommonUtils.loadRoundCornerImageWithGlide(imgProduct, model.getImage(),mContext);
        }
    }
}
