/*
 * Retrofit callback for a Void request made from LockActivity that only logs the outcome: status
 * 200 or 204 counts as success, any other status logs the code and tries to parse the error body
 * as an ErrorResponse, and a network failure prints the throwable's message. Nothing is passed
 * back to the activity.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LockSendCallback implements Callback<Void> {
    final LockActivity activity;

    LockSendCallback(final LockActivity lockActivity) {
        activity = lockActivity;
    }

    @Override
    public void onFailure(final Call<Void> call,
                          Throwable t) {
        System.out
                .println("Error sending Locked command to server. " +
                        t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        int statuscode = response.code();
        // Only 200 and 204 count as success; a 201, for example, takes the error branch.
        if (statuscode == 200 || statuscode == 204) {
            Log.d("lockactivity", "Locked successfully sent");
            return;
        }
        Log.e("lockactivity", "Locked UNsuccessfully sent: " + statuscode);
        Gson gson = new GsonBuilder().create();
        try {
            // Any exception from reading or parsing the body is caught below, and only its message
            // is printed.
            String errBodyString = response.errorBody().string();
            ErrorResponse errorResponse = gson.fromJson(errBodyString,
                    ErrorResponse.class);
        } catch (Exception ex) {
            System.out
                    .println(ex.getLocalizedMessage());
        }
    }
}
