/*
 * Sets the activity_main layout and, on a fresh start, places a HomeFragment tagged "HOME" in the
 * container.
 */
package com.lanrovex.avdapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanrovex.avdapp.HomeFragment;
import com.lanrovex.avdapp.R;

/**
 * The launcher: holds the screens' container and shows the home screen first.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a second home screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new HomeFragment(), "HOME")
                    .commit();
        }
    }
}
