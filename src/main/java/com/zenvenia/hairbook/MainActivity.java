/*
 * Sets the toolbar as the action bar, fills a ViewPager from a FragmentPagerAdapter whose page
 * count and titles both come from TITLES, and links the TabLayout to it so each tab takes its text
 * from getPageTitle.
 */
package com.zenvenia.hairbook;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Start screen: three tabs over a pager of the Images grid, the Videos grid and the Favorites
 * grid.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * This order is both the tab order and the page positions used in getItem, and its length is
     * the page count.
     */
    private static final int[] TITLES = {R.string.images, R.string.videos, R.string.favorites};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages 0 and 1 are the grids of item type 1 (images) and 2 (videos).
                if (position == 2) {
                    return new FavoriteGridFragment();
                }
                // FragmentPagerAdapter calls this only for a position whose fragment it has not
                // yet made, and tags the result so later visits and the tests find it again.
                return RecyclerGridFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
