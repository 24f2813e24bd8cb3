/*
 * Adapts a list of strings for a list dialog: each row is the platform's single-line list item,
 * showing one string in the app's regular font. A row's position is both its index and its id.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrefen.napuledeliveryitalia.appmanager.app.MyAndroidApp;

import java.util.ArrayList;

/**
 * Rows of the list dialog (AppDialogHelper.showAlertDialog); selectedPosition is the tapped row, -1 before a tap.
 */
public class DialogAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mList;
    public int selectedPosition = -1;

    public DialogAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // The list is read live, so mList must be non-null, and changes show after
        // notifyDataSetChanged.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is offered for reuse; a reused row gets its text
            // and font reset below.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView txtItem = (TextView) convertView.findViewById(android.R.id.text1);
        txtItem.setText(mList.get(position));
        txtItem.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        return convertView;
    }
}
