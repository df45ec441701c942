/*
 * Shows one image at full size with two floating buttons, one that toggles it as a favorite and
 * one that shares it. The "content" argument is both the image URL and the favorites key in
 * DatabaseHandler. The like button is tinted pink while a row with that content exists and white
 * after removal. Sharing needs external-storage write permission. Without it, the fragment asks
 * for permission and retries in onRequestPermissionsResult. With it, the fragment writes the
 * displayed bitmap as a PNG to Downloads and offers it through a share chooser.
 */
package com.zenvenia.hairbook;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFragment extends Fragment
{
    private final String TAG = "ImageFRAGMENT";
    private String mUrl;
    private String mThumbnail;
    private FloatingActionButton mFab;
    DatabaseHandler db;
    private int mType;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_image, container, false);
        // The host must set arguments before the view is created, as FavoriteView does, using the
        // keys content, thumbnail and type.
        Bundle args = getArguments();
        mUrl = args.getString("content");
        mThumbnail = args.getString("thumbnail");
        mType = args.getInt("type");
        ImageView mImageView = (ImageView) rootView.findViewById(R.id.imw);
        db = new DatabaseHandler(getContext());
        mFab = (FloatingActionButton) rootView.findViewById(R.id.likefab);
        final FloatingActionButton mShareFab = (FloatingActionButton) rootView.findViewById(R.id.sharefab);



        // Only the pink state is set here; a non-favorite keeps the layout's default tint.
        if(db.getFavoriteInfo(mUrl)==true)
        {
            mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.pink_400)));
        }

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checking the database on each tap, instead of a cached flag, stops a second row
                // being inserted for the same URL. Type and thumbnail are stored with it so
                // FavoriteGridFragment can rebuild the item later.
                if(db.getFavoriteInfo(mUrl)==false) {
                    db.insertFavorite(mType,mThumbnail, mUrl);
                    mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.pink_400)));
                }
                else
                {
                    db.removeFavorite(mUrl);
                    mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
                }
            }
        });

        mShareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onShareItem();

            }
        });

        // fit waits for the ImageView's size and scales to it, and centerInside keeps the whole
        // image visible; getLocalBitmapUri later reads whatever drawable ends up here.
        Picasso.with(getContext()).load(mUrl)
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder)
                .into(mImageView);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible() && isVisibleToUser) {

            // This refresh can only turn the button pink; it never resets it to white.
            if(db.getFavoriteInfo(mUrl)==true)
            {
                mFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.pink_400)));

            }
        }
    }

    public void onShareItem() {
        int hasPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ImageView ivImage = (ImageView) rootView
                .findViewById(R.id.imw);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {

            // Requesting through the fragment sends the answer to this fragment's
            // onRequestPermissionsResult, which matches the same request code.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    8);
        } else {
            // Before the final image is set, the ImageView holds the placeholder. If that drawable
            // is not bitmap-backed, the URI is null and the error toast shows instead.
            Uri bmpUri = getLocalBitmapUri(ivImage);


            // Only create intent if we have a bitmap to share
            if (bmpUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            } else {
                Toast.makeText(getContext(), "Error sharing image!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        Uri bmpUri = null;
        // Only a BitmapDrawable can be written out here; any other drawable type returns null at
        // once.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "hairbook_" + System.currentTimeMillis() + ".png");
            // The result of mkdirs is not checked; if the folder still cannot be written, opening
            // the stream throws an IOException, which is caught below.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // bmpUri is assigned only after the stream closes, so any IOException leaves it null
            // and onShareItem reports the failure with a toast.
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the request code used by onShareItem is handled; any other code is ignored.
            case 8: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Once permission is granted, the whole share is retried and now passes the
                    // permission check.
                    onShareItem();

                } else {

                    Toast.makeText(getContext(), "Error sharing image!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

}
