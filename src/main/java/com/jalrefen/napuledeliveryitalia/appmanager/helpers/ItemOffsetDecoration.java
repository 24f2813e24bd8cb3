/*
 * RecyclerView decoration that pads every item on all four sides by one dimension resource.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.helpers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same space on every side of each item.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // Resolved to pixels once, here.
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Gaps add up: with an 8px offset, two neighbours sit 16px apart, while items at the edge
        // of the list get 8px.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
