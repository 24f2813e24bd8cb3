/*
 * Fills dropdown rows from DropDownListDataModel entries, showing each model's name and
 * highlighting the ones marked selected. getView reuses or inflates the spinner row layout and
 * then calls setData to fill it. The layout and text view ids given to the constructor go only to
 * the ArrayAdapter superclass, while getView always inflates item_spinner_list.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.model.DropDownListDataModel;

import java.util.List;

public class ListDropDownAdapter extends ArrayAdapter<DropDownListDataModel> {

	// Declare variables
	private Context context;
	private List<DropDownListDataModel> items;

	public ListDropDownAdapter(Context context, int layoutResourceId, int textViewResourceId,List<DropDownListDataModel> items) {
		super(context, layoutResourceId, textViewResourceId ,items);
		this.items = items;
		this.context = context;
	}


	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		// Inflates only when there is no row to reuse; a reused row is refilled below.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.item_spinner_list, parent, false);
		}
		setData(items.get(position),convertView);

		return convertView;
	}


	private void setData(DropDownListDataModel item, View row) {
		TextView lblItem = (TextView) row.findViewById(R.id.lbl_spinner_item);
		lblItem.setText(item.getName());
		// Both branches set background and text color, so a reused row never keeps the highlight
		// from an item bound to it earlier.
		if(item.isSelected()){
			lblItem.setBackgroundColor(ContextCompat.getColor(context,R.color.colorDropDownSelItemBg));
			lblItem.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
		}else{
			lblItem.setBackgroundColor(Color.TRANSPARENT);
			lblItem.setTextColor(ContextCompat.getColor(context,R.color.colorSecondaryText));
		}
	}


}
