/*
 * Binds a list of grid items to thumbnail cells in a RecyclerView, loading each image through
 * Picasso. The adapter keeps the list it receives and reads it directly on each bind. It can swap
 * in another list or empty the current one, and both trigger a full redraw.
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

public class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerGridAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<GridItem> mGridData;

    public RecyclerGridAdapter(Context mContext, ArrayList<GridItem> griddata) {
        this.mContext = mContext;
        mGridData = griddata;
    }

    /**
     * Replaces the reference rather than copying, so later changes to the passed list show after
     * the next notify.
     */
    public void setGridData(ArrayList<GridItem> mGridData) {
        this.mGridData = mGridData;
        this.notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, so the caller's list object is cleared too.
     */
    public void clearGridData() {
        mGridData.clear();
        this.notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Each cell uses the video_grid_item layout and must contain a grid_item_image view, or
        // the holder gets null.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.video_grid_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        GridItem image = mGridData.get(i);
        // fit() scales the thumbnail to the ImageView's size, and the placeholder shows until the
        // download completes.
        Picasso.with(mContext)
                .load(image.getThumbnail())
                .fit()
                .placeholder(R.drawable.placeholder)
                .into(viewHolder.imgThumbnail);
    }

    @Override
    public int getItemCount() {
        return mGridData.size();
    }


    /**
     * Holds the thumbnail view once per cell, so binding skips repeated lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.grid_item_image);
        }
    }
}
