/*
 * Drives MainActivity against the catalogue server: the three tabs and their grids, the category
 * and sort dialogs, pull to refresh, paging at the end of a grid, a failed load's snackbar, and
 * taps that open pagers or a favorite. Helpers find a pager page by the tag FragmentPagerAdapter
 * gives it, reach that page's RecyclerView and choose an entry in a selector's list dialog.
 */
package com.zenvenia.hairbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import server.ContentServer;

public class MainActivityTest extends ServerTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment fragment(MainActivity activity, int position) {
        // FragmentPagerAdapter tags each fragment it adds with the pager's id and the position, so
        // this finds a page without holding the adapter.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static View page(MainActivity activity, int position) {
        return fragment(activity, position).getView();
    }

    private static RecyclerView grid(MainActivity activity, int position) {
        // The favorites page keeps its grid under a different id.
        return (RecyclerView) page(activity, position).findViewById(position == 2 ? R.id.fav_recycler_view : R.id.recycler_view);
    }

    private static void pick(View selector, int item) {
        selector.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs the row view, so the adapter builds one for the index.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    @Test
    public void startShowsThreeTabsAndFillsEachGrid() throws Exception {
        addItems(1, "Short", 120);
        addItems(2, "Long", 3);
        new DatabaseHandler(app).insertFavorite(1, MEDIA + "old.png", MEDIA + "old.png");
        new DatabaseHandler(app).insertFavorite(2, MEDIA + "new.png", MEDIA + "new.mp4");
        MainActivity activity = start();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        assertEquals("Favorites", tabs.getTabAt(2).getText());
        // 120 images load as a first page of 100.
        waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 100);
        // Latest puts the newest item, Short119, first.
        assertEquals(MEDIA + "Short119.png", app.getmImageList().get(0).getThumbnail());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        waitFor(() -> grid(activity, 1).getAdapter().getItemCount() == 3);
        assertEquals(MEDIA + "Long2.mp4", app.getmVideoList().get(0).getContent());
        pager.setCurrentItem(2);
        // The favorites grid may have no adapter yet, hence the null check before counting.
        waitFor(() -> grid(activity, 2).getAdapter() != null && grid(activity, 2).getAdapter().getItemCount() == 2);
        // The favorite inserted second comes first.
        assertEquals(MEDIA + "new.mp4", ((FavoriteGridAdapter) grid(activity, 2).getAdapter()).getItem(0).getContent());
    }

    @Test
    public void categoryAndSortDialogsShowTheChoiceAndReloadPageZero() throws Exception {
        addItems(1, "Short", 2);
        addItems(1, "Long", 3);
        MainActivity activity = start();
        waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 5);

        // Entry 3 of the category dialog is Long, so only its 3 items remain, with Long2 first.
        pick(page(activity, 0).findViewById(R.id.select_category), 3);
        assertEquals("Long", ((TextView) page(activity, 0).findViewById(R.id.selected_category)).getText().toString());
        waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 3);
        assertEquals(MEDIA + "Long2.png", app.getmImageList().get(0).getContent());

        // The appended line follows the format addItems writes, with 99 likes, more than any other
        // Long item, so Popular must rank it first among 4.
        Files.write(catalogue, ("1 Long 2019-01-01 99 " + MEDIA + "liked.png " + MEDIA + "liked.png\n").getBytes(), StandardOpenOption.APPEND);
        pick(page(activity, 0).findViewById(R.id.select_sort), 1);
        assertEquals("Popular", ((TextView) page(activity, 0).findViewById(R.id.selected_sort)).getText().toString());
        waitFor(() -> app.getImageListSize() == 4 && app.getmImageList().get(0).getContent().equals(MEDIA + "liked.png"));
    }

    @Test
    public void pullToRefreshReloadsPageZero() throws Exception {
        addItems(1, "Short", 2);
        MainActivity activity = start();
        waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 2);
        addItems(1, "Long", 1);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(activity, 0).findViewById(R.id.ImageGridFragmentSwipe);
        long now = SystemClock.uptimeMillis();
        // A drag from the top straight down by 500 px in 50 px steps is far enough to start a
        // refresh, as the next check shows.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 0, 0));
        for (int y = 50; y <= 500; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation, at whose end the layout calls
        // onRefresh, is ended here.
        Field spinnerListener = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerListener.setAccessible(true);
        ((Animation.AnimationListener) spinnerListener.get(swipe)).onAnimationEnd(null);
        // The refresh reloads page 0 and picks up the Long item added after the first load, since
        // the grid asks for All.
        waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 3);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThatAnOpenPagerCounts_butNotForRandom() throws Exception {
        addItems(1, "Short", 150);
        MainActivity activity = start();
        RecyclerView images = grid(activity, 0);
        waitFor(() -> images.getAdapter().getItemCount() == 100);
        Intent intent = new Intent(app, ImagePager.class).putExtra("sortby", "Latest").putExtra("category", "All");
        ActivityController<ImagePager> controller = Robolectric.buildActivity(ImagePager.class, intent).setup();
        ImagePager pager = controller.get();

        // Scrolling to the last of 100 loads page 1.
        images.smoothScrollToPosition(99);
        waitFor(() -> images.getAdapter().getItemCount() == 150);
        // A pager that missed the REFRESH_IMAGE_PAGER broadcast throws here, its count being stale.
        pager.mImageViewPager.setCurrentItem(149, false);
        assertEquals(149, pager.mImageViewPager.getCurrentItem());
        controller.pause().stop().destroy();

        // Entry 2 of the sort dialog reloads page 0 back to 100, and scrolling to its end must
        // then fetch nothing more.
        pick(page(activity, 0).findViewById(R.id.select_sort), 2);
        waitFor(() -> images.getAdapter().getItemCount() == 100);
        images.smoothScrollToPosition(99);
        // settle gives any page load time to land, so a count still at 100 means none was started.
        settle();
        assertEquals(100, images.getAdapter().getItemCount());
    }

    @Test
    public void aGridLoadEndingAfterTheGridIsLeftReachesAVideoPagerBackFromAPause() throws Exception {
        addItems(2, "Short", 150);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> grid(main.get(), 1).getAdapter().getItemCount() == 100);
        RecyclerGridFragment videos = (RecyclerGridFragment) fragment(main.get(), 1);
        Intent intent = new Intent(app, VideoPager.class).putExtra("sortby", "Latest").putExtra("category", "All");
        ActivityController<VideoPager> controller = Robolectric.buildActivity(VideoPager.class, intent).setup();
        // Pausing and resuming checks that the pager still hears grid loads after it comes back.
        controller.pause().resume();

        // The grid's getMoreItems task, built with the same arguments as GetItems, is started
        // directly for page 1 so that it can end after MainActivity is destroyed.
        AsyncTask<Void, Void, Integer> load = videos.new getMoreItems(app, 2, "Latest", "All", 1).execute();
        main.pause().stop().destroy();
        finish(load);
        controller.get().mVideoViewPager.setCurrentItem(149, false);
        // Reaching 149 shows the pager's count grew to 150 though the grid that started the load
        // is gone.
        assertEquals(149, controller.get().mVideoViewPager.getCurrentItem());

        server.stop();
        // With the server down the next page returns 0, and stopServer fails the test if that
        // failure threw on its thread.
        assertEquals(0, finish(videos.new getMoreItems(app, 2, "Latest", "All", 2).execute()));
    }

    @Test
    public void failedLoadShowsTheNetworkSnackbarWhoseTryAgainReloads() throws Exception {
        addItems(1, "Short", 2);
        // Stopping the server before start makes the first grid load fail.
        server.stop();
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Please connect to network!",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        TextView action = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Try again!", action.getText().toString());

        // Stored in server so that stopServer stops the new instance on the same port.
        server = new ContentServer(catalogue, 8080);
        action.performClick();
        waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 2);
    }

    @Test
    public void tappingAnItemOpensItsPagerOrFavoriteView_offlineOnlyAToast() throws Exception {
        addItems(1, "Short", 4);
        addItems(2, "Long", 4);
        new DatabaseHandler(app).insertFavorite(2, MEDIA + "v.png", MEDIA + "v.mp4");
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        waitFor(() -> grid(activity, 0).getAdapter().getItemCount() == 4);
        tapItem(grid(activity, 0), 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePager.class.getName(), intent.getComponent().getClassName());
        // The intent carries the tapped position, 0 as prevpage, and the grid's default sort and
        // category.
        assertEquals(2, intent.getIntExtra("selected", -1));
        assertEquals(0, intent.getIntExtra("prevpage", -1));
        assertEquals("Latest", intent.getStringExtra("sortby"));
        assertEquals("All", intent.getStringExtra("category"));

        pager.setCurrentItem(1, false);
        waitFor(() -> grid(activity, 1).getAdapter().getItemCount() == 4);
        tapItem(grid(activity, 1), 1);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPager.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("selected", -1));

        pager.setCurrentItem(2, false);
        waitFor(() -> grid(activity, 2).getAdapter() != null && grid(activity, 2).getAdapter().getItemCount() == 1);
        tapItem(grid(activity, 2), 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteView.class.getName(), intent.getComponent().getClassName());
        // A favorite opens FavoriteView with its own type, content and thumbnail instead of a
        // pager.
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals(MEDIA + "v.mp4", intent.getStringExtra("content"));
        assertEquals(MEDIA + "v.png", intent.getStringExtra("thumbnail"));

        goOffline();
        // Offline, a tap starts no activity and only shows the network toast.
        tapItem(grid(activity, 1), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please connect to network!", ShadowToast.getTextOfLatestToast());
    }
}
