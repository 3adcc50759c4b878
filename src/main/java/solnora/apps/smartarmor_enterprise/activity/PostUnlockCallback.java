/*
 * Reports the server's answer after LockActivity2 posts an unlock. A 200 only logs, with label
 * prefixed to the log line. Any other code logs, parses the error body and shows its message
 * through showMessage. A network failure dismisses the activity's dialog and prints the error.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PostUnlockCallback implements Callback<Void> {
    final LockActivity2 activity;
    final String label;

    PostUnlockCallback(LockActivity2 act, String label) {
        activity = act;
        this.label = label;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // This is the only path here that dismisses the dialog; a reply leaves it as it is.
        activity.dialog.dismiss();
        System.out.println("Post Unlocked failed. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        Log.d("lockactivity2", "Sending unlocked to server");
        // Only 200 counts as success, so a 204 is reported as an error.
        if (response.code() == 200) {
            Log.w("lockactivity2", label + " Unlocked post successful");
        } else {
            Log.e("lockactivity2", label + " Unlocked post UNsuccessful");
            try {
                Gson gson = new GsonBuilder().create();
                // If the error body is null or does not parse, the catch prints the exception and
                // no message is shown.
                ErrorResponse error = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                activity.showMessage("Error " + response.code() + ": " + error.getMessage());
            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
