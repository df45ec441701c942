/*
 * Shows a grid of images or videos, chosen by the item type in the arguments, fetched a page at a
 * time by the getItems and getMoreItems tasks, with category and sort filters picked from dialogs.
 * onCreateView wires the grid, filter dialogs, pull-to-refresh and scroll paging, then starts a
 * page 0 fetch; getItems reloads from page 0 and getMoreItems requests the next page. After a
 * successful fetch, setGridData rebinds the adapter to the list held by the application object.
 * The loadingMore flag, set in each task's onPreExecute and cleared in its onPostExecute, gates
 * scroll paging and the reload on becoming visible. previousPage counts pages loaded after page 0
 * and is passed, with the tapped position and filter labels, to the image or video pager activity.
 */
package com.zenvenia.hairbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class RecyclerGridFragment extends Fragment {

    private GridLayoutManager mLayoutManager;
    private static final String ITEMTYPE = "itemtype";
    private static final String TAG = RecyclerGridFragment.class.getSimpleName();
    /**
     * previousPage is reset to 0 by a successful getItems, incremented by each successful
     * getMoreItems, and read back from the application object in onResume.
     */
    private int itemType, previousPage;
    private TextView mTextViewSelectedSort;
    private TextView mTextViewSelectedCategory;
    private RecyclerGridAdapter mGridAdapter;
    private Snackbar mSnackbar;
    private SwipeRefreshLayout mSrl;
    private HairbookApp application;
    private RecyclerView mRecyclerView;
    private View view;
    private getItems getItems;
    /**
     * Grid metrics refreshed on each scroll-state change and used only by the near-end test.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Paging starts once the last visible item is within this many items of the end of the list.
     */
    private int visibleThreshold = 5;
    /**
     * Starts true so scroll paging and the visibility reload stay off until the first fetch
     * finishes, whether it succeeds or fails.
     */
    private boolean loadingMore = true;
    private getMoreItems getMoreItems;

    public RecyclerGridFragment() {
        // Required empty public constructor
    }

    /**
     * Only item types 1 (images) and 2 (videos) are acted on elsewhere in this class.
     */
    public static RecyclerGridFragment newInstance(int itemType) {
        RecyclerGridFragment fragment = new RecyclerGridFragment();
        Bundle args = new Bundle();
        args.putInt(ITEMTYPE, itemType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            itemType = getArguments().getInt(ITEMTYPE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recycler_grid, container, false);
        application = (HairbookApp) getActivity().getApplication();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        LinearLayout SelectCategory = (LinearLayout) view.findViewById(R.id.select_category);
        SelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("category").show();
            }
        });

        LinearLayout SelectSort = (LinearLayout) view.findViewById(R.id.select_sort);
        SelectSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("sortby").show();
            }
        });
        mTextViewSelectedCategory = (TextView) view.findViewById(R.id.selected_category);
        mTextViewSelectedSort = (TextView) view.findViewById(R.id.selected_sort);
        int spanCount;
        // Screens at least 600dp wide on their smallest side get 3 columns; smaller screens get 2.
        if (getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            spanCount = 3;
        } else {
            spanCount = 2;
        }
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts on the image list; onResume calls setGridData, which swaps in the
        // video list when itemType is 2.
        mGridAdapter = new RecyclerGridAdapter(getActivity(), application.getmImageList());
        mRecyclerView.setAdapter(mGridAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Opening a pager needs a network; offline taps only show a toast.
                if (isOnline()) {
                    if (itemType == 1) {
                        Intent intent = new Intent(getActivity(), ImagePager.class);
                        // The pager gets the tapped position, the loaded page count and the
                        // current filter labels, so it can show the same list.
                        intent.putExtra("selected", position);
                        intent.putExtra("prevpage", previousPage);
                        intent.putExtra("sortby", mTextViewSelectedSort.getText());
                        intent.putExtra("category", mTextViewSelectedCategory.getText());
                        startActivity(intent);
                    }
                    if (itemType == 2) {
                        Intent intent = new Intent(getActivity(), VideoPager.class);
                        intent.putExtra("selected", position);
                        intent.putExtra("prevpage", previousPage);
                        intent.putExtra("sortby", mTextViewSelectedSort.getText());
                        intent.putExtra("category", mTextViewSelectedCategory.getText());
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getContext(), "Please connect to network!", Toast.LENGTH_LONG).show();
                }
            }
        }));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // A page is requested only when no fetch is running, the sort is not "Random", a
                // full page boundary has been reached and the user is near the end.
                if (!loadingMore) {
                    if (!mTextViewSelectedSort.getText().toString().equals("Random")) {
                        // Pages are treated as 100 items, so itemCount / 100 is the next page
                        // number. With 200 items and previousPage 1, 2 differs from 1 and page 2
                        // is fetched. If a page comes back short, e.g. 250 items with previousPage
                        // 2, 250 / 100 is 2, which matches, so paging stops.
                        if (mGridAdapter.getItemCount() / 100 != previousPage) {
                            // Near-end test: with 100 items, 10 visible and the first visible at
                            // 85, 90 <= 90, so the next page loads.
                            if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                                getMoreItems = new getMoreItems(getContext(), itemType, mTextViewSelectedSort.getText().toString(), mTextViewSelectedCategory.getText().toString(), mGridAdapter.getItemCount() / 100);
                                getMoreItems.execute();
                            }
                        }

                    }
                }
            }
        });

        mSrl = (SwipeRefreshLayout) view.findViewById(R.id.ImageGridFragmentSwipe);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the grid and refetches page 0 with the current filters.
                mGridAdapter.clearGridData();
                getItems = new getItems(getContext(), itemType, mTextViewSelectedSort.getText().toString(), mTextViewSelectedCategory.getText().toString(), 0);
                getItems.execute();
            }
        });
        mSrl.setColorSchemeResources(R.color.primary,
                R.color.primary_dark,
                R.color.accent);

        // The first fetch always uses page 0 and the filter labels as they appear in the layout.
        getItems = new getItems(getContext(), itemType, mTextViewSelectedSort.getText().toString(), mTextViewSelectedCategory.getText().toString(), 0);
        getItems.execute();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the views and adapter exist, and isVisible() keeps those
        // calls from running then.
        if (isVisible()) {
            if (!isVisibleToUser) {
                if (mSnackbar != null) {
                    mSnackbar.dismiss();
                }
            }
            if (isVisibleToUser) {
                // On becoming visible, an empty grid is refetched, but only if no fetch is in
                // progress.
                if (mGridAdapter.getItemCount() == 0 && !loadingMore) {
                    getItems = new getItems(getContext(), itemType, mTextViewSelectedSort.getText().toString(), mTextViewSelectedCategory.getText().toString(), 0);
                    getItems.execute();
                }
            }
        }
    }

    /**
     * Builds the page 0 failure snackbar; its retry empties the grid and refetches from page 0.
     */
    private Snackbar getItemsSnack() {
        mSnackbar = Snackbar
                .make(view, "Please connect to network!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Try again!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetGridData();
                    }
                });
        return mSnackbar;
    }

    /**
     * Builds the paging failure snackbar; its retry requests page itemCount / 100 again without
     * clearing the grid.
     */
    private Snackbar getMoreItemsSnack() {
        mSnackbar = Snackbar
                .make(view, "Please connect to network!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Try again!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSnackbar.dismiss();
                        getMoreItems = new getMoreItems(getContext(), itemType, mTextViewSelectedSort.getText().toString(), mTextViewSelectedCategory.getText().toString(), mGridAdapter.getItemCount() / 100);
                        getMoreItems.execute();
                    }
                });
        return mSnackbar;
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

    /**
     * Rebinds the adapter each time the fragment resumes and takes previousPage from the
     * application object for the current item type.
     */
    @Override
    public void onResume() {
        super.onResume();
        setGridData();
        if (itemType == 1) {
            previousPage = application.getPreviousImagePage();
        } else if (itemType == 2) {
            previousPage = application.getPreviousVideoPage();
        }
    }

    /**
     * Builds a picker for "category" or "sortby"; any other value gives a dialog with neither
     * title nor items.
     */
    private AlertDialog showDialog(String filter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (filter.equals("category")) {
            builder.setTitle("Select Category");
            builder.setItems(R.array.categories, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The 'item' argument contains the index position
                    // of the selected item
                    mTextViewSelectedCategory.setText(getResources().getStringArray(R.array.categories)[item]);
                    // Any new filter discards the current grid and refetches from page 0.
                    resetGridData();
                }
            });
        }
        if (filter.equals("sortby")) {
            builder.setTitle("Sort by");
            builder.setItems(R.array.sortby, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The tapped index reads from the same array the dialog lists.
                    mTextViewSelectedSort.setText(getResources().getStringArray(R.array.sortby)[item]);
                    resetGridData();
                }
            });
        }

        return builder.create();
    }

    /**
     * Only item types 1 and 2 rebind the adapter; any other type leaves its data unchanged.
     */
    public void setGridData() {
        if (itemType == 1) {
            mGridAdapter.setGridData(application.getmImageList());
        }
        if (itemType == 2) {
            mGridAdapter.setGridData(application.getmVideoList());
        }
    }

    public void resetGridData() {
        mGridAdapter.clearGridData();
        getItems = new getItems(getContext(), itemType, mTextViewSelectedSort.getText().toString(), mTextViewSelectedCategory.getText().toString(), 0);
        getItems.execute();
    }

    /**
     * Loads page 0 and replaces the grid contents on success.
     */
    private class getItems extends GetItems {
        public getItems(Context context, int itemType, String sortby, String category, int page) {
            super(context, itemType, sortby, category, page);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The refresh spinner stays on until onPostExecute turns it off.
            mSrl.setRefreshing(true);
            loadingMore = true;
            Log.d(TAG, "Loading Images...");
        }

        @Override
        protected void onPostExecute(Integer status) {
            // A status of 1 is handled as success; any other value is handled as failure.
            if (status == 1) {
                setGridData();
                // Only page 0 is loaded now, so the page boundary test starts over.
                previousPage = 0;
                Log.d(TAG, "Prevpage: " + previousPage);
                mSrl.setRefreshing(false);
                Log.d(TAG, "Images Loaded...");
            } else {
                mSrl.setRefreshing(false);
                // The failure snackbar appears only if this fragment is the page the user sees and
                // is still added, as a snackbar needs the grid's view in place.
                if (getUserVisibleHint() && isAdded()) {
                    getItemsSnack().show();
                }
                Log.d(TAG, "Image load failed...");
            }
            // Cleared on both outcomes so scrolling or visibility can start another fetch.
            loadingMore = false;
        }
    }

    /**
     * Fetches one further page and, on success, rebinds the grid and notifies the open pager.
     */
    public class getMoreItems extends GetItems {
        public getMoreItems(Context context, int itemType, String sortby, String category, int page) {
            super(context, itemType, sortby, category, page);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSrl.setRefreshing(true);
            loadingMore = true;
            Log.d(TAG, "Loading more images...");
        }

        @Override
        protected void onPostExecute(Integer status) {
            if (status == 1) {
                setGridData();
                // Keeps previousPage equal to itemCount / 100 after a full page, which stops the
                // scroll listener from requesting the same page twice.
                previousPage += 1;
                Log.d(TAG, "Prevpage: " + previousPage);
                Log.d(TAG, "More Images Loaded...");
                mSrl.setRefreshing(false);
                if (itemType == 1) {
                    // Broadcasts an action string through the application context, so receivers
                    // registered for the image or video pager action learn that more items are
                    // loaded.
                    Intent i = new Intent("REFRESH_IMAGE_PAGER");
                    application.sendBroadcast(i);
                } else if (itemType == 2) {
                    Intent i = new Intent("REFRESH_VIDEO_PAGER");
                    application.sendBroadcast(i);
                }
            } else {
                mSrl.setRefreshing(false);
                // While this fragment is added, the first failure always shows a snackbar. Later
                // ones show one only when visible and none is already shown, so they do not stack.
                if (mSnackbar == null && isAdded()) {
                    getMoreItemsSnack().show();
                } else if (getUserVisibleHint() && isAdded()) {
                    // mSnackbar is non-null here, because the null case with the fragment added
                    // took the first branch.
                    if (!mSnackbar.isShown()) {
                        getMoreItemsSnack().show();
                    }
                }
                Log.d(TAG, "More image load failed...");
            }
            loadingMore = false;
        }
    }
}
