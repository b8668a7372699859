package com.lanrovex.avdapp.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lanrovex.avdapp.R;

/**
 * Edits "home", "javascript" and "downloadFolder" in the default SharedPreferences.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
