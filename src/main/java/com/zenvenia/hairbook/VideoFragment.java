/*
 * Plays one video page inside the hosting activity's video pager, streaming the URL from the
 * arguments in a looping VideoView and toggling its favorite state in a DatabaseHandler through a
 * floating button. Playback starts only on the page the user sees: from onCreateView or onResume
 * when the visible hint is set, and from setUserVisibleHint when it becomes true. It stops in
 * onPause and whenever the page loses visibility. play() sets the URI and the prepared, completion
 * and error listeners; an error shows a message and a snackbar that either advances the pager or
 * retries playback, depending on connectivity.
 */
package com.zenvenia.hairbook;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoFragment extends Fragment {

    public VideoView mVideoView;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private FloatingActionButton mFab;
    private Uri mUri;
    private String mUrl;
    private String mThumbnail;
    private int mType;
    private View rootView;
    private DatabaseHandler db;
    private final String TAG = "VIDEOFRAGMENT";
    /**
     * The activity's pager, found by id, which the error snackbar uses to move to the next page.
     */
    private ViewPager vp;
    private Snackbar mSnackbar;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the page the user sees resumes playback; other pages stay stopped.
        if (getUserVisibleHint()) {
            mVideoView.setVisibility(View.VISIBLE);
            play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The arguments must hold "content" (the stream URL), "thumbnail" and "type"; the URL
        // doubles as the favorites key.
        mUrl = args.getString("content");
        mThumbnail = args.getString("thumbnail");
        mType = args.getInt("type");
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.vidprogressBar);
        mFab = (FloatingActionButton) rootView.findViewById(R.id.likefab);
        vp = (ViewPager)getActivity().findViewById(R.id.videopager);
        mTextView = (TextView) rootView.findViewById(R.id.sad);
        mTextView.setVisibility(View.GONE);
        db = new DatabaseHandler(getContext());

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a URL not yet stored is inserted and the button is tinted pink; a stored
                // one is removed and the button is tinted white.
                if (!db.getFavoriteInfo(mUrl)) {
                    db.insertFavorite(mType, mThumbnail, mUrl);
                    mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.pink_400)));
                } else {
                    db.removeFavorite(mUrl);
                    mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
                }
            }
        });

        // mSnackbar is a field that outlives a recreated view, so any old snackbar is dismissed
        // when the view is rebuilt.
        if (mSnackbar!=null) {
            mSnackbar.dismiss();
        }

        mVideoView = (VideoView) rootView.findViewById(R.id.kp);
        // Each touch event toggles pause and start; returning false leaves the event unconsumed.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                return false;
            }
        });
        // Pages created off screen skip play() until setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            play();
        }
        return rootView;
    }

    public void stop() {
        // stopPlayback ends the current stream, so the next play() sets the URI again and prepares
        // it from the start.
        mVideoView.stopPlayback();
        mVideoView.pause();
    }

    public void play() {
        // The progress bar stays shown until onPrepared or onError hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        mUri = Uri.parse(mUrl);
        mVideoView.setVideoURI(mUri);
        mTextView.setVisibility(View.GONE);
        // onPrepared shows the favorite button, tinted pink when the URL is already a favorite,
        // and starts playback.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgressBar.setVisibility(View.GONE);
                mFab.setVisibility(View.VISIBLE);
                if (db.getFavoriteInfo(mUrl)) {
                    mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.pink_400)));
                }
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the video loop.
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mProgressBar.setVisibility(View.GONE);
                // The failed video view is hidden and the "sad" text is shown; the favorite button
                // stays usable.
                mVideoView.setVisibility(View.GONE);
                mFab.setVisibility(View.VISIBLE);
                if (db.getFavoriteInfo(mUrl)) {
                    mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.pink_400)));
                }
                mTextView.setVisibility(View.VISIBLE);
                // With a network, the failure is reported as a deleted video and the action moves
                // to the next page; without one, the action retries.
                if (isOnline() && rootView!=null) {
                    mSnackbar = Snackbar
                            .make(rootView, "Video deleted by owner!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Go to next video!", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Advances the pager by one page.
                                    vp.setCurrentItem(vp.getCurrentItem() + 1);
                                }
                            });
                } else if (rootView!=null) {
                    mSnackbar = Snackbar
                            .make(rootView, "Please connect to network!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Try again!", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry resets the player and shows the view that the error
                                    // hid before calling play() again.
                                    stop();
                                    mVideoView.setVisibility(View.VISIBLE);
                                    play();
                                }
                            });
                }
                mSnackbar.show();
                // Returning true means VideoView shows no error dialog of its own and does not
                // call the completion listener, so the loop does not restart.
                return true; // We have handled the error
            }
        });
    }

    /**
     * Returns false when there is no active network, and true when it is connected or still
     * connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the views exist, and isVisible() keeps the view calls from
        // running then.
        if (isVisible()) {
            if (!isVisibleToUser) {
                if (mSnackbar!=null) {
                    mSnackbar.dismiss();
                }
                // A page that leaves view stops playing and hides its video, button and message,
                // so it shows only the progress bar until the next play().
                stop();
                mVideoView.setVisibility(View.GONE);
                mFab.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
            }
            if (isVisibleToUser) {
                // Coming into view restores the video view, which an earlier error or hide may
                // have left gone, and restarts the stream.
                mVideoView.setVisibility(View.VISIBLE);
                play();
            }
        }
    }
}
