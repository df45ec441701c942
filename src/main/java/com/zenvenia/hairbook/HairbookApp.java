/*
 * Holds process-wide state on the Application instance: growing video and image lists of GridItem,
 * the last page reached for each, and a lazily built analytics Tracker. Everything that reaches
 * this instance shares the same state, which lasts until the process ends. The list getters return
 * the live lists, so a caller's changes act on the shared data.
 */
package com.zenvenia.hairbook;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class HairbookApp extends Application {
    private ArrayList<GridItem> mVideoList;
    private ArrayList<GridItem> mImageList;
    /**
     * Both counters start at 0 and change only through their setters; nothing here ties them to
     * the list sizes.
     */
    private int previousVideoPage=0;
    private int previousImagePage=0;

    public int getPreviousVideoPage() {
        return previousVideoPage;
    }

    public void setPreviousVideoPage(int previousVideoPage) {
        this.previousVideoPage = previousVideoPage;
    }

    public int getPreviousImagePage() {
        return previousImagePage;
    }

    public void setPreviousImagePage(int previousImagePage) {
        this.previousImagePage = previousImagePage;
    }

    private Tracker mTracker;
    public HairbookApp() {
        mVideoList = new ArrayList<>();
        mImageList = new ArrayList<>();


    }

    public void addtoVideoList(GridItem video)
    {
        mVideoList.add(video);
    }



    public ArrayList<GridItem> getmVideoList() {
        return mVideoList;
    }



    public void addtoImageList(GridItem image)
    {
        mImageList.add(image);
    }

    public int getImageListSize()
    {
        return mImageList.size();
    }

    public int getVideoListSize()
    {
        return mVideoList.size();
    }


    public ArrayList<GridItem> getmImageList() {
        return mImageList;
    }

    /**
     * Being synchronized means the Tracker is built once even when threads call at the same time;
     * later calls return that instance, configured from the global_tracker XML resource.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
