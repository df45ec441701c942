/*
 * Builds a query from the item type, sort, category and page, fetches it on a background thread
 * and parses the reply as a JSON array of objects, each with thumbnail and content strings, into a
 * private list. Only after the whole page has parsed does publishProgress hand that list to
 * onProgressUpdate on the main thread, which copies it into the application's image or video list.
 * Any failure returns before that handoff.
 */
package com.zenvenia.hairbook;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Loads one page of items of a type (1 images, 2 videos) from the content server into the
 * application's list of that type. Page 0 replaces the list; later pages are appended. The result
 * is 1 on success and 0 on any failure, which leaves the list as it was.
 */
public class GetItems extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private int mItemType;
    private String mSortby;
    private String mCategory;
    private int mPage;
    /**
     * Filled only on the background thread and read only after publishProgress, so a page that
     * fails partway through is dropped whole.
     */
    private ArrayList<GridItem> mItems = new ArrayList<>();

    public GetItems(Context context, int itemType, String sortby, String category, int page) {
        mContext = context;
        mItemType = itemType;
        mSortby = sortby;
        mCategory = category;
        mPage = page;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // Sort and category are free strings and so are URL-encoded; type and page are ints
            // and go in as they are.
            URL url = new URL(mContext.getString(R.string.server_url) + "?type=" + mItemType
                    + "&sortby=" + URLEncoder.encode(mSortby, "UTF-8")
                    + "&category=" + URLEncoder.encode(mCategory, "UTF-8") + "&page=" + mPage);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Any status but 200, such as a 404 or 500, returns 0 without reading a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return 0;
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops the line breaks, which JSON does not need between tokens.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            connection.disconnect();
            JSONArray array = new JSONArray(body.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                GridItem item = new GridItem();
                // getString throws JSONException when a key is missing, which ends the whole load
                // with 0.
                item.setThumbnail(object.getString("thumbnail"));
                item.setContent(object.getString("content"));
                mItems.add(item);
            }
        } catch (IOException | JSONException e) {
            return 0;
        }
        publishProgress();
        return 1;
    }

    /**
     * Runs on the main thread just before onPostExecute, so the list that the adapters hold only
     * changes where they read it.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        HairbookApp application = (HairbookApp) mContext.getApplicationContext();
        // Clearing first makes a reload of page 0, for instance after a sort change, replace the
        // grid instead of adding to it.
        if (mPage == 0) {
            (mItemType == 1 ? application.getmImageList() : application.getmVideoList()).clear();
        }
        for (GridItem item : mItems) {
            // Any type other than 1 goes to the video list.
            if (mItemType == 1) {
                application.addtoImageList(item);
            } else {
                application.addtoVideoList(item);
            }
        }
    }
}
