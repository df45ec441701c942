/*
 * Shows saved favorites as a two-column grid and opens FavoriteView for the tapped item. The list
 * is reloaded when the view is created, on resume, and when the fragment becomes visible to the
 * user. Each time, a getFavorites task reads every row from DatabaseHandler in the background,
 * then installs a new FavoriteGridAdapter over the result. Taps resolve against the adapter that
 * was set most recently.
 */
package com.zenvenia.hairbook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class FavoriteGridFragment extends Fragment {

    private final static String TAG = FavoriteGridFragment.class.getSimpleName();
    private FavoriteGridAdapter mGridAdapter;
    private RecyclerView mRecyclerView;
    private DatabaseHandler db;

    public FavoriteGridFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite_grid, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.fav_recycler_view);
        // Fixed size tells RecyclerView that adapter changes never alter its own dimensions, so it
        // need not re-measure itself.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);


        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        FavoriteGridItem item = mGridAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), FavoriteView.class);
                        // FavoriteView reads these three extras under the same keys and uses type
                        // to choose between an image and a video fragment.
                        intent.putExtra("type", item.getType());
                        intent.putExtra("content", item.getContent());
                        intent.putExtra("thumbnail", item.getThumbnail());
                        startActivity(intent);

                    }
                })
        );

        // The load task reads db on a background thread, so db is assigned before it starts.
        db = new DatabaseHandler(getContext());
        new getFavorites().execute();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible is false until the fragment's view exists and is attached, so this reload runs
        // only after onCreateView has set db and mRecyclerView.
        if (isVisible() && isVisibleToUser) {
            new getFavorites().execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up favorites added or removed in FavoriteView after the user
        // returns from it.
        new getFavorites().execute();
    }

    /**
     * The String parameters are not read; each run builds a fresh list from the database.
     */
    private class getFavorites extends AsyncTask<String,Void,ArrayList<FavoriteGridItem>> {

        @Override
        protected ArrayList<FavoriteGridItem> doInBackground(String... params) {

            ArrayList<FavoriteGridItem> favorites = new ArrayList<>();

            if(db.getFavorites()!=null)
            favorites = db.getFavorites();
            return favorites;
        }

        @Override
        protected void onPostExecute(ArrayList<FavoriteGridItem> result)
        {
            if (result != null) {
                // A new adapter replaces the old one rather than updating it, so the grid shows
                // the newest-first order of DatabaseHandler.getFavorites.
                mGridAdapter = new FavoriteGridAdapter(getActivity(),result);
                mRecyclerView.setAdapter(mGridAdapter);
            }
        }
    }

}
