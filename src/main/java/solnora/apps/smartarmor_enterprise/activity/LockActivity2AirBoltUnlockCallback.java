/*
 * Handles the server reply to an unlock request for LockActivity2's AirBolt device. A command
 * string in a 200 reply is stored on the device and sent to it through mService. Any other reply
 * is shown to the user as an error. Every path closes the activity's dialog, and failures clear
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

class LockActivity2AirBoltUnlockCallback implements Callback<String> {
        final LockActivity2 activity;

        LockActivity2AirBoltUnlockCallback(LockActivity2 lockActivity2) {
            this.activity = lockActivity2;
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A network failure closes the dialog and clears sendingCommand, so another unlock can
            // be tried. The user gets no message, only a console line.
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
                // A 200 reply with a null body returns without changing sendingCommand.
                if (cmd != null) {
                    activity.sendingCommand = true;
                    activity.mAirBoltDevice.setCommand(cmd);
                    // sendingCommand stays true after the send until another handler clears it.
                    // The entry at clickedLockPos is then stored back and the list is redrawn.
                    activity.mService.sendAirBoltCommand(activity.mAirBoltDevice.getAddress(), cmd);
                    LockEntry lock = activity.foundlocks.get(activity.clickedLockPos);
                    activity.foundlocks.set(activity.clickedLockPos, lock);
                    activity.updateSearchAdapter();
                    return;
                }
                return;
            }
            activity.dialog.dismiss();
            activity.sendingCommand = false;
            try {
                // A null error body, malformed JSON, or a body that Gson parses to null all end in
                // the catch, which only prints the exception message.
                ErrorResponse err = new GsonBuilder().create().fromJson(response.errorBody().string(), ErrorResponse.class);
                activity.showMessage("Error " + response.code() + ": " + err.getMessage());
            } catch (Exception ex) {
                System.out.println(ex.getLocalizedMessage());
            }
        }
    }
