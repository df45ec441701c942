/*
 * Mutable pair of thumbnail and content strings filled through setters; HairbookApp keeps separate
 * lists of these for videos and images.
 */
package com.zenvenia.hairbook;

public class GridItem {

    private String mThumbnail;
    private String mContent;

    public String getContent() {
        return mContent;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail;
    }
}
