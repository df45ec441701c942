/*
 * Gives each test a fresh catalogue file served on port 8080, the application object, and a record
 * of exceptions thrown on other threads that is checked when the test ends. Helpers append
 * catalogue lines, run or finish a load and drain the main looper, cut the network, pump the
 * looper until a condition holds or for a fixed time, and tap views.
 */
package com.zenvenia.hairbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * Runs the content server stand-in on server_url's port with a catalogue that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * Prefix of every media address written into the catalogue and compared in tests.
     */
    static final String MEDIA = "http://localhost:8080/media/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Path catalogue;
    ContentServer server;
    HairbookApp app;
    /** What background loads threw: on Android each would end the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Installed first so that an exception a load throws on a worker thread is recorded
        // instead of lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        catalogue = folder.newFile("catalogue.txt").toPath();
        server = new ContentServer(catalogue, 8080);
        app = (HairbookApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // Removed before the check, so a failing assertion still leaves no handler behind for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue("background crash: " + crashes, crashes.isEmpty());
    }

    /** Appends count items of a type and category, item n added on day n and liked n times. */
    void addItems(int type, String category, int count) throws Exception {
        List<String> lines = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            // Each line is type, category, day, likes, thumbnail and content, separated by spaces;
            // thumbnails are .png, content is .png for images and .mp4 for videos. For example
            // addItems(2, "Long", 1) writes one line with 0 likes, a Long0.png thumbnail and
            // Long0.mp4 content.
            lines.add(type + " " + category + " " + LocalDate.of(2020, 1, 1).plusDays(n) + " " + n + " "
                    + MEDIA + category + n + ".png " + MEDIA + category + n + (type == 1 ? ".png" : ".mp4"));
        }
        // Appending lets several calls, and calls made after the server started, add to what it
        // already serves.
        Files.write(catalogue, lines, StandardOpenOption.APPEND);
    }

    /** Runs GetItems as the app does and returns its status once the main thread has its result. */
    int load(int type, String sortby, int page) throws Exception {
        return finish(new GetItems(app, type, sortby, "All", page).execute());
    }

    /** Waits for a started load and returns its status once the main thread has its result. */
    static int finish(AsyncTask<Void, Void, Integer> load) throws Exception {
        // get blocks for up to 10 s for the background result and throws TimeoutException past
        // that.
        int status = load.get(10, TimeUnit.SECONDS);
        // The task's main-thread steps are posted to the looper and run only when it is idled, so
        // the app's lists change here and not before.
        shadowOf(Looper.getMainLooper()).idle();
        return status;
    }

    static void goOffline() {
        // A null active network is what the app treats as offline, as the offline tests show.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Runs the main looper, its clock moving on, until the condition holds, failing after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Sleeping lets background loads progress, and idleFor also moves the looper's clock
            // so delayed posts such as animations run.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Gives background loads time to finish, for checks that nothing was loaded. */
    static void settle() throws InterruptedException {
        // About 0.5 s of real time and 1 s of looper time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at one point make a single tap, and idling runs the click it
        // posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapItem(RecyclerView recyclerView, int position) {
        View child = recyclerView.getLayoutManager().findViewByPosition(position);
        // The child's x and y are relative to the RecyclerView, so this taps its centre in the
        // coordinates dispatchTouchEvent expects.
        tap(recyclerView, child.getX() + child.getWidth() / 2f, child.getY() + child.getHeight() / 2f);
    }
}
