/*
 * Supplies a ViewPager with pages taken from a caller-owned list of fragments, with getItem and
 * getCount reading that list. instantiateItem writes back whichever fragment the fragment manager
 * actually attached, so after a state restore the list refers to the live pages. Tab titles come
 * from three string resources chosen by position, and any other position falls back to the first
 * title.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalrefen.napuledeliveryitalia.appmanager.R;

import java.util.ArrayList;

public class OrderListPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private ArrayList<Fragment> fragmentArrayList;

    public OrderListPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragmentArrayList) {
        super(fm);
        mContext = context;
        this.fragmentArrayList = fragmentArrayList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager has no fragment for the page yet;
        // restored pages go through instantiateItem without it.
        return fragmentArrayList.get(position);
    }

    /**
     * A page restored with the fragment manager's state replaces the list's fragment at its index,
     * so the list holds the pages shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Replaces the list slot in place, so the list must already hold an entry at every
        // position up to getCount.
        fragmentArrayList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragmentArrayList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0, 1 and 2 map to the three tab titles; each branch also prints a line to
        // standard output.
        switch (position) {
            case 0:
                System.out.println("here click 1");
                return mContext.getString(R.string.str_order_list_tab1);
            case 1:
                System.out.println("here click 2");
                return mContext.getString(R.string.str_order_list_tab2);
            case 2:
                System.out.println("here click 3");
                return mContext.getString(R.string.str_order_list_tab3);
        }
        // Fallback for positions beyond 2, for example 3, which gets the first tab's title.
        System.out.println("here click 1");
        return mContext.getString(R.string.str_order_list_tab1);
    }
}
