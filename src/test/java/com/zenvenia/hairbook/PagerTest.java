/*
 * Checks both pagers opened over a loaded first page: moving near the end fetches the next page
 * except under Random sort, ImagePager and VideoPager show an interstitial after a number of
 * swipes but no sooner than a stored timestamp allows, and each pager logs a screen view. The
 * interstitial checks set and read the lastad timestamp in the app's shared preferences to hold
 * off or allow an ad.
 */
package com.zenvenia.hairbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class PagerTest extends ServerTest {

    private <T extends Activity> ActivityController<T> open(Class<T> pager, int selected, String sortby) {
        // Category is always All, so every catalogue item counts.
        Intent intent = new Intent(app, pager).putExtra("selected", selected).putExtra("sortby", sortby).putExtra("category", "All");
        return Robolectric.buildActivity(pager, intent).setup();
    }

    private static ViewPager viewPager(Activity pager) {
        return (ViewPager) pager.findViewById(pager instanceof ImagePager ? R.id.imagepager : R.id.videopager);
    }

    private void fetchesTheNextPageNearItsEnd_exceptForRandom(int type, Class<? extends Activity> pagerClass) throws Exception {
        addItems(type, "Short", 150);
        assertEquals(1, load(type, "Latest", 0));

        ActivityController<? extends Activity> random = open(pagerClass, 96, "Random");
        // The selected extra sets the starting page.
        assertEquals(96, viewPager(random.get()).getCurrentItem());
        // 97 is three from the end of the 100 loaded items, near enough that Latest fetches below,
        // while under Random the count must stay 100.
        viewPager(random.get()).setCurrentItem(97, false);
        settle();
        assertEquals(100, viewPager(random.get()).getAdapter().getCount());
        random.pause().stop().destroy();

        ViewPager latest = viewPager(open(pagerClass, 96, "Latest").get());
        latest.setCurrentItem(97, false);
        waitFor(() -> latest.getAdapter().getCount() == 150);
        // A successful fetch records page 1 as the previous page of that type.
        assertEquals(1, type == 1 ? app.getPreviousImagePage() : app.getPreviousVideoPage());
    }

    @Test
    public void imagePagerFetchesTheNextPageNearItsEnd_exceptForRandom() throws Exception {
        fetchesTheNextPageNearItsEnd_exceptForRandom(1, ImagePager.class);
    }

    @Test
    public void videoPagerFetchesTheNextPageNearItsEnd_exceptForRandom() throws Exception {
        fetchesTheNextPageNearItsEnd_exceptForRandom(2, VideoPager.class);
    }

    private static void swipe(ViewPager pager, int times) {
        for (int i = 0; i < times; i++) {
            // Alternating between 0 and 1 makes every call a page change, however long the list
            // is.
            pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0, false);
        }
    }

    @Test
    public void imagePagerShowsAnInterstitialFromThe30thSwipeAndOnBack_atMostOncePer260s() throws Exception {
        addItems(1, "Short", 10);
        load(1, "Latest", 0);
        ImagePager pager = open(ImagePager.class, 0, "Latest").get();
        SharedPreferences prefs = app.getSharedPreferences("com.zenvenia.hairbook", Context.MODE_PRIVATE);

        swipe(viewPager(pager), 29);
        // 29 swipes show nothing, so lastad is still 0.
        assertEquals(0, prefs.getLong("lastad", 0));
        long recent = System.currentTimeMillis() - 1000;
        prefs.edit().putLong("lastad", recent).commit();
        // A stamp one second old holds off the 30th swipe's ad.
        swipe(viewPager(pager), 1);
        assertEquals(recent, prefs.getLong("lastad", 0));
        prefs.edit().putLong("lastad", 0).commit();
        swipe(viewPager(pager), 1);
        // With the stamp cleared the next swipe shows the ad and writes the current time.
        assertTrue(prefs.getLong("lastad", 0) > recent);

        prefs.edit().putLong("lastad", recent).commit();
        // Back follows the same rule as a swipe.
        pager.onBackPressed();
        assertEquals(recent, prefs.getLong("lastad", 0));
        prefs.edit().putLong("lastad", 0).commit();
        pager.onBackPressed();
        assertTrue(prefs.getLong("lastad", 0) > recent);
    }

    @Test
    public void videoPagerShowsAnInterstitialFromThe20thSwipeAndThenMovesOn() throws Exception {
        addItems(2, "Short", 10);
        load(2, "Latest", 0);
        ViewPager pager = viewPager(open(VideoPager.class, 0, "Latest").get());
        SharedPreferences prefs = app.getSharedPreferences("com.zenvenia.hairbook", Context.MODE_PRIVATE);

        swipe(pager, 19);
        assertEquals(0, prefs.getLong("lastad", 0));
        long recent = System.currentTimeMillis() - 1000;
        prefs.edit().putLong("lastad", recent).commit();
        swipe(pager, 1);
        // The 20th swipe, held off, leaves the pager where the swipe put it, item 0.
        assertEquals(recent, prefs.getLong("lastad", 0));
        assertEquals(0, pager.getCurrentItem());
        prefs.edit().putLong("lastad", 0).commit();
        swipe(pager, 1);
        assertTrue(prefs.getLong("lastad", 0) > recent);
        // The 21st swipe moves to item 1, and with the ad shown the pager moves one further, to 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void pagersSendTheirScreenViews() {
        open(ImagePager.class, 0, "Latest");
        open(VideoPager.class, 0, "Latest");
        // Screen views are logged under Tracker in the order the pagers opened.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.startsWith("Image Pager "));
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(1).msg.startsWith("Video Pager "));
    }
}
