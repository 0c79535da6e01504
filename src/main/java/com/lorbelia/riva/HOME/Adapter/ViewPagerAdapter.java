/*
 * Supplies a ViewPager with one page per parent category, each page a HomeCollectionFragment built
 * from that category's id and the collection id shared by every page. Page titles are copied from
 * each category's getName_en value once, in the constructor, while getItem reads the category list
 * by position each time it is called.
 */
package com.lorbelia.riva.HOME.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorbelia.riva.HOME.HomeCollectionFragment;
import com.lorbelia.riva.HOME.Model.ParentCategoryData;
import com.lorbelia.riva.HOME.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {


    private List<ParentCategoryData> arrListCategories;
    private ArrayList<String> arrListTitle;

    private String collectionId;
    public ViewPagerAdapter(HomeActivity activity, FragmentManager fm, List<ParentCategoryData> arrListCategories, String collectionId)
    {
        super(fm);
        this.arrListCategories = arrListCategories;
        this.arrListTitle =  new ArrayList<>();
        this.collectionId = collectionId;

        // Titles are taken once, here, so the category list must not gain or lose entries after
        // construction, or getCount and getItem will disagree.
        for (ParentCategoryData data : this.arrListCategories) {
            this.arrListTitle.add(data.getName_en());
        }

    }

    @Override
    public Fragment getItem(int position) {

        // Each category must have a non-null parent category id, because toString is called on it
        // directly.
        return HomeCollectionFragment.newInstance(arrListCategories.get(position).getParent_category_id().toString(), collectionId);
    }

    @Override
    public int getCount() {

        // The page count is the length of the title copy, which equals the category count at
        // construction time.
        return arrListTitle.size();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return arrListTitle.get(position);
    }

}
