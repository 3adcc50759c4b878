/*
 * Retrofit callback for a server request that returns a Noke command string. On success the
 * command is sent to mDevice through the service and the lock is marked unlocked in both
 * allNokeLocks (at currPos) and foundlocks (at clickedLockPos). A failed call or non-200 reply
 * clears sendingCommand so another unlock can start.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LockEntry;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NokeCommandCallback implements Callback<String> {
    final LockActivity activity;


    NokeCommandCallback(LockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<String> call, Throwable e) {
        activity.dialog.dismiss();
        activity.sendingCommand = false;
        System.out.println("Unlock failed. " + e.getLocalizedMessage());

    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.d("lockactivity", "Getting unlock from server");
        activity.dialog.dismiss();
        if (response.code() == 200) {
            String cmd = response.body();
            activity.dialog.dismiss();

            Log.d("lockactivity", "Unlock command received");
            // A 200 reply with a null body changes no state beyond dismissing the dialog.
            if (cmd != null) {
                activity.sendingCommand = true;
                activity.mService.sendNokeCommand(activity.mDevice, cmd);

                // currPos and clickedLockPos must be valid indexes into their lists, or get throws
                // after the command has already been sent.
                LockEntry lockEntry = activity.allNokeLocks.get(activity.currPos);
                lockEntry.setStatus("unlocked");
                activity.allNokeLocks.set(activity.currPos, lockEntry);

                LockEntry ble_lockEntry = activity.foundlocks.get(activity.clickedLockPos);
                ble_lockEntry.setStatus("unlocked");
                activity.foundlocks.set(activity.clickedLockPos, ble_lockEntry);
                activity.searchadapter.notifyDataSetChanged();
            }


        } else {
            activity.dialog.dismiss();
            activity.sendingCommand = false;

            try {
                // The error body is read as JSON into ErrorResponse, giving a message such as
                // "Error 403: " followed by its text; if parsing fails, only the exception is
                // printed.
                ErrorResponse errorResponse = new GsonBuilder().create().fromJson(response.errorBody().string(), ErrorResponse.class);
                activity.showMessage("Error " + response.code() + ": " + errorResponse.getMessage());

            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
