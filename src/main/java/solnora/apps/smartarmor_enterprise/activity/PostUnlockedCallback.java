/*
 * Receives the server's reply to an unlocked report. deviceName is used only in log lines. A 200
 * reply is just logged. Any other code has its error body parsed as an ErrorResponse and shown
 * with the code, and a failed call closes the activity's dialog and prints the error.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PostUnlockedCallback implements Callback<Void> {
	final LockActivity activity;
	final String deviceName;

	PostUnlockedCallback(LockActivity activity, String deviceName) {
		this.activity = activity;
		this.deviceName = deviceName;
	}

	@Override
	public void onFailure(Call<Void> call, Throwable error) {
		activity.dialog.dismiss();
		System.out.println("Post Unlocked failed. " + error.getLocalizedMessage());
	}

	@Override
	public void onResponse(Call<Void> call, Response<Void> response) {
		Log.d("lockactivity", "Sending unlocked to server");
		if (response.code() == 200) {
			Log.w("lockactivity", deviceName + " Unlocked post successful");
		} else {
			Log.e("lockactivity", deviceName + " Unlocked post UNsuccessful");
			try {
				Gson gson = new GsonBuilder().create();
				// If the error body cannot be read or parsed, only the exception message is
				// printed and nothing is shown.
				ErrorResponse err = gson.fromJson(response.errorBody().string(),
						ErrorResponse.class);
				activity.showMessage("Error " + response.code() + ": " + err.getMessage());
			} catch (Exception e) {
				System.out.println(e.getLocalizedMessage());
			}
		}
	}
}
