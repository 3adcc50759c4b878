/*
 * Handles the server reply to an unlock request for the lock in mSmartArmorDevice. On HTTP 200 the
 * body is parsed as JSON holding AESKey and IV. Both are stored on LockActivity as scaes and sciv
 * and sent to the service with the device address, and the clicked row in foundlocks is marked
 * unlocked. A transport failure or any non-200 code closes the dialog and clears sendingCommand.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LockEntry;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SmartArmorUnlockCallback implements Callback<String> {
    final LockActivity activity;

    SmartArmorUnlockCallback(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        activity.dialog.dismiss();
        activity.sendingCommand = false;
        System.out.println("Unlock failed. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.d("lockactivity", "Getting unlock from server");
        activity.dialog.dismiss();
        if (response.code() == 200) {
            String cmd = response.body();
            activity.dialog.dismiss();
            Log.d("lockactivity", "Unlock keys received");
            if (cmd != null) {
                try {
                    // If the body is not JSON or either key is missing, this line or getString
                    // throws and the rest of the block is skipped. The row then keeps its status,
                    // and sendingCommand is not changed here.
                    JSONObject keys = new JSONObject(cmd);
                    String keyAES = keys.getString("AESKey");
                    String ivAES = keys.getString("IV");

                    // The keys are kept on the activity as well as sent, so they outlive this
                    // callback.
                    activity.scaes = keyAES;
                    activity.sciv = ivAES;

                    activity.mService.sendSmartArmorKeys(activity.mSmartArmorDevice.getDevice().getAddress(), keyAES, ivAES);

                    LockEntry foundLocks = activity.foundlocks.get(activity.clickedLockPos);
                    foundLocks.setStatus("unlocked");
                    activity.foundlocks.set(activity.clickedLockPos, foundLocks);
                    activity.searchadapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("lockactivity", e.getLocalizedMessage());
                }
            }
        } else {
            activity.dialog.dismiss();
            activity.sendingCommand = false;

            try {
                ErrorResponse errorResponse = new GsonBuilder().create().fromJson(response.errorBody().string(), ErrorResponse.class);

                activity.showMessage("Error " + response.code() + ": "+errorResponse.getMessage());

            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
