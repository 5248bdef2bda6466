/*
 * Shows SettingsFragment as the whole content of the screen.
 */
package cz.drasatia.webkamery.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.drasatia.webkamery.fragment.SettingsFragment;

/**
 * Shows the preferences screen.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the platform fragment manager, not the support one, so SettingsFragment is placed
        // through that manager into the root content view.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
