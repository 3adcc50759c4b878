/*
 * Deletes locally stored telemetry records from LockRecordStore once the server accepts their
 * upload with 200 or 204. Any other status, or a transport failure, leaves every record in place
 * and only logs.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import app.lock.store.LockRecordStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the reply to the cached offline telemetry upload; the ids are the local record keys that
 * get removed once the server accepts them.
 */
class TelemetrySendCallback implements Callback<Void> {
    final LockActivity activity;
    /**
     * A raw list. Each element must be an Integer record key, or the cast during deletion throws
     * ClassCastException.
     */
    final ArrayList telemetryIds;

    TelemetrySendCallback(LockActivity owner, ArrayList ids) {
        activity = owner;
        telemetryIds = ids;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        System.out.println("Error sending Locked command to server. " + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        int status = response.code();
        if(status == 200 || status == 204){
            Log.d("lockactivity","OfflineTelemetry successfully sent");

            //Deleting the offline entries that were sent
            for(int i = 0; i < telemetryIds.size(); i++){
                LockRecordStore.getInstance().deleteLock((Integer) telemetryIds.get(i));
            }

        }else{
            Log.e("lockactivity","OfflineTelemetry UNsuccessfully sent: " + status);
            try {
                Gson gson = new GsonBuilder().create();
                ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);
            }catch (Exception e){
                System.out.println(e.getLocalizedMessage());
            }
        }
    }
}
