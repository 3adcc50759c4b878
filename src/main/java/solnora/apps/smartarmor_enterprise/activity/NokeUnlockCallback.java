/*
 * Handles the server reply to an unlock request for the lock in LockActivity's mDevice. On HTTP
 * 200 with a body, the body goes to the service as the lock command. The lock is then marked
 * unlocked in two lists, allNokeLocks at currPos and foundlocks at clickedLockPos, before the
 * adapter is refreshed. A transport failure or any non-200 code closes the dialog and clears
 * sendingCommand.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LockEntry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NokeUnlockCallback implements Callback<String> {
    final LockActivity activity;

    NokeUnlockCallback(LockActivity activity) {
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
            Log.d("lockactivity", "Unlock command received");
            if (cmd != null) {
                activity.sendingCommand = true;
                activity.mService.sendNokeCommand(activity.mDevice, cmd);
                // Both positions must still be valid when the reply arrives; List.get throws
                // IndexOutOfBoundsException for an out-of-range index.
                LockEntry foundLock = activity.allNokeLocks.get(activity.currPos);
                foundLock.setStatus("unlocked");
                activity.allNokeLocks.set(activity.currPos, foundLock);
                LockEntry foundLocks = activity.foundlocks.get(activity.clickedLockPos);
                foundLocks.setStatus("unlocked");
                activity.foundlocks.set(activity.clickedLockPos, foundLocks);
                activity.searchadapter.notifyDataSetChanged();
            }
        } else {
            activity.dialog.dismiss();
            activity.sendingCommand = false;
            try {
                // A missing or non-JSON error body makes this line or getMessage throw. The catch
                // only prints the exception, so no message is shown.
                ErrorResponse errorResponse = new GsonBuilder().create().fromJson(response.errorBody().string(), ErrorResponse.class);

                activity.showMessage("Error " + response.code() + ": "+errorResponse.getMessage());

            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
