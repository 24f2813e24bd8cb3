/*
 * Hosts two FragBookingList tabs, one for pending and one for complete bookings, in a ViewPager
 * with a TabLayout, built once per instance in onActivityCreated. Each list gets its type field
 * set before it is added. The inner pager adapter reads the same ArrayList the fragment keeps, so
 * getCurrentFragment maps the pager's current index straight to that list. Each time the activity
 * is created it asks ActHome to set the toolbar title.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;

import java.util.ArrayList;

public class FragBookingListTab extends Fragment {


    /**
     * Set to the instance whose view was created last and cleared in onDestroy; getInstance
     * returns it, so callers must handle null.
     */
    private static FragBookingListTab mInstance;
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
    private FragOrderListTabDetail fragmentOrder;

    public static FragBookingListTab getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_booking_list_tab, container, false);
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
            createRefrence();
        }

        // Runs on every onActivityCreated, not only the first, so the toolbar title is set again
        // each time this screen comes back.
        if (mContext != null) {
            ((ActHome)mContext).setUpToolBar(new FragBookingListTab(),mContext.getResources().getString(R.string.table_reservation));
        }
    }

    public void createRefrence()
    {
        viewPager = rootView.findViewById(R.id.booking_list_viewpager);
        tabLayout = rootView.findViewById(R.id.booking_list_tabs);

        setFragmentArrayList();
        adapter = new OrderListPagerAdapter(mContext, getChildFragmentManager(), fragmentArrayList);
        // A limit of 2 keeps both tabs' fragments alive, so swiping between them does not rebuild
        // either list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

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
        // On a restored instance the fragment manager has brought the two tabs back, in the order
        // the pager added them, and the pager shows those, so they are the ones listed.
        if (!getChildFragmentManager().getFragments().isEmpty()) {
            fragmentArrayList.addAll(getChildFragmentManager().getFragments());
            return;
        }

        FragBookingList objFragBookingList1 = new FragBookingList();
        // type must be set before the pager adds the fragment, since FragBookingList's
        // onActivityCreated reads it.
        objFragBookingList1.type = Constant.BOOKING_STATUS_PENDING;

        FragBookingList objFragBookingList2 = new FragBookingList();
        objFragBookingList2.type = Constant.BOOKING_STATUS_COMPLETE;


        fragmentArrayList.add(objFragBookingList1);
        fragmentArrayList.add(objFragBookingList2);
    }

    /**
     * Relies on the list order matching pager positions, which holds because the adapter indexes
     * this same list.
     */
    public Fragment getCurrentFragment()
    {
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

    /** Adapter for the booking list tabs. **/
    public class OrderListPagerAdapter extends FragmentPagerAdapter {

        /**
         * getItem and getCount both read this list, the one the host fragment built.
         */
        private ArrayList<Fragment> fragmentArrayList;
        private Context mContext;

        public OrderListPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragmentArrayList) {
            super(fm);
            mContext = context;
            this.fragmentArrayList = fragmentArrayList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentArrayList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Position 0 uses str_order_list_tab1 and position 1 str_order_list_tab3; any later
            // position falls back to the first title.
            switch (position) {
                case 0:
                    return mContext.getString(R.string.str_order_list_tab1);
                case 1:
                    return mContext.getString(R.string.str_order_list_tab3);
                default:
                    return mContext.getString(R.string.str_order_list_tab1);
            }
        }
    }

}
