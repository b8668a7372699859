package com.lanrovex.avdapp;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the primary external storage and a second, removable volume.
 */
public class ExternalStorage {

    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps "sdCard" to the primary external storage and "externalSdCard" to the first other
     * mounted volume, when there is one.
     */
    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<>();
        File primary = Environment.getExternalStorageDirectory();
        map.put(SD_CARD, primary);
        for (File mount : Utils.getMounts()) {
            // "/storage/emulated" holds "/storage/emulated/0", the primary storage itself.
            if (!primary.getAbsolutePath().startsWith(mount.getAbsolutePath())) {
                map.put(EXTERNAL_SD_CARD, mount);
                break;
            }
        }
        return map;
    }
}
