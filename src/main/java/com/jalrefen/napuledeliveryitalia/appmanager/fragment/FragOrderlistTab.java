/*
 * Hosts the order list screen as three swipeable tabs: a ViewPager filled with three
 * FragOrderListTabDetail pages, whose "type" arguments are "0", "1" and "2", with a TabLayout
 * bound to it. The view is inflated once and cached, and onDestroyView detaches it from its parent
 * so the same view can be returned again. The pages and tabs are built once per instance in
 * onActivityCreated. While the user swipes, a preference flag per page decides whether page 1 or
 * page 2 reloads its data. The latest instance is exposed statically through getInstance.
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

/**
 * This fragment load the order list in a tab, this is container for the tab
 */


public class FragOrderlistTab extends Fragment {
    private OrderListPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean mAlreadyLoaded;
    private Context mContext;
    private View rootView;
    /**
     * Set to the latest instance whose view was created; getInstance returns null until some
     * onCreateView has run.
     */
    private static FragOrderlistTab mInstance;
    /**
     * Page fragments in tab order, filled once by setFragmentArrayList, handed to the adapter, and
     * indexed by page position in the scroll listener.
     */
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private FragOrderListTabDetail fragmentOrder;

    public static FragOrderlistTab getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the pager and tabs built once stay
        // attached to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_frag_orderlist_tab, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tabs are built only once per instance, also when state is being restored (the pager then
        // shows the restored pages).
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            createRefrence();
        }
    }

    /***
     * create tab at it's creation time and add all the created tab in viewpager and add listener
     * here OnPageChangeListener is used to reload a tab when it is scrolled to.
     * */
    public void createRefrence() {
        // Needs rootView from onCreateView, so this runs only after the view exists.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setFragmentArrayList();
        adapter = new OrderListPagerAdapter(mContext, getChildFragmentManager(), fragmentArrayList);
        // From any position a limit of 3 covers the other two pages, so none of the three page
        // fragments is torn down while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // i is the index of the leftmost page currently shown; pages 1 and 2 each have
                // their own preference flag, and page 0 is never reloaded here.
                if (i == 1 || i == 2) {
                    if (i == 1) {
                        String status = PreferenceConnector.readString(mContext, "RELOAD_TAB_ONE", "NO");
                        // onPageScrolled fires many times during one swipe, and writing the flag
                        // back to NO right after the reload limits it to one reload per YES.
                        if (status.equalsIgnoreCase("YES")) {
                            fragmentOrder = (FragOrderListTabDetail) fragmentArrayList.get(i);
                            fragmentOrder.reloadDataTab();
                            PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "NO");
                        }
                    } else {
                        if (i == 2) {
                            String status = PreferenceConnector.readString(mContext, "RELOAD_TAB_TWO", "NO");
                            if (status.equalsIgnoreCase("YES")) {
                                fragmentOrder = (FragOrderListTabDetail) fragmentArrayList.get(i);
                                fragmentOrder.reloadDataTab();
                                PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "NO");
                            }
                        }
                    }
                }

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Appends, so it must run only once per instance, which the mAlreadyLoaded guard ensures; a
     * second call would leave six entries and shift nothing back.
     */
    public void setFragmentArrayList() {



        FragOrderListTabDetail frg4 = new FragOrderListTabDetail();
        Bundle bundle4 = new Bundle();
        bundle4.putString("type", "0");

        frg4.setArguments(bundle4);

        FragOrderListTabDetail frg5 = new FragOrderListTabDetail();
        Bundle bundle5 = new Bundle();
        bundle5.putString("type", "1");
        frg5.setArguments(bundle5);

        FragOrderListTabDetail frg6 = new FragOrderListTabDetail();
        Bundle bundle6 = new Bundle();
        bundle6.putString("type", "2");
        frg6.setArguments(bundle6);

        fragmentArrayList.add(frg4);
        fragmentArrayList.add(frg5);
        fragmentArrayList.add(frg6);
    }

    public Fragment getCurrentFragment() {
        // Always the page with type "0", whichever tab is selected.
        return fragmentArrayList.get(0);
    }


    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // Detaching the cached view lets the next onCreateView return the same rootView
            // without the already-has-a-parent IllegalStateException.
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

}
