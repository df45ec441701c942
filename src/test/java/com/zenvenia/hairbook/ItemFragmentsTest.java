/*
 * Exercises the item screens against the catalogue server: FavoriteView showing an image or a
 * video fragment with its like and share buttons, and VideoPager's player, whose prepared, touch,
 * completion and error callbacks are driven through Robolectric's ShadowVideoView. Helpers open a
 * FavoriteView from extras, run the storage permission request that sharing makes, find the video
 * page on screen and wait for a snackbar with a given message.
 */
package com.zenvenia.hairbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

public class ItemFragmentsTest extends ServerTest {

    private FavoriteView open(int type, String content) {
        // Type picks ImageFragment for 1 and VideoFragment for 2, as the first test checks.
        Intent intent = new Intent(app, FavoriteView.class).putExtra("type", type)
                .putExtra("content", content).putExtra("thumbnail", MEDIA + "thumb.png");
        return Robolectric.buildActivity(FavoriteView.class, intent).setup().get();
    }

    @Test
    public void favoriteViewShowsTheItemAndLikefabTogglesItsFavorite() {
        DatabaseHandler db = new DatabaseHandler(app);
        for (int type = 1; type <= 2; type++) {
            String content = MEDIA + "item" + type;
            Fragment fragment = open(type, content).getSupportFragmentManager().findFragmentById(R.id.fview);
            assertEquals(type == 1 ? ImageFragment.class : VideoFragment.class, fragment.getClass());
            FloatingActionButton like = (FloatingActionButton) fragment.getView().findViewById(R.id.likefab);

            like.performClick();
            assertTrue(db.getFavoriteInfo(content));
            // get(0) is this type's row because the second click at the end of each pass deletes
            // it, so the table never holds more than one row here.
            assertEquals(type, (int) db.getFavorites().get(0).getType());
            assertEquals(ContextCompat.getColor(app, R.color.pink_400), like.getBackgroundTintList().getDefaultColor());
            like.performClick();
            assertFalse(db.getFavoriteInfo(content));
            assertEquals(ContextCompat.getColor(app, R.color.white), like.getBackgroundTintList().getDefaultColor());
        }
        db.close();
    }

    /** Taps sharefab without the storage permission and returns the request that it makes. */
    private static ShadowActivity.PermissionsRequest share(FavoriteView activity) {
        activity.findViewById(R.id.sharefab).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The mask keeps the low 16 bits, so the check holds even if the framework has added bits
        // above the code the activity chose.
        assertEquals(8, request.requestCode & 0xffff);
        // Robolectric records the system permission dialog as a started activity; taking it here
        // keeps it from being the next started activity that callers check afterwards.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        return request;
    }

    @Test
    public void sharefabAsksForStorageThenWritesAPngToDownloadsAndOffersIt() {
        FavoriteView refused = open(1, MEDIA + "a.png");
        ShadowActivity.PermissionsRequest request = share(refused);
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Error sharing image!", ShadowToast.getTextOfLatestToast());
        // A refusal shows the error toast and starts no share chooser.
        assertNull(shadowOf(refused).getNextStartedActivity());

        FavoriteView granted = open(1, MEDIA + "a.png");
        request = share(granted);
        // Granting in the shadow as well lets any later check of the permission by the app
        // succeed, not just the grant result passed to the callback.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(granted).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The path of the stream URI names the written file, which must sit directly in public
        // Downloads, end in .png and be non-empty.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertTrue(file.getName().endsWith(".png") && file.length() > 0);
    }

    private static VideoFragment shownVideo(VideoPager activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The pager's adapter marks only the page on screen as visible to the user, so this
            // finds the fragment now showing, or null if none is.
            if (fragment.getUserVisibleHint()) {
                return (VideoFragment) fragment;
            }
        }
        return null;
    }

    /** Waits for the snackbar with this message and returns its action button. */
    private static TextView snackbarAction(VideoPager activity, String message) throws InterruptedException {
        // Matching the text keeps an earlier snackbar still on screen from satisfying the wait.
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null
                && message.equals(((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString()));
        return (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
    }

    @Test
    public void videoFragmentPlaysLoopsPausesOnTapAndOffersWhatToDoOnAnError() throws Exception {
        // Three videos under Latest order as Short2, Short1, Short0, and the pager opened without
        // a selected extra starts on Short2.
        addItems(2, "Short", 3);
        assertEquals(1, load(2, "Latest", 0));
        VideoPager activity = Robolectric.buildActivity(VideoPager.class,
                new Intent(app, VideoPager.class).putExtra("sortby", "Latest").putExtra("category", "All")).setup().get();
        VideoFragment video = shownVideo(activity);
        ShadowVideoView player = shadowOf(video.mVideoView);
        assertEquals(MEDIA + "Short2.mp4", player.getVideoURIString());

        // Reporting the player prepared starts playback and shows likefab.
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(video.mVideoView.isPlaying());
        assertEquals(View.VISIBLE, video.getView().findViewById(R.id.likefab).getVisibility());
        long now = SystemClock.uptimeMillis();
        // A single down event is enough to pause.
        video.mVideoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(video.mVideoView.isPlaying());
        // Completion restarts the video, so it loops.
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(video.mVideoView.isPlaying());

        player.getOnErrorListener().onError(null, 1, 0);
        // While online an error is taken as a deleted video, and its snackbar action moves on to
        // the next item, index 1.
        snackbarAction(activity, "Video deleted by owner!").performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.videopager)).getCurrentItem());

        goOffline();
        video = shownVideo(activity);
        // The same error offline instead shows the sad view and a network snackbar, whose Try
        // again reloads the current item, Short1, into a visible player.
        shadowOf(video.mVideoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, video.getView().findViewById(R.id.sad).getVisibility());
        TextView tryAgain = snackbarAction(activity, "Please connect to network!");
        assertEquals("Try again!", tryAgain.getText().toString());
        tryAgain.performClick();
        assertEquals(View.VISIBLE, video.mVideoView.getVisibility());
        assertEquals(View.GONE, video.getView().findViewById(R.id.sad).getVisibility());
        assertEquals(MEDIA + "Short1.mp4", shadowOf(video.mVideoView).getVideoURIString());
    }
}
