/*
 * Shows the line items of an order, each as a name with its quantity, a total price and a nested
 * list of extras. bind builds that nested list as SubItemModel entries in a fixed order (removed
 * default ingredients, added ingredients, crusts, free-text ingredient, ingredient groups) and
 * hands it to a new SubItemDetailAdapter. Prices arrive as strings and are parsed to float and
 * multiplied by the parsed quantity, so a non-numeric price or quantity throws
 * NumberFormatException during bind. The isPaymentReceipt flag set in the constructor changes the
 * row padding and is passed on to every nested adapter.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;
import com.jalrefen.napuledeliveryitalia.appmanager.model.CrustDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DefaultIngredientModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.Ingredient;
import com.jalrefen.napuledeliveryitalia.appmanager.model.IngredientDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.IngredientGroupsId;
import com.jalrefen.napuledeliveryitalia.appmanager.model.ItemDetailModel;
import com.jalrefen.napuledeliveryitalia.appmanager.model.SubItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItemDetailAdapter extends RecyclerView.Adapter<ItemDetailAdapter.OrderDetailViewHolder> {

    private Context mContext;
    private ArrayList<ItemDetailModel> mItemDetailModelArrayList;
    private boolean isPaymentReceipt;

    public ItemDetailAdapter(Context mContext, ArrayList<ItemDetailModel> itemDetailModelArrayList, boolean isPaymentReceipt) {
        this.mContext = mContext;
        this.mItemDetailModelArrayList = itemDetailModelArrayList;
        this.isPaymentReceipt=isPaymentReceipt;
    }

    @NonNull
    @Override
    public OrderDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail_list, parent, false);
        return new OrderDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderDetailViewHolder holder, int position) {
        holder.bind(mItemDetailModelArrayList.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemDetailModelArrayList.size();
    }


    class OrderDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView txtItemName, txtItemCatName, txtItemPrice;
        private RecyclerView itemRecyclerView;
        private LinearLayout root;

        public OrderDetailViewHolder(View itemView) {
            super(itemView);
            txtItemCatName = itemView.findViewById(R.id.txtItemCatName);
            txtItemName = itemView.findViewById(R.id.txtItemName);
            txtItemPrice = itemView.findViewById(R.id.txtItemPrice);
            itemRecyclerView = itemView.findViewById(R.id.recyclerViewItemDetail);
            root = itemView.findViewById(R.id.root_order_detail_list);
            // Both branches set the same colors and fonts, so the receipt layout differs here only
            // by the added 8dp top and bottom padding.
            if(isPaymentReceipt){
                txtItemName.setTextColor(ContextCompat.getColor(mContext,R.color.colorBlack));
                txtItemPrice.setTextColor(ContextCompat.getColor(mContext,R.color.colorBlack));
                txtItemName.setTypeface(MyAndroidApp.getInstance().getBoldFont());
                txtItemPrice.setTypeface(MyAndroidApp.getInstance().getRegularFont());
                int padding=CommonUtils.dpToPx(8,mContext);
                root.setPadding(0,padding,0,padding);
            }else {
                txtItemName.setTextColor(ContextCompat.getColor(mContext,R.color.colorBlack));
                txtItemPrice.setTextColor(ContextCompat.getColor(mContext,R.color.colorBlack));
                txtItemName.setTypeface(MyAndroidApp.getInstance().getBoldFont());
                txtItemPrice.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            }
        }

        @SuppressLint("SetTextI18n")
        private void bind(ItemDetailModel model) {
            txtItemCatName.setText(model.getCategoryName());

            // A quantity of "2" and item "Pizza" produce the label "2 x Pizza".
            String itemName = model.getQuantity() + " x " + model.getItemName();
            // The line total is the unit price times the quantity, e.g. "4.50" times 2 gives 9.0.
            float itemPrice = Float.parseFloat(model.getPrice()) * Integer.parseInt(model.getQuantity());

            // Only the first format entry is used: its name is appended and its price replaces the
            // base price, so format "Large" at "6.00" with quantity 2 gives "2 x Pizza (Large)"
            // and 12.0.
            if(model.getFormatDetailModel().size()>0){
                itemName = itemName + " (" + model.getFormatDetailModel().get(0).getName() + ")";
                itemPrice = Float.parseFloat(model.getFormatDetailModel().get(0).getPrice()) * Integer.parseInt(model.getQuantity());
            }

            txtItemName.setText(itemName);

            // Locale.ENGLISH forces a dot as decimal separator whatever the device locale, so 12.0
            // shows as "12.00" followed by the currency symbol.
            txtItemPrice.setText(String.format(Locale.ENGLISH, "%.2f %s", itemPrice,Constant.CURRENCY_SYMBOL));

            // Nested scrolling is turned off so the inner list scrolls with the outer one instead
            // of on its own.
            itemRecyclerView.setHasFixedSize(true);
            itemRecyclerView.setNestedScrollingEnabled(false);

            // A new layout manager and a new adapter are created on each bind, replacing whatever
            // a recycled row showed before.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false);

            itemRecyclerView.setLayoutManager(layoutManager);

            ArrayList<SubItemModel> subItemModelArrayList = new ArrayList<>();


            List<IngredientDetailModel> ingredientDetailModelArrayList = model.getIngredientDetailModel();
            List<CrustDetailModel> crustDetailModelArrayList = model.getCrustDetailModel();
            ArrayList<IngredientGroupsId> ingredientGroupsId = model.getIngredientGroupsId();

            StringBuilder defaultIngredients = new StringBuilder();

            // Removed default ingredients become a single entry: names are joined with a trailing
            // comma each, and the result goes through CommonUtils.removeCommaAtTheEndOfString
            // before display.
            for (DefaultIngredientModel ingredient : model.getDefaultIngredientsToRemove()) {
                defaultIngredients.append(ingredient.getName()).append(",");
            }

            // The entry is added only when at least one name was appended, and it carries no
            // price.
            if(defaultIngredients.toString().length()>0){
                SubItemModel subItemModel = new SubItemModel();
                subItemModel.setName(CommonUtils.removeCommaAtTheEndOfString(defaultIngredients.toString()));
                subItemModel.setType("default_ingredients_to_remove");
                subItemModelArrayList.add(subItemModel);
            }


            // Each added ingredient's price is multiplied by the item quantity and stored as
            // String.valueOf of a float, so "1.5" times 2 is stored as "3.0" without two-decimal
            // formatting.
            for (int i = 0; i < ingredientDetailModelArrayList.size(); i++) {
                IngredientDetailModel ingredientDetailModel = ingredientDetailModelArrayList.get(i);
                SubItemModel subItemModel = new SubItemModel();
                subItemModel.setId(ingredientDetailModel.getProductIngredientsId());
                subItemModel.setName(ingredientDetailModel.getName());
                float ingredientItemPrice = Float.parseFloat(ingredientDetailModel.getPrice()) * Integer.parseInt(model.getQuantity());
                subItemModel.setPrice(String.valueOf(ingredientItemPrice));
                subItemModel.setType("ingredient");
                subItemModelArrayList.add(subItemModel);
            }

            // Crusts are priced the same way as ingredients, unit price times item quantity.
            for (int i = 0; i < crustDetailModelArrayList.size(); i++) {
                CrustDetailModel crustDetailModel = crustDetailModelArrayList.get(i);
                SubItemModel subItemModel = new SubItemModel();
                subItemModel.setId(crustDetailModel.getProductCrustId());
                subItemModel.setName(crustDetailModel.getName());
                float crustItemPrice = Float.parseFloat(crustDetailModel.getPrice()) * Integer.parseInt(model.getQuantity());
                subItemModel.setPrice(String.valueOf(crustItemPrice));
                subItemModel.setType("crust");
                subItemModelArrayList.add(subItemModel);
            }

            // The trim check keeps whitespace-only text out, while the stored name keeps the
            // untrimmed text.
            if(!model.getTextIngredient().trim().isEmpty()){
                SubItemModel subItemModel = new SubItemModel();
                subItemModel.setName(model.getTextIngredient());
                subItemModel.setType("special_ingredient");
                subItemModelArrayList.add(subItemModel);
            }

            // Each group becomes one entry: the group name, then every chosen ingredient after a
            // blank line, indented by two tabs with its selected quantity in brackets, e.g.
            // "Sauces\n\n\t\tKetchup (2)"; the price is the group-level price times the item
            // quantity and the type is the same "ingredient" used for single ingredients.
            for (int j = 0; j < ingredientGroupsId.size(); j++) {
                IngredientGroupsId ingredientGroup = ingredientGroupsId.get(j);
                ArrayList<Ingredient> ingredientArrayList = ingredientGroup.getIngredients();

                StringBuilder ingredientGroupText = new StringBuilder();
                ingredientGroupText.append(ingredientGroup.getGroupName());
                for (Ingredient ingredient : ingredientArrayList) {
                    ingredientGroupText.append("\n\n").append("\t\t").append(ingredient.getName()).append(" (")
                            .append(ingredient.getSelectedQuantity()).append(")");
                }

                SubItemModel subItemModel = new SubItemModel();
                subItemModel.setId(ingredientGroup.getGroupIngredientId());
                subItemModel.setName(ingredientGroupText.toString());
                float ingredientGroupItemPrice = Float.parseFloat(ingredientGroup.getGroupLevelPrice()) *
                        Integer.parseInt(model.getQuantity());
                subItemModel.setPrice(String.valueOf(ingredientGroupItemPrice));
                subItemModel.setType("ingredient");
                subItemModelArrayList.add(subItemModel);
            }

            SubItemDetailAdapter subItemDetailAdapter = new SubItemDetailAdapter(mContext, subItemModelArrayList,isPaymentReceipt);
            itemRecyclerView.setAdapter(subItemDetailAdapter);

            // The nested list is hidden when no extra was found, so a plain item takes no space
            // for it.
            if (subItemModelArrayList.size() > 0) {
                itemRecyclerView.setVisibility(View.VISIBLE);
            } else {
                itemRecyclerView.setVisibility(View.GONE);
            }
        }
    }
}
