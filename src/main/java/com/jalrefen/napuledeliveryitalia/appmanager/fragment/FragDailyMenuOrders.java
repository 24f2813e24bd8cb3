/*
 * Hosts three FragDailyMenuOrdersList tabs in a ViewPager, each created with a "type" argument of
 * "0", "1" or "2", and built once per instance in onActivityCreated. The pager adapter comes from
 * the adapter package and gets the same ArrayList, which getCurrentFragment indexes by the pager's
 * current item. While the user swipes, a page listener checks the RELOAD_TAB_ONE and
 * RELOAD_TAB_TWO preference flags, which FragBookingList also writes, and reloads the matching tab
 * once before setting its flag back to NO.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.OrderListPagerAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

import java.util.ArrayList;

public class FragDailyMenuOrders extends Fragment {

    /**
     * Set to the instance whose view was created last and cleared in onDestroy; getInstance may
     * return null.
     */
    private static FragDailyMenuOrders mInstance;

    /**
     * Inflated once and returned again on each onCreateView; onDestroyView takes it out of its old
     * parent.
     */
    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private OrderListPagerAdapter adapter;
    private Context mContext;
    private boolean mAlreadyLoaded;
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    /**
     * Holds the tab most recently reloaded by the page listener.
     */
    private FragDailyMenuOrdersList fragmentOrder;

    public static FragDailyMenuOrders getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_daily_menu_orders, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager is built once per instance, also on one the fragment manager restored from
        // saved state (after a rotation, say).
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initView();
        }
    }

    public void initView()
    {
        viewPager = rootView.findViewById(R.id.daily_menu_viewpager);
        // The list must be filled before the adapter is built, since the adapter receives it in
        // its constructor.
        setFragmentArrayList();

        adapter = new OrderListPagerAdapter(mContext, getChildFragmentManager(), fragmentArrayList);
        // With three tabs, a limit of 3 keeps every tab's fragment alive, so a swipe never
        // rebuilds a list.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        tabLayout = rootView.findViewById(R.id.daily_menu_tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i is the position of the leftmost page in view and is reported on many scroll
                // frames; setting the flag back to NO after the first reload keeps it to one.
                // Example: swiping from tab 0 to tab 1 reports i = 0 until tab 1 is fully in view,
                // then i = 1. Tab 0 has no flag checked here.
                if(i == 1 || i == 2)
                {
                    if (i == 1)
                    {
                        String strKey = PreferenceConnector.readString(mContext, "RELOAD_TAB_ONE", "NO");
                        if (strKey.equalsIgnoreCase("YES"))
                        {
                            // The cast holds for the entries setFragmentArrayList creates, which
                            // are all FragDailyMenuOrdersList.
                            fragmentOrder = (FragDailyMenuOrdersList) fragmentArrayList.get(i);
                            fragmentOrder.reloadDataTab();
                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "NO");
                        }
                    }
                    else if (i == 2)
                    {
                        String strKey = PreferenceConnector.readString(mContext, "RELOAD_TAB_TWO", "NO");
                        if (strKey.equalsIgnoreCase("YES"))
                        {
                            fragmentOrder = (FragDailyMenuOrdersList) fragmentArrayList.get(i);
                            fragmentOrder.reloadDataTab();
                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "NO");
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int page) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setFragmentArrayList() {
        // On a restored instance the fragment manager has brought the three tabs back, in the
        // order the pager added them, and the pager shows those, so they are the ones listed.
        if (!getChildFragmentManager().getFragments().isEmpty()) {
            fragmentArrayList.addAll(getChildFragmentManager().getFragments());
            return;
        }

        Fragment objFragOrderList1 = new FragDailyMenuOrdersList();
        Bundle bundle1 = new Bundle();
        // Each tab carries its type in its arguments Bundle, which the fragment manager keeps when
        // it re-creates the fragment, unlike a plain field.
        bundle1.putString("type", "0");
        objFragOrderList1.setArguments(bundle1);

        Fragment objFragOrderList2 = new FragDailyMenuOrdersList();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "1");
        objFragOrderList2.setArguments(bundle2);

        Fragment objFragOrderList3 = new FragDailyMenuOrdersList();
        Bundle bundle3 = new Bundle();
        bundle3.putString("type","2");
        objFragOrderList3.setArguments(bundle3);

        fragmentArrayList.add(objFragOrderList1);
        fragmentArrayList.add(objFragOrderList2);
        fragmentArrayList.add(objFragOrderList3);
    }

    public Fragment getCurrentFragment()
    {
        // Relies on the list order matching pager positions, since the adapter was given this same
        // list.
        return fragmentArrayList.get(viewPager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        // Takes the kept rootView out of its old container, since the next onCreateView returns
        // the same view to a new one.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The static instance must not keep a destroyed screen, and its activity, in memory.
        if (mInstance == this)
            mInstance = null;
        super.onDestroy();
    }

}
