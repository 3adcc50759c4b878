/*
 * Handles the Retrofit reply to LockActivity's report that a lock was locked and only logs the
 * outcome. Nothing on screen changes for success, an error status or a network failure.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This callback handles the server's response after the activity posts that a lock was locked.
 *
 */
class LockPostCallback implements Callback<Void> {
    final LockActivity activity;

    LockPostCallback(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        // Transport failures, such as no connection, end here and are only printed to standard
        // output.
        System.out.println("Error sending Locked command to server. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        int status = response.code();
        // Both 200 and 204 count as success, because the call expects no body (Void).
        if(status == 200 || status == 204) {
            Log.d("lockactivity", "Locked successfully sent");
        } else {
            Log.e("lockactivity", "Locked UNsuccessfully sent: " + status);
            try{
                // Reading or parsing can throw, for example when errorBody is null or the text is
                // not valid JSON. The catch prints the message, so the callback never throws.
                String err = response.errorBody().string();
                Gson gson = new GsonBuilder().create();
                ErrorResponse error = gson.fromJson(err, ErrorResponse.class);
            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
