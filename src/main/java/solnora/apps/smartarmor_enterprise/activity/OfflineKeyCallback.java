/*
 * Handles the server reply after Landing_Page sends its offline key. Only a 200 or 204 whose body
 * reads "true" in any letter case counts as registered. In that case the offlineRegistered flag
 * and the captured appGUID are saved together in the default shared preferences. Any other body,
 * any other status and network failures are only logged.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.preference.PreferenceManager;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class OfflineKeyCallback implements Callback<String> {
    final Landing_Page page;
    /**
     * The value is fixed when the callback is built, so what gets saved belongs to this request
     * even if page.appGUID changes later.
     */
    final String appGUID;

    OfflineKeyCallback(Landing_Page page, String appGUID) {
        this.page = page;
        this.appGUID = appGUID;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        System.out.println("Error sending offline Key to server. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        int code = response.code();
        // Both 200 and 204 lead to reading the body; a 204 has none, so it confirms nothing.
        if ((code == 200) || (code == 204)) {
            // Calling equalsIgnoreCase on the literal handles a null body: it returns false and
            // leads to the error log.
            if ("true".equalsIgnoreCase(response.body())) {
                Log.d(page.TAG, "Offline Key  sent successfully");
                // Both values are written in one edit and apply, so they are stored together;
                // apply writes to disk in the background.
                PreferenceManager.getDefaultSharedPreferences(page).edit()
                        .putBoolean(page.getString(R.string.offlineRegistered), true)
                        .putString(page.getString(R.string.APPGUID), appGUID).apply();
            } else {
                Log.e(page.TAG, "Offline Key sending unsuccessful: " + response.body());
            }
        } else {
            Log.e(page.TAG, "Offline Key sending unsuccessful: " + code);
        }
    }
}
