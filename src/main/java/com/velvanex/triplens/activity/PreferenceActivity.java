package com.velvanex.triplens.activity;

import android.os.Bundle;
import android.preference.ListPreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.velvanex.triplens.R;

/**
 * The settings: tracking mode and GPS interval, units, how times and distances show, which
 * confirmations are asked, and feedback, help and the EULA.
 */
public class PreferenceActivity extends SherlockPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The listeners act on a change only, so the summaries and the GPS interval's state are
        // set here from the stored values.
        ListPreference trackingMode = showEntry(R.string.tracking_mode);
        trackingMode.setOnPreferenceChangeListener(new TrackingModeListener(this));
        showEntry(R.string.gps_request_interval).setEnabled(
                getString(R.string.tracking_mode_network_and_gps).equals(trackingMode.getValue()));
        showEntry(R.string.gps_request_interval).setOnPreferenceChangeListener(new SummaryUpdateListener(this));
        showEntry(R.string.measurement_units).setOnPreferenceChangeListener(new SummaryUpdateListener(this));

        findPreference("feedback").setOnPreferenceClickListener(new FeedbackClickListener(this));
        findPreference("help").setOnPreferenceClickListener(new HelpClickListener(this));
    }

    /** The list preference under the given key, its summary showing its chosen entry. */
    private ListPreference showEntry(int keyId) {
        ListPreference preference = (ListPreference) findPreference(getString(keyId));
        preference.setSummary(preference.getEntry());
        return preference;
    }
}
