/*
 * Handles the server's reply to a key request for mSmartArmorDevice. On HTTP 200 the AESKey and IV
 * strings from the JSON body are stored as scaes and sciv on the LockActivity and sent with the
 * device address through mService. Other codes and failed calls close the dialog and clear
 * sendingCommand, and non-200 replies show the parsed ErrorResponse message.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import data.remote.api.model.ErrorResponse;
import data.remote.api.model.LockEntry;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SmartArmorKeysCallback implements Callback<String> {
	final LockActivity activity;

	SmartArmorKeysCallback(LockActivity activity) {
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
			String cmd = response.body();
			activity.dialog.dismiss();
			Log.d("lockactivity", "Unlock keys received");

			// With a null body on 200, the dialog is closed and nothing else happens.
			// sendingCommand keeps its value.
			if (cmd != null) {
				try {
					JSONObject jsonobj = new JSONObject(cmd);
					// getString throws on a missing key before any field is assigned, so scaes and
					// sciv are both set, or neither is.
					String aes = jsonobj.getString("AESKey");
					String iv = jsonobj.getString("IV");
					activity.scaes = aes;
					activity.sciv = iv;
					activity.mService.sendSmartArmorKeys(activity.mSmartArmorDevice.getAddress(), aes, iv);
					// The entry at clickedLockPos is written back unchanged, and the list is then
					// redrawn. An invalid position throws, and the catch only logs it.
					LockEntry lock = activity.foundlocks.get(activity.clickedLockPos);
					activity.foundlocks.set(activity.clickedLockPos, lock);
					activity.searchadapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e("lockactivity", e.getLocalizedMessage());
				}

			}
		} else {
			activity.dialog.dismiss();
			activity.sendingCommand = false;
			try {
				Gson gson = new GsonBuilder().create();
				// A non-200 reply is expected to carry a JSON ErrorResponse. If it cannot be
				// parsed, only the exception message is printed.
				ErrorResponse err = gson.fromJson(response.errorBody()
						.string(), ErrorResponse.class);
				activity.showMessage("Error " + response.code() + ": "+ err.getMessage());
			} catch (Exception e) {
				System.out.println(e.getLocalizedMessage());
			}
		}
	}
}
