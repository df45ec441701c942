/*
 * Immutable record of one favorite's type, thumbnail and content; FavoriteView treats type 1 as an
 * image and type 2 as a video.
 */
package com.zenvenia.hairbook;

public class FavoriteGridItem {

    private String mContent;
    private Integer mType;
    private String mThumbnail;

    public FavoriteGridItem(Integer type,String thumbnail,String content) {
        mType = type;
        mThumbnail = thumbnail;
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    public Integer getType() { return mType;}

    public String getThumbnail() { return mThumbnail;}

}
