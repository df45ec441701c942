/*
 * Supplies one VideoFragment per GridItem in a list, passing each item's content and thumbnail
 * with type 2 as fragment arguments. The list can be swapped with setPagerData, which notifies the
 * pager so it recounts pages.
 */
package com.zenvenia.hairbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<GridItem> mGridData;

    public VideoPagerAdapter(FragmentManager fm, ArrayList<GridItem> data) {
        super(fm);
        mGridData = data;
        notifyDataSetChanged();
    }

    public void setPagerData(ArrayList<GridItem> data) {
        mGridData = data;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; the state adapter destroys off-screen fragments,
        // so a position may be built again.
        Fragment fragment = new VideoFragment();
        GridItem item = mGridData.get(position);
        Bundle args = new Bundle();
        args.putString("content", item.getContent());
        args.putString("thumbnail", item.getThumbnail());
        args.putInt("type", 2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The pager's near-end fetch check in VideoPager depends on this count.
        return mGridData.size();
    }
}
