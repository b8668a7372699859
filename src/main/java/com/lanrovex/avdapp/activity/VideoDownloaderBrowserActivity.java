/*
 * Downloads the URL from the starting intent and shows every download of the process as a list
 * row. onCreate builds a static adapter over Global.gCellList, and download() appends a new cell
 * and starts a DownloadTask for it. The task copies the response into the file on a pool thread
 * and publishes percent, size, speed and time as strings. The main thread writes those strings
 * into the cell and refreshes the list. At the end the task stores its status in the cell and, on
 * success, adds the FileInfo to Global.gFileList.
 */
package com.lanrovex.avdapp.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrovex.avdapp.FileInfo;
import com.lanrovex.avdapp.Global;
import com.lanrovex.avdapp.ProgressCellInfo;
import com.lanrovex.avdapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Downloads the URL that BrowserFragment hands over (ACTION_VIEW, data = the URL) into the download
 * folder, and lists every download of the process, Global.gCellList, one row each.
 */
public class VideoDownloaderBrowserActivity extends Activity {

    /**
     * These codes serve both as the task's result and as the cell's status; getView picks the row
     * text from them.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_FAILED = 2;

    /**
     * The list on screen. Every task refreshes it, also those that an earlier instance started.
     */
    private static ArrayAdapter<ProgressCellInfo> sAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader);
        // Built over Global.gCellList, so rows that download() appends show after refresh(), also
        // those whose tasks an earlier instance started.
        sAdapter = new ArrayAdapter<ProgressCellInfo>(this, R.layout.item_download, R.id.fileName, Global.gCellList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates item_download and fills fileName from the cell's
                // toString; the next line overwrites that text with the file name.
                View view = super.getView(position, convertView, parent);
                ProgressCellInfo cell = getItem(position);
                ((TextView) view.findViewById(R.id.fileName)).setText(cell.getFileInfo().getFileName());
                ((ProgressBar) view.findViewById(R.id.progress)).setProgress(cell.getValue());
                TextView info = (TextView) view.findViewById(R.id.info);
                if (cell.getStatus() == STATUS_FINISHED) {
                    info.setText(R.string.finished);
                } else if (cell.getStatus() == STATUS_FAILED) {
                    info.setText(R.string.failed);
                } else {
                    // A null size means no progress report has arrived yet, so the line stays
                    // blank. After a report it reads size, speed and time, separated by three
                    // spaces.
                    info.setText(cell.getSize() == null ? "" : cell.getSize() + "   " + cell.getSpeed() + "   " + cell.getTime());
                }
                return view;
            }
        };
        ((ListView) findViewById(R.id.downloadList)).setAdapter(sAdapter);
        Uri uri = getIntent().getData();
        // savedInstanceState is null only on a first start, so recreating the screen does not
        // download the same URL a second time.
        if (savedInstanceState == null && uri != null) {
            download(uri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another instance may already have installed its own adapter; this check clears only the
        // one this instance owns.
        if (sAdapter != null && sAdapter.getContext() == this) {
            sAdapter = null;
        }
    }

    /**
     * Runs on the main thread, from download(), onProgressUpdate and onPostExecute. With no screen
     * it does nothing, but the cell has still been updated, so a later onCreate shows the current
     * state.
     */
    private static void refresh() {
        if (sAdapter != null) {
            sAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a row for the URL's file to Global.gCellList and starts its task.
     */
    private void download(Uri uri) {
        // Without a "downloadFolder" setting, files go to "All Video Downloader" under the primary
        // external storage, the path that DownloaderTest reads back.
        String folder = PreferenceManager.getDefaultSharedPreferences(this).getString("downloadFolder",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/All Video Downloader");
        FileInfo fileInfo = new FileInfo();
        fileInfo.setmFileId(UUID.randomUUID().toString());
        // The file name is the URL's last path segment, e.g. ".../media/clip.mp4" gives
        // "clip.mp4". Two URLs that end in the same name map to the same path.
        fileInfo.setmFileName(uri.getLastPathSegment());
        fileInfo.setmFilePath(new File(folder, fileInfo.getFileName()).getAbsolutePath());
        // The list size before the add is the index this row takes.
        ProgressCellInfo cell = new ProgressCellInfo(Global.gCellList.size());
        cell.setFileInfo(fileInfo);
        Global.gCellList.add(cell);
        DownloadTask task = new DownloadTask(cell);
        cell.setThreadHandler(task);
        // The pool executor lets several downloads run at once instead of queueing behind each
        // other on AsyncTask's serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri.toString());
        refresh();
    }

    /**
     * Saves the URL given to execute into the cell's file. Reports percent, size, speed and time;
     * its result is the cell's status.
     */
    private class DownloadTask extends AsyncTask<Object, String, Integer> {
        private final ProgressCellInfo mCell;

        DownloadTask(ProgressCellInfo cell) {
            mCell = cell;
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before doInBackground starts, so every elapsed time is
            // measured from here.
            mCell.setStartTime(System.currentTimeMillis());
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL((String) params[0]).openConnection();
                // A non-200 answer returns before any file is created, which is why the
                // missing-file test finds no file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return STATUS_FAILED;
                }
                // getContentLength gives -1 when the length is unknown. In that case the percent
                // stays 0 and done never equals total.
                long total = connection.getContentLength();
                File file = new File(mCell.getFileInfo().getFilePath());
                // Creates the download folder on its first use.
                file.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long done = 0, reported = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long elapsed = System.currentTimeMillis() - mCell.getStartTime();
                    // At most two reports a second, so that a large file does not flood the screen.
                    if (elapsed - reported >= 500 || done == total) {
                        // For example, with total 300000 the final chunk makes done equal total,
                        // which forces a last report at 100 percent even inside the 500 ms window.
                        reported = elapsed;
                        // Percent is done*100/total, e.g. 150000*100/300000 = 50. Speed is bytes
                        // per second, done*1000/elapsed, where max(1, …) avoids dividing by zero
                        // within the first millisecond. Time is whole seconds formatted as MM:SS.
                        publishProgress(String.valueOf(total > 0 ? done * 100 / total : 0),
                                Formatter.formatFileSize(VideoDownloaderBrowserActivity.this, done),
                                Formatter.formatFileSize(VideoDownloaderBrowserActivity.this, done * 1000 / Math.max(1, elapsed)) + "/s",
                                DateUtils.formatElapsedTime(elapsed / 1000));
                    }
                }
                out.close();
                in.close();
                return STATUS_FINISHED;
            } catch (IOException e) {
                e.printStackTrace();
                return STATUS_FAILED;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the main thread, so the cell changes here never race with getView.
            mCell.setValue(Integer.parseInt(values[0]));
            mCell.setSize(values[1]);
            mCell.setSpeed(values[2]);
            mCell.setTime(values[3]);
            refresh();
        }

        @Override
        protected void onPostExecute(Integer status) {
            // On success the bar is forced to 100, since the last report may have shown less when
            // the length was unknown.
            mCell.setStatus(status);
            if (status == STATUS_FINISHED) {
                mCell.setValue(100);
                Global.gFileList.add(mCell.getFileInfo());
            }
            refresh();
        }
    }
}
