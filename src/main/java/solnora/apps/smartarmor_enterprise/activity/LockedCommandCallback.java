/*
 * Records the server's answer to a locked notice. It only logs: 200 or 204 logs success, another
 * code logs the code and parses the error body into ErrorResponse, and a network failure is
 * printed. No activity state or UI is changed.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LockedCommandCallback implements Callback<Void> {
    final LockActivity2 activity;

    LockedCommandCallback(LockActivity2 act) {
        activity = act;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        System.out.println("Error sending Locked command to server. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        int code = response.code();
        if ((code == 200) || (code == 204)) {
            Log.d("lockactivity2", "Locked successfully sent");
        } else {
            Log.e("lockactivity2", "Locked UNsuccessfully sent: " + code);
            try {
                // A null or non-JSON error body throws, and the catch only prints it.
                Gson gson = new GsonBuilder().create();
                ErrorResponse error = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
