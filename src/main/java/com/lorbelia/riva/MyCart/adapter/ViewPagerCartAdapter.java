/*
 * Builds a two-page ViewPager: position 0 shows the cart, and position 1 shows the wishlist.
 * Titles come from the caller, and their count sets the page count. The outer ViewPager is held so
 * it can be passed to the cart page.
 */
package com.lorbelia.riva.MyCart.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorbelia.riva.MyCart.fragment.CartDataFragment;
import com.lorbelia.riva.Wishlist.fragments.WishListFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerCartAdapter extends FragmentPagerAdapter {


    private ArrayList<String> arrListTitle;
    private ViewPager viewPagerMain;

    public ViewPagerCartAdapter(Activity activity, FragmentManager fm, List<String> arrListString, ViewPager viewPagerMain)
    {
        super(fm);
        // The cast requires an ArrayList from the caller. Any other List type throws
        // ClassCastException.
        this.arrListTitle = (ArrayList<String>) arrListString;
        this.viewPagerMain = viewPagerMain;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                // The cart fragment receives the outer pager, so code inside the cart page can
                // reach it.
                return CartDataFragment.newInstance("","",viewPagerMain);
            case 1:
                return WishListFragment.newInstance("","");


            default:
                // Any position past 1 returns null, so the title list should hold no more than two
                // entries.
                return null;
        }
    }

    @Override
    public int getCount() {

        return arrListTitle.size();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return arrListTitle.get(position);
    }

}
