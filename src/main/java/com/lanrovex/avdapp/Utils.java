package com.lanrovex.avdapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class Utils {

    /**
     * The storage volumes mounted under /storage, as /proc/mounts lists them. Two or more means
     * a second volume beside the primary one.
     */
    public static ArrayList<File> getMounts() {
        ArrayList<File> mounts = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                File mount = new File(fields[1]);
                if (fields[1].startsWith("/storage/") && !mounts.contains(mount)) {
                    mounts.add(mount);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mounts;
    }

    /**
     * Shows the disclaimer. Accepting it stores "disclaimerFull" = false, so it is not shown again.
     */
    public static void alertboxDisclaimerFull(Activity activity, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.disclaimer_title)
                .setMessage(R.string.disclaimer)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("disclaimerFull", false).commit();
                    }
                })
                .show();
    }
}
