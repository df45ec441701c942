/*
 * Binds a list of FavoriteGridItem objects to a RecyclerView grid, showing only each item's
 * thumbnail, which Picasso loads. The adapter holds the list it is given, not a copy. setGridData
 * swaps that reference, and clearGridData empties the caller's own list; both then trigger a full
 * refresh. getItem lets click handlers map a position back to its item.
 */
package com.zenvenia.hairbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavoriteGridAdapter extends RecyclerView.Adapter<FavoriteGridAdapter.ViewHolder> {

    private ArrayList<FavoriteGridItem> mGridData;
    private Context mContext;

    public FavoriteGridAdapter(Context context, ArrayList<FavoriteGridItem> griddata) {
        mContext = context;
        mGridData = griddata;
    }

    /**
     * Updates grid data and refresh grid items.
     * @param gridData the new grid items
     */
    public void setGridData(ArrayList<FavoriteGridItem> gridData) {
        mGridData = gridData;
        notifyDataSetChanged();
    }

    public void clearGridData() {
        mGridData.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself; the layout must contain
        // the grid_item_image ImageView that ViewHolder looks up.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.video_grid_item, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        FavoriteGridItem image = mGridData.get(i);
        // The placeholder shows while the thumbnail loads, and a recycled holder's old image is
        // replaced by the new request.
        Picasso.with(mContext).load(image.getThumbnail())
                .placeholder(R.drawable.ic_photo_white_24dp)
                .into(viewHolder.imgThumbnail);

    }

    @Override
    public int getItemCount() {
        return mGridData.size();
    }

    public FavoriteGridItem getItem(int position) {
        return mGridData.get(position);
    }

    /**
     * Looks up the thumbnail view once per holder, so binding does not search the view tree each
     * time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumbnail;
        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.grid_item_image);
        }
    }

}
