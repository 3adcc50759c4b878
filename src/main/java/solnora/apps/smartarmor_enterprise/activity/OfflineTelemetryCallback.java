/*
 * Handles the server reply to an upload of offline telemetry sent from LockActivity2. On status
 * 200 or 204 it deletes from LockRecordStore every record whose id is in telemetryList, so records
 * leave local storage only after the server accepts them. Any other status, or a network failure,
 * leaves the records stored and only logs.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import app.lock.store.LockRecordStore;
import data.remote.api.model.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class OfflineTelemetryCallback implements Callback<Void> {
    final LockActivity2 activity;
    /**
     * Ids of the stored records that were sent.
     */
    final ArrayList<Integer> telemetryList;
    /**
     * The list is kept by reference, so any change the caller makes before the reply arrives
     * changes which records get deleted.
     */
    OfflineTelemetryCallback(final LockActivity2 lockActivity, ArrayList<Integer> telemetryList) {
        this.activity = lockActivity;
        this.telemetryList = telemetryList;
    }

    @Override
    public void onFailure(final Call<Void> call,
                          Throwable t) {
        // Nothing is deleted here, so the records stay in LockRecordStore.
        System.out
                .println("Error sending Locked command to server. " +
                        t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        int statuscode = response.code();
        if (statuscode == 200 || statuscode == 204) {
            Log.d("lockactivity2", "OfflineTelemetry successfully sent");

            // Ids are deleted in list order; for ids [4, 7], record 4 goes first, then record 7.
            // An empty list deletes nothing but still logs success.
            for (int i = 0; i < this.telemetryList.size(); i++){
                LockRecordStore.getInstance().deleteLock(telemetryList.get(i));
            }
            return;
        }
        Log.e("lockactivity2", "OfflineTelemetry UNsuccessfully sent: " + statuscode);
        Gson gson = new GsonBuilder().create();
        try {
            String errBodyString = response.errorBody().string();
            ErrorResponse errorResponse = gson.fromJson(errBodyString,
                    ErrorResponse.class);
        } catch (Exception ex) {
            System.out
                    .println(ex.getLocalizedMessage());
        }
    }
}
