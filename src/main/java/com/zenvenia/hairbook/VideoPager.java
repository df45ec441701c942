/*
 * Shows a swipeable pager of video pages backed by the application's shared video list, opened at
 * the position given in the launching intent. When the user nears the end of the list, a
 * background fetch gets the next page of results. On success it hands the list to the adapter
 * again and advances the loaded-page count, which is kept both here and on the application object.
 * A "REFRESH_VIDEO_PAGER" broadcast makes the adapter redraw. A banner ad and a fullscreen ad are
 * loaded, and the fullscreen one is shown after enough swipes or on leaving, at most once per
 * 260000 ms as tracked by the shared "lastad" preference.
 */
package com.zenvenia.hairbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class VideoPager extends AppCompatActivity {
    VideoPagerAdapter mVideoPagerAdapter;
    ViewPager mVideoViewPager;
    int mSelectedVideo;
    /**
     * Keeps only one fetch running at a time; set in onPreExecute and cleared in onPostExecute
     * whatever the result.
     */
    private boolean isLoading = false;
    private String mSortby;
    private String mCategory;
    /**
     * Count of 100-item pages already loaded; compared with list size / 100 to decide whether to
     * fetch, and increased after each successful fetch.
     */
    private int mPreviouspage;
    private HairbookApp application;

    /**
     * Swipes counted since the last fullscreen ad shown from the pager.
     */
    int counter;
    InterstitialAd mInterstitialAd;
    /**
     * Page to move to when the fullscreen ad closes, set one past the page selected when it was
     * shown.
     */
    int mPosition;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if( getSupportActionBar() != null )
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        mSelectedVideo = intent.getIntExtra("selected", 0);
        mSortby = intent.getStringExtra("sortby");
        mCategory = intent.getStringExtra("category");
        mPreviouspage = intent.getIntExtra("prevpage",0);

        application = (HairbookApp) getApplicationContext();
        // Copies the starting page count to the application, which is updated again after each
        // successful fetch.
        application.setPreviousVideoPage(mPreviouspage);

        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESH_VIDEO_PAGER");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only redraws from the adapter's current list reference; the list itself is not
                // replaced here.
                mVideoPagerAdapter.notifyDataSetChanged();
            }
        };
        // Paired with the unregister in onDestroy, without which the activity would leak the
        // receiver.
        this.registerReceiver(receiver, filter);

        AdView mAdView = (AdView) findViewById(R.id.adViewVideo);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("7422E02858595E55D2834BD5C4F2D7AD")
                .addTestDevice("86C22C0167A697D4B96DFAF61BFFC816")
                .addTestDevice("CA1501B6E7D4FDF0FFE5ADA5F405D180")
                .addTestDevice("9FD8C4A75FED22530A6FF11D05DCC3E7")
                .build();
        mAdView.loadAd(adRequest);

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        // Defines the fullscreen's ad unit id
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // On close the pager steps one page forward and a fresh ad is requested, since a loaded
        // interstitial can be shown only once.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mVideoViewPager.setCurrentItem(mPosition);
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // The adapter holds the application's list, so it sees changes made to that list once
        // notified.
        mVideoPagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), application.getmVideoList());
        mVideoViewPager = (ViewPager) findViewById(R.id.videopager);
        mVideoViewPager.setAdapter(mVideoPagerAdapter);
        // False jumps straight to the chosen page without a scroll animation.
        mVideoViewPager.setCurrentItem(mSelectedVideo, false);
        mVideoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // A fetch starts when the selected position is within the last five pages. For
            // example, with 100 items that means positions 95 to 99. It is skipped while a fetch
            // runs or when sorting is "Random". It is also skipped when list size / 100 equals
            // mPreviouspage: 300 items gives 3, so fetching stops once mPreviouspage reaches 3.
            // The "sortby" extra must be non-null here.
            @Override
            public void onPageSelected(int position) {
                // counter returns to 0 only when an ad is actually shown, so every swipe from the
                // 20th on retries until one is.
                counter ++;
                // For example, the 20th swipe is the first to check; if no ad is ready, the 21st
                // checks again.
                if(counter>=20){
                    long millis = System.currentTimeMillis();
                    Date date = new Date( millis );
                    SharedPreferences sharedPref = getSharedPreferences("com.zenvenia.hairbook", Context.MODE_PRIVATE);
                    // With no stored "lastad" the default 0 lets the first loaded ad show; after
                    // an ad at time T, the next needs now greater than T + 260000 ms.
                    if(mInterstitialAd.isLoaded()&&sharedPref.getLong("lastad",0)+260000<date.getTime()) {
                        mPosition=position+1;
                        mInterstitialAd.show();
                        counter = 0;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putLong("lastad", date.getTime());
                        editor.apply();
                    }
                }
                // Load the next page of videos when nearing the end of the list
                if (position>mVideoPagerAdapter.getCount()-6&&application.getVideoListSize()/100!=mPreviouspage&&!isLoading&&!mSortby.equals("Random"))
                    new getMoreVideos(getApplicationContext(), 2, mSortby, mCategory,application.getVideoListSize()/100).execute();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Video Pager");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.setScreenName(null);
    }

    private class getMoreVideos extends GetItems {
        public getMoreVideos(Context context, int itemType, String sortby, String category,int page) {
            super(context, itemType, sortby, category,page);
        }

        @Override
        protected void onPreExecute() {
            // Set before the task runs so further page selections during the fetch do not start
            // another one.
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only result 1 is treated as success; any other value leaves the list and page count
            // unchanged.
            if (result==1) {
                mVideoPagerAdapter.setPagerData(application.getmVideoList());
                // Advancing the count makes the next fetch ask for the next page and moves the
                // size / 100 stop point.
                mPreviouspage ++;
                application.setPreviousVideoPage(mPreviouspage);
            }
            isLoading = false;
        }
    }

    @Override
    public void onBackPressed(){
        // The activity is finished first; the ad, if shown, appears on top as it closes.
        super.onBackPressed();
        long millis = System.currentTimeMillis();
        Date date = new Date( millis );
        SharedPreferences sharedPref = getSharedPreferences("com.zenvenia.hairbook", Context.MODE_PRIVATE);
        // Same 260000 ms window as the swipe path, shared through "lastad", so leaving right after
        // a swipe ad shows nothing.
        if (sharedPref.getLong("lastad",0)+260000<date.getTime()&&mInterstitialAd.isLoaded()){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("lastad", date.getTime());
            editor.apply();
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null reset makes a second call skip unregistering, which would otherwise throw.
        if(receiver!=null){
            this.unregisterReceiver(receiver);
            receiver=null;
        }
    }

    /**
     * Called once in onCreate and again after each close, so a loaded ad is usually ready for the
     * next show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("86C22C0167A697D4B96DFAF61BFFC816")
                .addTestDevice("CA1501B6E7D4FDF0FFE5ADA5F405D180")
                .addTestDevice("7422E02858595E55D2834BD5C4F2D7AD")
                .addTestDevice("9FD8C4A75FED22530A6FF11D05DCC3E7")
                .addTestDevice("9FD8C4A75FED22530A6FF11D05DCC3E7")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
