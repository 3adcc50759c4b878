/*
 * Handles the server reply to an unlock request for the lock in LockActivity's mAirBoltDevice. On
 * HTTP 200 with a body, the body goes to the service as a command for that device's address, and
 * the clicked row in foundlocks is marked unlocked. A transport failure or any other code closes
 * the dialog and clears sendingCommand. It works directly on LockActivity's fields, so
 * clickedLockPos must still point at the tapped row when the reply arrives.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LockEntry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AirBoltUnlockCallback implements Callback<String> {
    final LockActivity activity;

    AirBoltUnlockCallback(LockActivity activity) {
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
        // Only 200 counts as success; any other code, including other 2xx codes, takes the error
        // branch.
        if (response.code() == 200) {
            String cmd = response.body();
            activity.dialog.dismiss();
            Log.d("lockactivity", "Unlock command received");
            if (cmd != null) {

                activity.sendingCommand = true;
                activity.mService.sendAirBoltCommand(activity.mAirBoltDevice.getDevice().getAddress(), cmd);
                activity.mAirBoltDevice.setCommand(cmd);
                LockEntry foundLock = activity.foundlocks.get(activity.clickedLockPos);
                foundLock.setStatus("unlocked");
                activity.foundlocks.set(activity.clickedLockPos, foundLock);
                activity.searchadapter.notifyDataSetChanged();
            }
        } else {
            activity.dialog.dismiss();
            activity.sendingCommand = false;

            try {
                // If the error body is missing or is not ErrorResponse JSON, the exception is
                // printed and no message is shown.
                ErrorResponse errorResponse = new GsonBuilder().create().fromJson(response.errorBody().string(), ErrorResponse.class);

                activity.showMessage("Error " + response.code() + ": "+errorResponse.getMessage());

            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
