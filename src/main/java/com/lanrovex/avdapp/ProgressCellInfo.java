/*
 * Mutable state of one download row: the position given at construction, the AsyncTask running it,
 * an integer progress value, start time, status code, and speed, size and time kept as
 * ready-to-show strings, plus its FileInfo.
 */
package com.lanrovex.avdapp;

import android.os.AsyncTask;

public class ProgressCellInfo {
    private long mStartTime = 0;
    /**
     * Null until setThreadHandler is called; holders of this object reach the running task through
     * getThreadHandler.
     */
    private AsyncTask<Object, String, Integer> mThread = null;
    private int mValue = 0;
    /**
     * mPos is fixed by the constructor and has no setter; mStatus starts at 0.
     */
    private int mPos, mStatus;
    private String mSpeed, mSize, mTime;
    private FileInfo mFileInfo;

    public ProgressCellInfo(int pos){
        mPos = pos;
    }

    public void setThreadHandler(AsyncTask<Object, String, Integer> thread){
        mThread = thread;
    }

    public AsyncTask<Object, String, Integer> getThreadHandler(){
        return mThread;
    }

    public void setValue(int nVal){
        mValue = nVal;
    }

    public int getValue(){
        return mValue;
    }

    public void setStartTime(long t){
        mStartTime = t;
    }

    public long getStartTime(){
        return mStartTime;
    }

    public void setStatus(int status){
        mStatus = status;
    }

    public int getStatus(){
        return mStatus;
    }

    public void setSpeed(String speed){
        mSpeed = speed;
    }

    public String getSpeed(){
        return mSpeed;
    }

    public void setSize(String size){
        mSize = size;
    }

    public String getSize(){
        return mSize;
    }

    public void setTime(String time){
        mTime = time;
    }

    public String getTime(){
        return mTime;
    }

    public void setFileInfo(FileInfo fi){
        mFileInfo = fi;
    }

    public FileInfo getFileInfo(){
        return mFileInfo;
    }

}
