/*
 * Shows two pages of FragRiderOrderListTabDetail, created with "type" arguments "1" and "2", in a
 * ViewPager linked to a TabLayout. The inflated view is kept in rootView and reused when the view
 * is recreated, and onDestroyView detaches it from its old parent. The pager, adapter and listener
 * are set up once per instance, guarded by mAlreadyLoaded. While paging, a listener checks a
 * preference flag for the visible page ("RELOAD_TAB_ONE" or "RELOAD_TAB_TWO"), reloads that page's
 * data and resets the flag to "NO". getInstance returns the last instance that created its view.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.fragment.rider;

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
import com.jalrefen.napuledeliveryitalia.appmanager.adapter.rider.RiderOrderListPagerAdapter;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.PreferenceConnector;

import java.util.ArrayList;

public class FragRiderOrderlistTab extends Fragment {
    private View rootView;
    /**
     * Static handle assigned in onCreateView; it stays null until some instance has created its
     * view, and afterwards points to the most recent one.
     */
    private static FragRiderOrderlistTab mInstance;
    private Context mContext;
    /**
     * Stays true for the life of the instance, so a recreated view reuses the pager built the
     * first time.
     */
    private boolean mAlreadyLoaded;
    private ViewPager viewPager;
    private RiderOrderListPagerAdapter adapter;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private FragRiderOrderListTabDetail fragmentOrder;
    public static FragRiderOrderlistTab getInstance(){
        return mInstance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root is returned again on later onCreateView calls, so widgets and pager
        // state survive view recreation.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_frag_orderlist_tab, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only once per fragment instance, also when state is being restored (the pager
        // then shows the restored pages).
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            // Relies on rootView already being set, which holds because onCreateView runs before
            // onActivityCreated.
            createRefrence();
        }
    }

    public void createRefrence() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setFragmentArrayList();
        // Pages are hosted by the child fragment manager, so they live inside this fragment rather
        // than the activity.
        adapter = new RiderOrderListPagerAdapter(mContext, getChildFragmentManager(),fragmentArrayList);
        // With only two pages, a limit of 2 keeps both pages alive, so the instances stored in
        // fragmentArrayList stay the ones on screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);

        // Tabs are built from the adapter's pages, so the tab count always equals the two entries
        // in fragmentArrayList.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the view while scrolling; any position
                // other than 0 (here only 1) checks the second tab's flag.
                if(position==0){
                    String reloadTabOne = PreferenceConnector.readString(mContext, "RELOAD_TAB_ONE", "NO");
                    if (reloadTabOne.equalsIgnoreCase("YES")) {
                        // The cast holds because setFragmentArrayList only adds
                        // FragRiderOrderListTabDetail instances.
                        fragmentOrder = (FragRiderOrderListTabDetail) fragmentArrayList.get(position);
                        fragmentOrder.reloadDataTab();//load first tab data
                        // onPageScrolled fires many times per swipe, so the flag is reset right
                        // after reloading to make the reload happen once per "YES".
                        PreferenceConnector.writeString(mContext, "RELOAD_TAB_ONE", "NO");
                    }
                }else{
                    String reloadTabTwo = PreferenceConnector.readString(mContext, "RELOAD_TAB_TWO", "NO");
                    if (reloadTabTwo.equalsIgnoreCase("YES")) {
                        fragmentOrder = (FragRiderOrderListTabDetail) fragmentArrayList.get(position);
                        fragmentOrder.reloadDataTab();//load second tab data
                        PreferenceConnector.writeString(mContext, "RELOAD_TAB_TWO", "NO");
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }
    /**
     * Appends to the list rather than replacing it; it is called once from createRefrence, and a
     * second call would add two more pages.
     */
    public void setFragmentArrayList() {
        Fragment frag1 = new FragRiderOrderListTabDetail();
        Bundle bundle1 = new Bundle();
        bundle1.putString("type","1");
        frag1.setArguments(bundle1);

        Fragment frag2 = new FragRiderOrderListTabDetail();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type","2");
        frag2.setArguments(bundle2);

        fragmentArrayList.add(frag1);
        fragmentArrayList.add(frag2);
    }
    /**
     * Returns the "type" "1" page whatever tab is selected.
     */
    public Fragment getCurrentFragment(){
        return fragmentArrayList.get(0);
    }

    @Override
    public void onDestroyView() {
        // The cached rootView may still be attached to its previous container, and a view with a
        // parent cannot be returned again from onCreateView.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeAllViews();
        }

        super.onDestroyView();
    }
}
