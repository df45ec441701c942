/*
 * Shows one saved favorite below a toolbar and a banner ad. It reads the type, content and
 * thumbnail extras sent by FavoriteGridFragment. Type 1 adds an ImageFragment and type 2 adds a
 * VideoFragment into the fview container, each getting the same three values as arguments. Any
 * other type leaves the container empty.
 */
package com.zenvenia.hairbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FavoriteView extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow is shown, and its click calls onBackPressed, so it returns to the previous
        // screen the same way the back key does.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();

        // A missing type extra defaults to 0, which matches neither branch below.
        Integer mType = intent.getIntExtra("type",0);
        String mContent = intent.getStringExtra("content");
        String mThumbnail = intent.getStringExtra("thumbnail");

        AdView mAdView = (AdView) findViewById(R.id.adViewFavorite);
        // Requests from the emulator and the listed test devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();

        mAdView.loadAd(adRequest);

        // The literal 1 is autoboxed, so Integer.equals compares values, not references.
        if(mType.equals(1))
        {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            // ImageFragment reads these keys in onCreateView and uses content both as the image
            // URL and as the favorites key.
            args.putString("content", mContent);
            args.putString("thumbnail", mThumbnail);
            args.putInt("type",1);
            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fview, fragment);
            fragmentTransaction.commit();
        }

        if(mType.equals(2))
        {
            VideoFragment fragment = new VideoFragment();
            Bundle args = new Bundle();
            args.putString("content", mContent);
            args.putString("thumbnail", mThumbnail);
            args.putInt("type",2);
            fragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fview, fragment);
            fragmentTransaction.commit();
        }


    }



}
