/*
 * Robolectric tests of the home screen, started the way the launcher starts MainActivity.
 * startHome() and text() are shared with BrowserTest and DownloaderTest, which open the app from
 * here. The tests check the storage figures built from StatFs, the folder label, the list of the
 * five newest files in the download folder and what a tap on one opens, the disclaimer that stops
 * showing once accepted, and the settings button. start() prints the visible text tree of the home
 * screen.
 */
package com.lanrovex.avdapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrovex.avdapp.activity.MainActivity;
import com.lanrovex.avdapp.activity.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Starts the app as the launcher does and returns its home screen. */
    static View startHome() {
        // setupActivity runs create, start and resume, so the HomeFragment placed in onCreate
        // already has its view.
        FragmentActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(home instanceof HomeFragment);
        return home.getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The start: also the README's start command, which prints what the home screen shows. */
    @Test
    public void start() {
        print(startHome(), "");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped along with their whole subtree, so only what a user
        // sees is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void storageFiguresComeFromFreeSpace() {
        // Blocks per GiB, since StatFs counts in blocks.
        int gib = 1073741824 / ShadowStatFs.BLOCK_SIZE;
        // 120 GiB in total with 30 available gives 25 percent free and 75 percent used; the free
        // space is shown as "30.0 GB".
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 120 * gib, 30 * gib, 30 * gib);
        // With external storage removed, the SD card section is hidden.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        View home = startHome();
        assertEquals("25", text(home, R.id.internalSpaceCount));
        assertEquals("30.0 GB", text(home, R.id.internalSpace));
        // Read by reflection because the ring view has no getter for its percent.
        assertEquals(75, (int) ReflectionHelpers.getField(home.findViewById(R.id.progress1), "mPercent"));
        assertEquals(View.GONE, home.findViewById(R.id.sdCardLayout).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("downloadFolder", "/some/folder").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.sdCardLayout).getVisibility());
        assertTrue(text(home, R.id.externalSpace).endsWith(" GB"));
        assertEquals("/some/folder", text(home, R.id.folder));
    }

    @Test
    public void newestDownloadsListsFiveNewestOfTheFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("downloadFolder", folder.getPath()).commit();
        // While the folder does not exist, the newest-downloads section stays hidden.
        assertEquals(View.GONE, startHome().findViewById(R.id.downloadLayout).getVisibility());

        folder.mkdirs();
        for (int i = 1; i <= 6; i++) {
            File file = new File(folder, "clip" + i + ".mp4");
            file.createNewFile();
            // Modification times grow with the index, so clip6 is newest. Of the six files five
            // show, clip6 down to clip2, and clip1 drops out.
            file.setLastModified(1000000L * i);
        }
        View home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.downloadLayout).getVisibility());
        RecyclerView list = (RecyclerView) home.findViewById(R.id.downloadView);
        // Measuring and laying out makes the RecyclerView create its child rows, which getChildAt
        // needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(5, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Saved Stories: 1", text(first, R.id.name));
        assertEquals("clip6.mp4", text(first, R.id.filename));
        assertEquals("clip2.mp4", text(list.getChildAt(4), R.id.filename));

        // The tap goes through HomeAdapter's listener and starts ACTION_VIEW for the file's uri.
        first.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("Movies/clip6.mp4"));
    }

    @Test
    public void disclaimerShowsUntilAccepted() {
        startHome();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting stores "disclaimerFull" = false; idling lets the click be handled first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("disclaimerFull", true));

        // The reset clears the last dialog, so a null afterwards shows that the second start
        // showed none.
        ShadowAlertDialog.reset();
        startHome();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsButtonOpensPreferences() {
        startHome().findViewById(R.id.fab_settings).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        // Each key must exist in the preferences screen that the settings button opens.
        for (String key : new String[]{"home", "javascript", "downloadFolder"}) {
            assertEquals(key, settings.findPreference(key).getKey());
        }
    }
}
