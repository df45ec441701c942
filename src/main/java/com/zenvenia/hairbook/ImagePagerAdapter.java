/*
 * Supplies one full-screen image fragment per item of a list of grid items and rebuilds its pages
 * when that list is replaced. It keeps a reference to the list it is given, so count and content
 * follow that list.
 */
package com.zenvenia.hairbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; getCount and getItem read it directly, so it must not be null.
     */
    private ArrayList<GridItem> mPagerData;

    public ImagePagerAdapter(FragmentManager fm, ArrayList<GridItem> data) {
        super(fm);
        mPagerData = data;
        this.notifyDataSetChanged();
    }

    public void setPagerData(ArrayList<GridItem> data) {
        mPagerData = data;
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each request, taking its image from the item at that
        // position in the list.
        Fragment fragment = new ImageFragment();
        GridItem item = mPagerData.get(position);
        Bundle args = new Bundle();
        args.putString("content", item.getContent());
        args.putString("thumbnail", item.getThumbnail());
        // Type 1 is passed to every fragment built here.
        args.putInt("type",1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPagerData.size();
    }


}
