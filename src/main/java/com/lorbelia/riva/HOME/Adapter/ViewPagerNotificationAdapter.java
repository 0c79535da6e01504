/*
 * Builds a two-page ViewPager: position 0 shows a NotificationFragment built from the notification
 * list, and position 1 shows an ActiveCouponFragment built from the alert list. The caller
 * supplies the titles, and their count sets the page count, so the title list should hold at most
 * two entries.
 */
package com.lorbelia.riva.HOME.Adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorbelia.riva.HOME.Model.NotificationModel;
import com.lorbelia.riva.HOME.fragment.ActiveCouponFragment;
import com.lorbelia.riva.HOME.fragment.NotificationFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerNotificationAdapter extends FragmentPagerAdapter {


    private ArrayList<String> arrListTitle;
    private ArrayList<NotificationModel> arrListNotification;
    private ArrayList<NotificationModel> arrListAlert;

    public ViewPagerNotificationAdapter(Activity activity, FragmentManager fm, List<String> arrListString, ArrayList<NotificationModel> arrListNotification, ArrayList<NotificationModel> arrListAlert)
    {
        super(fm);
        // The cast requires the caller to pass an ArrayList. Any other List implementation throws
        // ClassCastException here.
        this.arrListTitle = (ArrayList<String>) arrListString;
        this.arrListNotification = arrListNotification;
        this.arrListAlert = arrListAlert;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
               return NotificationFragment.newInstance(arrListNotification,"");
            case 1:
                return ActiveCouponFragment.newInstance(arrListAlert,"");
            // Any position past 1 gets no fragment. This happens only when the title list has more
            // than two entries.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {

        // The page count comes from the titles alone, not from the two data lists.
        return arrListTitle.size();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return arrListTitle.get(position);
    }

}
