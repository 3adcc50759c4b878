/*
 * Retrofit callback for the offline-locks request of LockActivity2. On a 200 reply it turns the
 * parsed body back into JSON with Gson and saves it through the supplied SharedPreferences editor
 * under the offlineLocksData string key. Every outcome dismisses the activity's dialog, whether
 * the call fails, returns an error code or succeeds; errors are only logged.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class OfflineLocksCallback implements Callback<data.remote.api.model.OfflineLocksResponse> {
    final LockActivity2 activity;
    final SharedPreferences.Editor editor;

    OfflineLocksCallback(LockActivity2 lockactivity2, SharedPreferences.Editor editor) {
        this.activity = lockactivity2;
        this.editor = editor;
    }

    @Override
    public void onFailure(Call<data.remote.api.model.OfflineLocksResponse> call, Throwable t) {
        activity.dialog.dismiss();
        System.out.println("Error getting locks. Please try again. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<data.remote.api.model.OfflineLocksResponse> call, Response<data.remote.api.model.OfflineLocksResponse> response) {
        if (response.code() == 200) {
            data.remote.api.model.OfflineLocksResponse ol = response.body();
            Gson gson = new Gson();
            // The parsed body is serialized again, so the stored text follows the model's fields
            // rather than the raw reply.
            String jsonStr = gson.toJson(response.body());

            activity.dialog.dismiss();

            editor.putString(activity.getString(R.string.offlineLocksData), jsonStr);
            // apply changes the in-memory preferences at once and writes them to disk in the
            // background, without returning a result.
            editor.apply();
        } else {
            android.util.Log.e("lockactivity2", "Error getting offline Locks." + response.code());
            activity.dialog.dismiss();
        }
    }
}
