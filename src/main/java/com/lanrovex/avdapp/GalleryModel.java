package com.lanrovex.avdapp;

import android.net.Uri;

/**
 * One row of the home screen's newest-downloads list: its label, file name, uri and path.
 */
public class GalleryModel {
    private String mName;
    private String mFilename;
    private Uri mUri;
    private String mPath;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setPath(String path) {
        mPath = path;
    }
}
