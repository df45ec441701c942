/*
 * Shows the shared image list full-screen in a swipeable pager, starting at the image index passed
 * in the launching intent. Swiping near the end fetches the next page of results through
 * getMoreImages. On success it swaps the list into the adapter and advances mPreviouspage, which
 * is mirrored into the application object. A "REFRESH_IMAGE_PAGER" broadcast redraws the pages.
 * Interstitial ads appear after 30 page changes or on back, and both paths share the "lastad"
 * timestamp in preferences so two ads are at least 260 seconds apart.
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
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class ImagePager extends AppCompatActivity {

    ImagePagerAdapter mImagePagerAdapter;
    ViewPager mImageViewPager;
    /**
     * Index of the image to open first; defaults to 0 when the intent carries no "selected" extra.
     */
    int mSelectedImage;
    /**
     * Counts page selections since the last interstitial; it is reset only when an ad is actually
     * shown.
     */
    private int counter;
    private InterstitialAd mInterstitialAd;
    private String mSortby;
    private String mCategory;
    /**
     * Last result page already loaded, compared against list size / 100 to avoid fetching the same
     * page twice.
     */
    private int mPreviouspage;
    private HairbookApp application;
    private BroadcastReceiver receiver;
    /**
     * Set by getMoreImages before its fetch and cleared afterwards, so scrolling does not start
     * overlapping loads.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow takes the same path as the back key, so it can also trigger an
        // interstitial.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        Intent intent = getIntent();
        mSelectedImage = intent.getIntExtra("selected", 0);
        mSortby = intent.getStringExtra("sortby");
        mCategory = intent.getStringExtra("category");
        mPreviouspage = intent.getIntExtra("prevpage",0);

        // The image list lives on the application object, so the grid screen and this pager see
        // the same items.
        application = (HairbookApp) getApplicationContext();
        application.setPreviousImagePage(mPreviouspage);

        IntentFilter iF = new IntentFilter();
        iF.addAction("REFRESH_IMAGE_PAGER");

        // Only repaints the pages; it does not reload the list itself.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mImagePagerAdapter.notifyDataSetChanged();
            }
        };
        // Registered here and unregistered in onDestroy; both must stay paired or the receiver
        // leaks.
        registerReceiver(receiver, iF);

        AdView mAdView = (AdView) findViewById(R.id.adViewImage);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("7422E02858595E55D2834BD5C4F2D7AD")
                .addTestDevice("86C22C0167A697D4B96DFAF61BFFC816")
                .addTestDevice("CA1501B6E7D4FDF0FFE5ADA5F405D180")
                .addTestDevice("9FD8C4A75FED22530A6FF11D05DCC3E7")
                .build();

        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Set an AdListener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial once one closes, so isLoaded can be true again for
                // the next trigger.
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial early, since show() is only called when isLoaded()
        // is true.
        requestNewInterstitial();

        // Instantiate a adapter
        mImagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), application.getmImageList());
        mImageViewPager = (ViewPager) findViewById(R.id.imagepager);
        mImageViewPager.setAdapter(mImagePagerAdapter);
        // Passing false jumps straight to the chosen image instead of animating through every page
        // before it.
        mImageViewPager.setCurrentItem(mSelectedImage, false);
        // Keeps one page on each side alive, so a neighbour image is ready before it is swiped in.
        mImageViewPager.setOffscreenPageLimit(1);

        mImageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                counter++;
                if (counter>=30) {
                    Date currentDate = new Date(System.currentTimeMillis());
                    SharedPreferences prefs = getSharedPreferences("com.zenvenia.hairbook", Context.MODE_PRIVATE);
                    // 260000 is compared against milliseconds, so an ad shows only if the last one
                    // was more than 260 seconds ago. With "lastad" unset it reads 0 and the check
                    // passes.
                    if (mInterstitialAd.isLoaded() && ((prefs.getLong("lastad",0) + 260000) < currentDate.getTime())) {
                        mInterstitialAd.show();
                        counter=0;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("lastad", currentDate.getTime());
                        editor.apply();
                    }
                }
                // Check if end of list reached
                if (   (position > (mImagePagerAdapter.getCount() - 6)) &&
                        !((application.getImageListSize() / 100) == mPreviouspage) &&
                        !isLoading && !mSortby.equals("Random")) {

                    // The page requested is the list size divided by 100, with integer division.
                    // For example, 250 items asks for page 2. The condition above skips the load
                    // when that page equals mPreviouspage, when a load is running, or when sorting
                    // is "Random". It fires within the last five pages: with 100 items, from
                    // position 95.
                    getMoreImages getMoreImages = new getMoreImages(getApplicationContext(),
                            1,
                            mSortby,
                            mCategory,
                            (application.getImageListSize() / 100)
                    );
                    // Runs the fetch for the computed page; the result is handled in
                    // getMoreImages.onPostExecute.
                    getMoreImages.execute();
                }
            }
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Send screenname to Google Analytics
        Tracker mTracker = application.getDefaultTracker();
        // The name is set, a screen view is sent, and the name is then cleared so later hits from
        // this shared tracker don't carry it.
        mTracker.setScreenName("Image Pager");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Clear screen name
        mTracker.setScreenName(null);
    }


    @Override
    protected void onDestroy(){
        // Unregisters once and nulls the field, so a second call cannot unregister twice.
        super.onDestroy();

        if(receiver!=null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }


    @Override
    public void onBackPressed() {
        // The activity starts finishing first; the ad, if loaded and not throttled, is then shown
        // over the previous screen.
        super.onBackPressed();
        Date currentDate = new Date(System.currentTimeMillis());
        SharedPreferences prefs = getSharedPreferences("com.zenvenia.hairbook", Context.MODE_PRIVATE);
        // Check that no ad was shown recently
        if ((prefs.getLong("lastad", 0) + 260000) < currentDate.getTime()) {
            // The timestamp is saved before show(), so this path and the page-count path share one
            // throttle.
            if (mInterstitialAd.isLoaded()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastad", currentDate.getTime());
                editor.apply();
                mInterstitialAd.show();
            }
        }
    }


    /**
     * Builds a fresh request each time; it is called at start-up and after every closed
     * interstitial.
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



    /**
     * Hooks around the fetch, which the superclass runs for one page of the given sort and
     * category.
     */
    private class getMoreImages extends GetItems {

        public getMoreImages(Context context,
                             int itemType,
                             String sortby,
                             String category,
                             int page){
            super(context,itemType,sortby,category,page);
        }

        @Override
        protected void onPreExecute() {
            // Set before the superclass setup so the page listener sees a running load right away.
            isLoading = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer success) {
            // On any result other than 1 the list and page stay unchanged, so a later swipe near
            // the end retries the same page.
            if(success == 1){
                // Update UI with new images
                mImagePagerAdapter.setPagerData(application.getmImageList());
                mImagePagerAdapter.notifyDataSetChanged();
                // Advancing the page makes the end-of-list check skip this page. For example,
                // after page 2 loads, 250 items give 250 / 100 = 2, which equals mPreviouspage, so
                // no new fetch starts.
                mPreviouspage++;
                application.setPreviousImagePage(mPreviouspage);
                Log.d("PREV","PREV:"+mPreviouspage);
            }
            // Cleared on both success and failure so loading can resume.
            isLoading = false;
        }
    }

}
