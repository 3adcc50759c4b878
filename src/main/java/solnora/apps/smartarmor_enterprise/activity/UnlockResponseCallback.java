/*
 * Handles the server's reply to LockActivity's request for unlock keys for the chosen lock. On
 * 200, it stores the keys on the activity, passes them to the bound BLE service for the selected
 * device, and marks that lock unlocked in the list. On an error status or a network failure, it
 * clears sendingCommand. It relies on mService, mAstuteAccessDevice, foundlocks and clickedLockPos
 * being set before the request.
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

class UnlockResponseCallback implements Callback<String> {
    final LockActivity activity;

    UnlockResponseCallback(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.d("lockactivity", "Getting unlock from server");
        activity.dialog.dismiss();
        if(response.code() == 200) {
            String cmd = response.body();
            activity.dialog.dismiss();
            Log.d("lockactivity", "Unlock keys received");
            if (cmd != null) {
                try {
                    // "AESKey" and "EKey" must both be present. If either is missing,
                    // JSONException goes to the catch before any activity field changes.
                    JSONObject jsonObject =new JSONObject(cmd);

                    String aeskey = jsonObject.getString("AESKey");
                    String ekey = jsonObject.getString("EKey");
                    activity.scaes = aeskey;
                    activity.sciv = ekey;
                    // The keys go to the lock before the list is touched. If sending throws, for
                    // example because mService is null, the lock is not marked unlocked.
                    activity.mService.sendAstuteAccessKeys(activity.mAstuteAccessDevice.getAddress(), aeskey, ekey);
                    // clickedLockPos must be a valid index into foundlocks. An out-of-range value
                    // throws into the catch after the keys have already been sent.
                    LockEntry lock = activity.foundlocks.get(activity.clickedLockPos);
                    lock.setStatus("unlocked");
                    activity.foundlocks.set(activity.clickedLockPos, lock);
                    // The refresh redraws the row at clickedLockPos with its new status.
                    activity.searchadapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("lockactivity", e.getLocalizedMessage());
                }
            }
        } else {
            activity.dialog.dismiss();
            // The error and failure paths clear sendingCommand; a 200 reply leaves it as it was.
            activity.sendingCommand = false;
            try {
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
    public void onFailure(Call<String> call, Throwable t) {
        activity.dialog.dismiss();
        activity.sendingCommand = false;
        System.out.println("Unlock failed. " + t.getLocalizedMessage());
    }

}
