/*
 * Serves a fixed list of fragments as ViewPager pages, with titles taken from two string
 * resources. getItem returns the list entry for a position, and instantiateItem writes back
 * whichever fragment the FragmentManager supplies, so the list and the shown pages agree. getCount
 * is the size of the list.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.adapter.rider;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalrefen.napuledeliveryitalia.appmanager.R;

import java.util.ArrayList;

public class RiderOrderListPagerAdapter extends FragmentPagerAdapter {
    /**
     * Shared with the caller; instantiateItem replaces its entries.
     */
    private ArrayList<Fragment> fragmentArrayList;
    private Context mContext;

    public RiderOrderListPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        mContext = context;
        fragmentArrayList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when the FragmentManager has no fragment for the position
        // yet; a position outside the list throws IndexOutOfBoundsException.
        return fragmentArrayList.get(position);
    }

    /**
     * A page restored with the fragment manager's state replaces the list's fragment at its index,
     * so the list holds the pages shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment the manager already holds for this position, or else
        // the one getItem gives.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentArrayList.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragmentArrayList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 and any position past 1 get the tab2 title, and position 1 gets tab3. Each
        // branch also prints a line to standard output.
        switch (position) {
            case 0:
                System.out.println("here click 2");
                return mContext.getString(R.string.str_order_list_tab2);
            case 1:
                System.out.println("here click 3");
                return mContext.getString(R.string.str_order_list_tab3);
            default:
                System.out.println("here click 1");
                return mContext.getString(R.string.str_order_list_tab2);
        }
    }
}
