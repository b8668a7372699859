/*
 * Plain holder for a file's name, path and id strings, each null until its setter runs. The
 * setters carry an m prefix that the matching getters do not.
 */
package com.lanrovex.avdapp;

public class FileInfo {
    private String mFileName = null;
    private String mFilePath = null;
    private String mFileId = null;

    public String getFileId() {
        return mFileId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setmFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }
}
