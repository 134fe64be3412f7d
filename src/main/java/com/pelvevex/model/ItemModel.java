/*
 * Mutable record of public fields with no behaviour; the browser screen fills mDir, mName,
 * mDisplayName, mTime and mDate to describe a history entry, and only mColor has a default.
 */
package com.pelvevex.model;

public class ItemModel {
    public String mName;
    public String mDir;
    public String mSize;
    public String mDisplayName;
    public String mModified;
    public String mTime;
    public String mAlbum;
    public String mArtist;
    public int mImageId;
    public String mImageString;
    public boolean mIsDirectory;
    public String mType;
    public int mMusicType;
    public String[] mPath;
    public boolean mIsCheck;
    public String mDate;
    public String mColor = "#F44336";
    public String mGenres;
}
