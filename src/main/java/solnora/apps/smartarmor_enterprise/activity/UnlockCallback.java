/*
 * Handles the server reply to a Noke unlock request for LockActivity2. A command string from a 200
 * reply is sent to mDevice. The lock is then marked unlocked in both allNokeLocks and foundlocks,
 * and the list is redrawn. Non-200 replies and network failures close the dialog, clear
 * sendingCommand, and either show or print the error.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LockEntry;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UnlockCallback implements Callback<String> {
        final LockActivity2 activity;

        UnlockCallback(LockActivity2 lockActivity2) {
            this.activity = lockActivity2;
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
            if (response.code() == 200) {
                String cmd = response.body();
                activity.dialog.dismiss();
                Log.d("lockactivity2", "Unlock command received");
                if (cmd != null) {
                    activity.sendingCommand = true;
                    activity.mService.sendNokeCommand(activity.mDevice, cmd);
                    LockEntry currNokeLock = activity.allNokeLocks.get(activity.currPos);
                    // Entries are marked unlocked as soon as the command is sent, without waiting
                    // for the lock to answer. currPos must index allNokeLocks and clickedLockPos
                    // must index foundlocks, or get throws IndexOutOfBoundsException.
                    currNokeLock.setStatus("unlocked");
                    activity.allNokeLocks.set(activity.currPos, currNokeLock);
                    LockEntry lock = activity.foundlocks.get(activity.clickedLockPos);
                    lock.setStatus("unlocked");
                    activity.foundlocks.set(activity.clickedLockPos, lock);
                    activity.updateSearchAdapter();
                    return;
                }
                return;
            }
            activity.dialog.dismiss();
            activity.sendingCommand = false;
            try {
                // Any failure while reading or parsing the error body is caught and only printed.
                // This includes an empty body that Gson turns into null.
                ErrorResponse err = new GsonBuilder().create().fromJson(response.errorBody().string(), ErrorResponse.class);
                activity.showMessage("Error " + response.code() + ": " + err.getMessage());
            } catch (Exception ex) {
                System.out.println(ex.getLocalizedMessage());
            }
        }
    }
