/*
 * Retrofit callback for LockActivity2's Astute Access unlock request. A 200 reply is parsed as
 * JSON, and its two values are stored on the activity and handed to mService for the device at
 * mAstuteAccessDevice, after which the search list is refreshed. Any other status, or a transport
 * failure, dismisses the dialog and clears sendingCommand; for an HTTP error it also shows the
 * server's ErrorResponse message.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LockEntry;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the server reply for an Astute Access unlock: the same flow as
 * LockActivity2SmartArmorUnlockCallback, but the second value comes from "EKey" and is written
 * through sendAstuteAccessKeys.
 */
class EKeyUnlockCallback implements Callback<String> {
    final LockActivity2 activity;

    EKeyUnlockCallback(LockActivity2 act) {
        activity = act;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        activity.dialog.dismiss();
        // Clearing sendingCommand lets the activity start another command after a failed request.
        activity.sendingCommand = false;
        System.out.println("Unlock failed. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.d("lockactivity2", "Getting unlock from server");
        activity.dialog.dismiss();

        // Only 200 counts as success; 204 and every other code take the error branch.
        if (response.code() == 200) {
            String keyJson = response.body();
            activity.dialog.dismiss();

            Log.d("lockactivity2", "Unlock response received");

            // A null body skips the key exchange and leaves sendingCommand unchanged.
            if (keyJson != null) {
                try {
                    // Both getString calls run before any assignment, and getString throws on a
                    // missing key, so scaes and sciv are only updated when both keys are present.
                    JSONObject root = new JSONObject(keyJson);
                    String scaes = root.getString("AESKey");
                    String sciv = root.getString("EKey");

                    //Save the keys
                    activity.scaes = scaes;
                    activity.sciv = sciv;

                    //Call the write function in service to exchange keys
                    activity.mService.sendAstuteAccessKeys(activity.mAstuteAccessDevice.getAddress(), scaes, sciv);
                    // The entry at clickedLockPos is read and stored back unchanged; an index
                    // outside foundlocks throws here and ends in the catch, skipping
                    // updateSearchAdapter.
                    LockEntry item = activity.foundlocks.get(activity.clickedLockPos);
                    activity.foundlocks.set(activity.clickedLockPos, item);
                    activity.updateSearchAdapter();
                } catch (Exception e) {
                    Log.e("lockactivity2", e.getLocalizedMessage());
                }
            }
        } else {
            activity.dialog.dismiss();
            activity.sendingCommand = false;
            try {
                Gson gson = new GsonBuilder().create();
                // A null error body or text that is not JSON throws; the catch only prints it, so
                // no message reaches the user in that case.
                ErrorResponse error = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
                activity.showMessage("Error " + response.code() + ": " + error.getMessage());
            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
