/*
 * Retrofit callback for LockActivity2's Smart Armor unlock request. Success needs status 200 and a
 * JSON body holding "AESKey" and "IV". These become activity.scaes and activity.sciv, which later
 * encrypted writes such as LockActivity2SendKeyRunnable read. A failure or any other status
 * dismisses the dialog and clears sendingCommand so a new command can start.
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
 * Handles the server reply to a Smart Armor unlock request by passing the returned AES key and
 * IV to the Bluetooth service for the key exchange.
 */
class LockActivity2SmartArmorUnlockCallback implements Callback<String> {
    final LockActivity2 activity;

    LockActivity2SmartArmorUnlockCallback(LockActivity2 act) {
        activity = act;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        activity.dialog.dismiss();
        activity.sendingCommand = false;
        System.out.println("Unlock failed. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.d("lockactivity2", "Getting unlock from server");
        activity.dialog.dismiss();

        // A 204 reply is not accepted here and goes to the error branch.
        if (response.code() == 200) {
            String keyJson = response.body();
            activity.dialog.dismiss();

            Log.d("lockactivity2", "Unlock response received");

            // With a null body nothing more happens, and sendingCommand stays as it was.
            if (keyJson != null) {
                try {
                    // Invalid JSON, a missing key, a null mService or a clickedLockPos outside
                    // foundlocks all land in the catch below, which only logs.
                    JSONObject root = new JSONObject(keyJson);
                    String scaes = root.getString("AESKey");
                    String sciv = root.getString("IV");

                    //Save the keys
                    activity.scaes = scaes;
                    activity.sciv = sciv;

                    //Call the write function in service to exchange keys
                    activity.mService.sendSmartArmorKeys(activity.mSmartArmorDevice.getAddress(), scaes, sciv);
                    // The entry is written back unchanged at the same index before the list is
                    // refreshed.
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
