package solnora.apps.smartarmor_enterprise.activity;

import android.preference.Preference;

/**
 * Shows a preference's new value as its summary.
 */
class PreferenceSummaryListener implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        preference.setSummary(value.toString());
        return true;
    }
}
