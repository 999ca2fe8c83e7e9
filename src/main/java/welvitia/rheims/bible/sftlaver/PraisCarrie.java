/*
 * Hosts SettingsFragment directly in the window's content view, with no layout of its own.
 */
package welvitia.rheims.bible.sftlaver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import welvitia.rheims.bible.SettingsFragment;

/**
 * The settings screen: shows SettingsFragment.
 */
public class PraisCarrie extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding one only on
        // a fresh start avoids two stacked copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
