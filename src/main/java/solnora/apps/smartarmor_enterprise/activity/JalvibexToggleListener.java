package solnora.apps.smartarmor_enterprise.activity;

import android.widget.CompoundButton;

import com.jalvibex.library.Jalvibex;

import java.util.HashMap;

/**
 * Saves the switch state first and then starts or stops Jalvibex, so the stored value always matches
 * the last toggle.
 */
class JalvibexToggleListener implements CompoundButton.OnCheckedChangeListener {
    final PreferencesActivity activity;

    JalvibexToggleListener(PreferencesActivity owner) {
        activity = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.editor.putBoolean("jalvibex_key",isChecked);
        activity.editor.commit();
        if(isChecked) {
            HashMap<String, Object> options = new HashMap<String, Object>();
            // Video and shake reporting are turned off, so reports can only be started from the
            // notification bar.
            options.put("VideoEnabled", false);
            options.put("ShakeToReport", false);
            options.put("NotificationBarTrigger", true);
            Jalvibex.launch(activity.getApplication(), "<JALVIBEX_APP_TOKEN>", options);
        }
        else
            Jalvibex.stop();
    }
}
