/*
 * Builds the settings screen from R.xml.preferences, the same file whose defaults
 * PhotoCarouselFragment applies, and makes the translators entry open a dialog that lists
 * translator names from a string array, one per line.
 */
package cz.drasatia.webkamery.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import cz.drasatia.webkamery.R;

/**
 * PreferenceFragment requires API 11, which the annotation declares.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup uses the key string resource; if the screen has no preference with that key,
        // findPreference returns null and the next line throws.
        Preference translators = getPreferenceScreen().findPreference(getActivity().getResources().getString(R.string.pref_key_translators));
        translators.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String[] translators = getResources().getStringArray(R.array.translators);
                String msg = "";
                // Each name is followed by a newline, so ["A", "B"] gives "A\nB\n", with a
                // trailing newline.
                for (int i = 0; i < translators.length; i++) {
                    msg += translators[i] + "\n";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(msg)
                        .setTitle(R.string.translators)
                        .setPositiveButton(R.string.OK, null);
                // Create the AlertDialog object and show it
                builder.create().show();
                // Returning true marks the click as handled.
                return true;
            }
        });

    }
}
