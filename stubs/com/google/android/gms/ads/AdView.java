/*
 * Stand-in for Google Play services' banner AdView, which no registry here serves: an empty view
 * that the layouts place and that takes ad requests without showing an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, whereas the real AdView fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
