/*
 * Handles the reply to LockActivity's report that a named lock was unlocked. Success is only
 * logged, and a server error is shown through the activity's showMessage. A network failure
 * dismisses the activity's dialog.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UnlockPostCallback implements Callback<Void> {
    final LockActivity activity;

    final String lockName;

    UnlockPostCallback(LockActivity activity, String lockName) {
        this.activity = activity;
        this.lockName = lockName;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        Log.d("lockactivity", "Sending unlocked to server");
        // Only 200 counts as success here; a 204 takes the error branch.
        if(response.code() == 200) {
            Log.w("lockactivity", this.lockName + " Unlocked post successful");
        } else {
            Log.e("lockactivity", this.lockName + " Unlocked post UNsuccessful");
            try{
                // If reading or parsing the error body fails, for example on an empty or non-JSON
                // body, the error is printed and no message is shown.
                String err = response.errorBody().string();
                Gson gson = new GsonBuilder().create();
                ErrorResponse error = gson.fromJson(err, ErrorResponse.class);
                String msg = error.getMessage();
                activity.showMessage("Error " + response.code() + ": " + msg);
            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // Unlike onResponse, this path closes the activity's dialog.
        activity.dialog.dismiss();
        System.out.println("Post Unlocked failed. " + t.getLocalizedMessage());
    }
}
