/*
 * Handles the server's answer to an AirBolt command request for LockActivity, working through that
 * screen's fields: the progress dialog is dismissed on every outcome, sendingCommand marks whether
 * a command is on its way to the lock, and a 200 body is the command string sent over Bluetooth.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LockEntry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AirBoltCommandCallback implements Callback<String> {
	final LockActivity activity;

	AirBoltCommandCallback(LockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(Call<String> call, Throwable error) {
		activity.dialog.dismiss();
		activity.sendingCommand = false;
		System.out.println("Unlock failed. " + error.getLocalizedMessage());
	}

	@Override
	public void onResponse(Call<String> call, Response<String> response) {
		Log.d("lockactivity", "Getting unlock from server");
		activity.dialog.dismiss();
		if (response.code() == 200) {
			String acmd = response.body();
			activity.dialog.dismiss();
			// A 200 with no body sends nothing and leaves sendingCommand as it was.
			if (acmd != null) {
				activity.sendingCommand = true;
				// getAddress is the Bluetooth address used to connect, not the advertised node id
				// held in macAddress.
				activity.mService.sendAirBoltCommand(activity.mAirBoltDevice.getAddress(), acmd);
				activity.mAirBoltDevice.setCommand(acmd);
				LockEntry lock = activity.foundlocks.get(activity.clickedLockPos);
				activity.foundlocks.set(activity.clickedLockPos, lock);
				activity.searchadapter.notifyDataSetChanged();
			}
		} else {
			activity.dialog.dismiss();
			activity.sendingCommand = false;
			try {
				Gson gson = new GsonBuilder().create();
				// The error body is read as JSON with a message field; if reading or parsing
				// throws, only the exception text is printed and no message is shown.
				ErrorResponse err = gson.fromJson(response.errorBody()
						.string(), ErrorResponse.class);
				activity.showMessage("Error " + response.code() + ": "+ err.getMessage());
			} catch (Exception e) {
				System.out.println(e.getLocalizedMessage());
			}
		}
	}
}
