/*
 * Retrofit callback for the telemetry request of TelemetryActivity. On every outcome it dismisses
 * the progress dialog handed in by getTelemetry. A 200 reply fills the activity's list; any other
 * status code shows a toast built from the error body. On Android, Retrofit runs these methods on
 * the main thread, which the view and adapter changes require.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.TelemetryEvent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TelemetryCallback implements Callback<List<TelemetryEvent>> {
    final TelemetryActivity activity;
    final ProgressDialog dialog;

    TelemetryCallback(TelemetryActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call<List<TelemetryEvent>> call, Throwable t) {
        dialog.dismiss();
        Log.d(TelemetryActivity.TAG, "Error getting locks. Please try again" + t.getLocalizedMessage());
    }

    @Override
    public void onResponse(Call<List<TelemetryEvent>> call, Response<List<TelemetryEvent>> response) {


        dialog.dismiss();
        Log.d(TelemetryActivity.TAG, "On response called");
        if (response.code() == 200) {
            // Gson builds an ArrayList for a List type, which this cast relies on; the adapter is
            // then built on this same list.
            ArrayList<TelemetryEvent> telemetry = (ArrayList<TelemetryEvent>) response.body();
            ArrayAdapter adapter = activity.adapter;
            if (adapter == null) {
                activity.adapter = activity.new TelemetryAdapter(activity.context, telemetry);
                activity.telListView.setAdapter(activity.adapter);
            } else {
                // A later response replaces the rows of the existing adapter.
                adapter.clear();
                adapter.addAll(telemetry);
            }
        } else {
            try {
                Gson gson = new GsonBuilder().create();
                // The error body can be read only once. Any failure here, such as a body that is
                // not JSON, is caught and printed, and then no toast appears; otherwise a 401
                // reply shows "Error 401: " followed by the parsed message.
                ErrorResponse errorResponse = gson.fromJson(response.errorBody().string(), ErrorResponse.class);

                Toast.makeText(activity.context, "Error " + response.code() + ": " + errorResponse.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                System.out.println(ex.getLocalizedMessage());
            }
        }
    }
}
