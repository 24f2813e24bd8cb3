/*
 * Builds the navigation drawer's list from one of two fixed tables, picked by user type, and
 * reports taps to a listener. onCreateView fills the list and installs the tap handler. setUp must
 * run before the first tap, with the drawer layout and the id of the view holding this fragment.
 * Each tap closes that view through mDrawerLayout before the listener is called.
 */
package com.jalrefen.napuledeliveryitalia.appmanager.navdrawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.jalrefen.napuledeliveryitalia.appmanager.R;
import com.jalrefen.napuledeliveryitalia.appmanager.constant.Constant;
import com.jalrefen.napuledeliveryitalia.appmanager.helpers.CommonUtils;

import java.util.ArrayList;

/**
 * The drawer's menu: the screens ActHome.displayView knows for the logged-in user type. A tap
 * closes the drawer and hands the item's position and string id to the listener.
 */
public class FragmentDrawer extends Fragment {

    // label shown, and the string id ActHome.displayView acts on
    private static final int[][] MANAGER_ITEMS = {
            {R.string.nav_menu_1, R.string.nav_menu_1},
            {R.string.nav_menu_2, R.string.nav_menu_2},
            {R.string.nav_menu_3, R.string.nav_menu_3},
            {R.string.companies, R.string.companies},
            {R.string.table_reservation, R.string.table_reservation},
            {R.string.table_reservation_times, R.string.table_reservation_times},
            {R.string.working_detail, R.string.working_detail},
            {R.string.daily_menu_orders, R.string.daily_menu_orders},
            {R.string.log_out, R.string.log_out}};
    // for a rider, nav_menu_2 is the logout
    private static final int[][] RIDER_ITEMS = {
            {R.string.nav_menu_1, R.string.nav_menu_1},
            {R.string.log_out, R.string.nav_menu_2}};

    private ListView drawerList;
    /**
     * This is null until setUp runs, so a tap before then throws when closing the drawer.
     */
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;
    /**
     * Picked in onCreateView; the tap handler indexes it by list position.
     */
    private int[][] menuItems;

    /**
     * The listener may be left unset; taps then only close the drawer.
     */
    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList = (ListView) layout.findViewById(R.id.drawerList);

        // Any user type other than the admin constant gets the rider table.
        menuItems = CommonUtils.getUserType(getActivity()).equalsIgnoreCase(Constant.USER_TYPE_ADMIN) ? MANAGER_ITEMS : RIDER_ITEMS;
        ArrayList<String> titles = new ArrayList<>();
        // Labels are added in table order, so list position i is always table row i.
        for (int[] item : menuItems) {
            titles.add(getString(item[0]));
        }
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, titles));
        drawerList.setItemChecked(0, true);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(containerView);
                if (drawerListener != null) {
                    // This sends the row's second column, so the listener gets the action id
                    // rather than the label shown.
                    drawerListener.onDrawerItemSelected(view, position, menuItems[position][1]);
                }
            }
        });
        return layout;
    }

    /**
     * This looks up fragmentId in the activity, so the activity's layout must already contain that
     * id; the view found is what closeDrawer receives on a tap.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * drawerList is set in onCreateView, so calling this earlier throws.
     */
    public void setSelection(int position) {
        drawerList.setItemChecked(position, true);
    }

    public interface FragmentDrawerListener {
        /**
         * string is the table's second column, an R.string id, not text.
         */
        void onDrawerItemSelected(View view, int position, int string);
    }
}
