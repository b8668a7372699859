/*
 * End-to-end tests of VideoDownloaderBrowserActivity against a local JDK HttpServer that serves
 * one fixed clip. Each download starts from the intent that BrowserTest.handOff builds, so the
 * browser's hand-off and the downloader are checked together. The first test checks the saved
 * bytes, the cell, the row text and the home list; the second checks the row and storage when a
 * path is missing or a host is unreachable. Global's static lists outlive a test, so serve()
 * clears them before each one.
 */
package com.lanrovex.avdapp;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.lanrovex.avdapp.activity.VideoDownloaderBrowserActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private final byte[] clip = new byte[300000];
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // A fixed seed gives the same bytes every run; the saved file is compared byte for byte.
        new Random(1).nextBytes(clip);
        // Port 0 lets the system pick a free port; base reads it back once the server is up.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Global.gCellList.clear();
        Global.gFileList.clear();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Hands the URL off from the browser and returns the downloader's row once its task ends. */
    private View download(String url) throws Exception {
        VideoDownloaderBrowserActivity activity = Robolectric.buildActivity(VideoDownloaderBrowserActivity.class,
                BrowserTest.handOff(url)).setup().get();
        ProgressCellInfo cell = Global.gCellList.get(0);
        // Waits at most 500 × 20 ms = 10 s for the cell to leave STATUS_RUNNING. Idling the main
        // looper lets onProgressUpdate and onPostExecute run, since they are queued there.
        for (int i = 0; i < 500 && cell.getStatus() == VideoDownloaderBrowserActivity.STATUS_RUNNING; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = (ListView) activity.findViewById(R.id.downloadList);
        // Builds the row from the cell's final state through the activity's own adapter.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void handedOffUrlIsDownloadedAndShowsOnHome() throws Exception {
        View row = download(base + "/media/clip.mp4");
        File file = new File(Environment.getExternalStorageDirectory(), "All Video Downloader/clip.mp4");
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
        ProgressCellInfo cell = Global.gCellList.get(0);
        assertEquals(100, cell.getValue());
        assertEquals(file.getAbsolutePath(), Global.gFileList.get(0).getFilePath());
        assertEquals("clip.mp4", HomeTest.text(row, R.id.fileName));
        assertEquals("Finished", HomeTest.text(row, R.id.info));

        // The home screen lists the download folder, so the new file shows as its one row.
        RecyclerView home = (RecyclerView) HomeTest.startHome().findViewById(R.id.downloadView);
        assertEquals(1, home.getAdapter().getItemCount());
    }

    @Test
    public void missingFileOrUnreachableHostShowsFailed() throws Exception {
        // The port is bound and released at once, so connecting to it is refused and the task
        // fails with an IOException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        for (String url : new String[]{base + "/media/gone.mp4", "http://127.0.0.1:" + closed.getLocalPort() + "/x.mp4"}) {
            // Cleared on each pass because download() reads the row at index 0.
            Global.gCellList.clear();
            assertEquals("Failed", HomeTest.text(download(url), R.id.info));
        }
        assertTrue(Global.gFileList.isEmpty());
        // The 404 for gone.mp4 fails before any file is created, and neither failure adds to
        // gFileList.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "All Video Downloader/gone.mp4").exists());
    }
}
