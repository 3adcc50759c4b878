/*
 * Retrofit callback that caches the offline-lock response: on a 200 reply the body is turned into
 * JSON with Gson and stored through the caller's SharedPreferences editor under the
 * offlineLocksData string resource key. Other codes and failures only dismiss the dialog and log,
 * leaving any stored copy unchanged.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import data.remote.api.model.OfflineLocksResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SaveOfflineLocksCallback implements Callback<OfflineLocksResponse> {
    final LockActivity activity;

    final SharedPreferences.Editor editor;

    SaveOfflineLocksCallback(LockActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onFailure(Call<OfflineLocksResponse> call, Throwable e) {
        activity.dialog.dismiss();
        System.out.println("Error getting locks. Please try again. " + e.getLocalizedMessage());

    }

    @Override
    public void onResponse(Call<OfflineLocksResponse> call, Response<OfflineLocksResponse> response) {
        if (response.code() == 200) {
            Gson gson = new Gson();
            String lockJSON = gson.toJson(response.body());

            activity.dialog.dismiss();

            editor.putString(activity.getString(R.string.offlineLocksData), lockJSON);
            // apply writes asynchronously, so a read right after this call sees the new value in
            // memory while the file may not be written yet.
            editor.apply();


        } else {
            Log.e("lockactivity", "Error getting offline Locks." + response.code());
            activity.dialog.dismiss();
        }
    }
}
