/*
 * Process-wide lists of download progress rows and file records, reachable statically from any
 * class.
 */
package com.lanrovex.avdapp;

import java.util.ArrayList;

public class Global {
    public static ArrayList<ProgressCellInfo> gCellList = new ArrayList<>();
    public static ArrayList<FileInfo> gFileList = new ArrayList<>();
}
