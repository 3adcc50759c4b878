/*
 * Dispatches broadcasts from the Bluetooth service by action string and applies each one to
 * LockActivity2's shared state. These cover scan results, disconnects, battery reads, lock-status
 * codes, session packets, app-data replies and snackbar requests. Fields such as clickedLockPos,
 * connectingTo, lockStatus and sendingCommand are both read and written here, so the order in
 * which broadcasts arrive decides what happens. Rows in foundlocks are changed in place and
 * redrawn through Runnables posted with runOnUiThread. Several branches index foundlocks by
 * clickedLockPos, so that position must still be valid when their broadcast arrives.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;

import app.base.core.config.AppConfig;
import app.base.core.util.ByteUtils;
import app.base.core.device.noke.ByteFormatter;
import app.base.core.device.noke.NokeDevice;
import device.scan.lock.model.DeviceSearchResult;
import data.remote.api.model.LockEntry;
import data.remote.api.model.LockInfo;
import data.remote.api.model.SnackBarMessage;

/** Handles Broadcasts received. */
class LockActivity2OfflineLockReceiver extends BroadcastReceiver {
	final LockActivity2 activity;

	LockActivity2OfflineLockReceiver(LockActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.w("Offlinelockactivity2","Received Broadcast from LOCKVUEBLESDK: "+action);
		// A new scan result replaces all earlier ones. The connection and scan flags are cleared
		// and foundlocks is emptied before the four device lists are copied, and then
		// updateSearchTableDisplay rebuilds the rows.
		if (action.equals("solnora.apps.astute.lockvue.FOUND_DEVICES")) {
			activity.isConnecting = false;
			activity.scanning = false;
			activity.foundlocks.clear();
			
			activity.runOnUiThread(new HideDialogRunnable(this));
			
			DeviceSearchResult searchResult = (DeviceSearchResult) intent.getExtras().getSerializable("solnora.apps.astute.lockvue.FOUND_DEVICES");
			// If the result is null, the previous device lists are kept and the table is rebuilt
			// from them.
			if (searchResult != null) {
				activity.foundNokeDevices = searchResult.getNokeDevices();
				activity.foundABDevices = searchResult.getAirBoltDevices();
				activity.foundscdevices = searchResult.getSmartArmorDevices();
				activity.foundAAdevices = searchResult.getAstuteAccessDevices();
			}
			
			activity.updateSearchTableDisplay();
			
		} else if (action.equals("nokeLockSDKService.NOKE_CONNECTED")) {
			Log.w("Offlinelockactivity2", "Noke connected");
		} else if (action.equals("solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED")) {
			// A disconnect resets every piece of connection state, shows a snackbar and starts a
			// new Bluetooth connect at once.
			activity.mDevice = null;
			activity.connectingTo = "";
			activity.foundlocks.clear();
			activity.foundNokeDevices = null;
			activity.foundABDevices = null;
			activity.foundscdevices = null;
			activity.foundAAdevices = null;
			// A value of -1 clears the selection kept in AppConfig.
			AppConfig.getInstance().setSelectedPosition(-1);
			activity.updateSearchTableDisplay();
			activity.scanning = false;
			activity.sendingCommand = false;
			activity.isConnecting = false;
			// Setting lockStatus to 1 means that a first status report of 0x01 after reconnecting
			// is skipped by the change check below, while 0x00 is acted on.
			activity.lockStatus = 1;
			activity.showSnackBar(new SnackBarMessage("Disconnected from Lock", Snackbar.LENGTH_SHORT));
			//	Reconnect
			activity.connectBluetooth();
		} else if (action.equals("au.com.lock.airbolt.airbolt.bluetooth.ACTION_RESPONSE_CODE_WRITE")) {
			Log.w("Offlinelockactivity2","Received auth resp. Reading lock char");
			// Once the response-code write is confirmed, the lock characteristic is read next.
			activity.mService.readLockCharacteristic();
		} else if (action.equals("solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE")) {
			// For mAstuteAccessDevice, the battery level is taken from the device object, not from
			// the intent. The selected row is marked unlocked, and the unlock is posted to the
			// server with that level.
			if (activity.connectingTo == "Astute Access") {
				String batt = String.valueOf(activity.mAstuteAccessDevice.getBatteryLevel());
				
				LockEntry lock = activity.foundlocks.get(activity.clickedLockPos);
				LockInfo lockInfo = lock.getLockInfo();
				lockInfo.setBatteryLevel(batt);
				lock.setStatus("unlocked");
				activity.runOnUiThread(new LockActivity2SearchAdapterUpdater(this));
				
				//	Post unlocked to server
				activity.postLockUnlocked(lockInfo.getLockId(), Integer.valueOf(batt), activity.connectingTo);
				
			} else if (activity.connectingTo == "AirBolt" || activity.connectingTo == "Smart Armor") {
				// For the other two types, the battery level is the raw payload read as hex and
				// parsed in base 16. For example, a hex form of "5A" gives 90. A payload longer
				// than four bytes can overflow an int, and then Integer.valueOf throws.
				byte[] data = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
				if (data.length > 0) {
					String hex = ByteUtils.toHexString(data, false);
					int batt = Integer.valueOf(hex, 16);
					Log.w("Offlinelockactivity2","Batt: "+batt);
					String battery = String.valueOf(batt);
					
					LockEntry lock = activity.foundlocks.get(activity.clickedLockPos);
					LockInfo lockInfo = lock.getLockInfo();
					lockInfo.setBatteryLevel(battery);
					lock.setStatus("unlocked");
					activity.runOnUiThread(new SearchAdapterRefresher(this));
					
					//	Post unlocked to server
					activity.postLockUnlocked(lockInfo.getLockId(), Integer.valueOf(battery), activity.connectingTo);
					
					// Only this type goes on after the battery read: SendSmartArmorCommandTask is
					// posted on mHandler to run after WAIT_PERIOD.
					if (activity.connectingTo == "Smart Armor") {
						activity.mHandler.postDelayed(new SendSmartArmorCommandTask(this), activity.WAIT_PERIOD);
					}					
				} else {
					Log.e("Offlinelockactivity2","No battery value");
				}
			}
		} else if (action.equals("solnora.apps.astute.lockvue.ACTION_DATA_AVAILABLE")) {
			byte[] data = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
			String returnedEKey = ByteUtils.toHexString(data, false);
			Log.w("Offlinelockactivity2",returnedEKey);
			// The payload's hex form is compared with the last value kept on mSmartArmorDevice, so
			// a repeated notification sends nothing. A new value is stored first, then built into
			// a command, encrypted with scaes and sciv, and written.
			if (!activity.mSmartArmorDevice.getLastData().equals(returnedEKey)) {
				activity.mSmartArmorDevice.setLastData(returnedEKey);
				//	Send Command
				String command = activity.mSmartArmorDevice.buildCommand(returnedEKey);
			    byte[] bytes = activity.mSmartArmorDevice.encrypt(ByteUtils.hexToBytes(command),activity.scaes, activity.sciv);
				Log.w("Offlinelockactivity2","SC Command: "+command);
				activity.mService.writeCommand(bytes);
			}
		} else if (action.equals("solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE")) {
			byte[] data = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
			if ((data != null) && (data.length > 0)) {
				// data[0] is a signed Java byte. Masking with 0xFF maps negative values back into
				// 0..255, so 0xFE arrives as -2, becomes 254 and matches case 0xFE.
				int result = data[0];
				if (result < 0) {result = (result & 0xFF);}
				
				Log.w("Offlinelockactivity2","lock status: "+result);
				
				// Only a change from the stored lockStatus is handled, so repeated reports do not
				// repeat snackbars, server posts or disconnects. lockStatus is updated after the
				// switch for every code, including unknown ones.
				if (activity.lockStatus != result) {
					LockEntry lock = activity.foundlocks.get(activity.clickedLockPos);
					LockInfo lockInfo = lock.getLockInfo();
					
					switch (result) {
						// Status 0x00 marks the row unlocked and requests the battery level.
						// Status 0x01 reports the MAC as locked and schedules DisconnectTask after
						// WAIT_PERIOD.
						case 0x00:
							lock.setStatus("unlocked");
							activity.showSnackBar(new SnackBarMessage("Unlock Successful!", Snackbar.LENGTH_LONG));
							activity.mService.readBattery();
						break;
						
						case 0x01:
							//	Send locked to server
							activity.createlocked(lockInfo.getMacAddress());
							activity.showSnackBar(new SnackBarMessage("Status: Locked." , Snackbar.LENGTH_LONG));
							
							lock.setStatus("locked");
							activity.mHandler.postDelayed(new DisconnectTask(this), activity.WAIT_PERIOD);
							break;
							
						case 0x02:
							Log.e("Offlinelockactivity2","SmartArmor LockStatus code 02");
							activity.showSnackBar(new SnackBarMessage("Something went wrong. Disconnecting from device", Snackbar.LENGTH_LONG));
						break;


						// Only this code calls disconnect. Code 0x02 shows the same snackbar but
						// leaves the connection as it is.
						case 0xFE:
							Log.e("Offlinelockactivity2","SmartArmor LockStatus Error code: "+result);
							activity.showSnackBar(new SnackBarMessage("Something went wrong. Disconnecting from device", Snackbar.LENGTH_LONG));
							//	Disconnect from the device
							if (activity.mService != null) {
								activity.mService.disconnect();
							}
						break;
						default:
							Log.e("Offlinelockactivity2","SmartArmor LockStatus Error code: "+result);
						break;
					}
					activity.lockStatus = result;
					
					activity.runOnUiThread(new SearchAdapterNotifier(this));
				}
			} else {
				Log.e("Offlinelockactivity2", "No data in lock status.");
			}
		} else if (action.equals("solnora.apps.astute.lockvue.NOKE_STATUS_DATA")) {
			// Each session packet clears the locked-sent flags in both the activity and AppConfig,
			// so the next shutdown reply (0x64) may report the lock again.
			boolean onestepunlock = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getBoolean("onestepunlock",
					false);
			activity.createlockedsent = false;
			AppConfig.getInstance().setLockedSent(false);
			// With one-step unlock on, the device is chosen by the MAC in the intent. That MAC
			// must appear in allNokeLocks and in foundNokeDevices, or nothing happens. The loop
			// has no break, so the last matching device wins.
			if (onestepunlock && !activity.sendingCommand) {
				String macAddress = intent.getStringExtra("nokeLockSDKService.MAC_ADDRESS");
				int uPos = activity.findMAC(macAddress,activity.allNokeLocks);
				if( uPos != -1 && activity.foundNokeDevices != null ) {
					// Set mDevice to the device of macAddress
					NokeDevice found = null;
					for (NokeDevice device : activity.foundNokeDevices) {
						if (device.macAddress.equals(macAddress)) {
							found = device;
						}
					}
					if (found == null) {
						return;
					}
					activity.mDevice = found;
					activity.connectingTo = "Noke";
					activity.mDevice.setSession(intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA"));
					Log.w("Offlinelockactivity2", "Noke Session string: " + activity.mDevice.getSession());
					activity.sendingCommand = true;
					// clickedLockPos indexes foundlocks, while uPos indexes allNokeLocks and is
					// what oneClickUnlock receives. The two positions can differ.
					activity.clickedLockPos = activity.findMAC(macAddress, activity.foundlocks);
					activity.oneClickUnlock(uPos);
				}
			} else if (!activity.sendingCommand && activity.mDevice != null) {
				activity.mDevice.setSession(intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA"));
				Log.w("Offlinelockactivity2", "Noke Session string: " + activity.mDevice.getSession());
				if (activity.connectingTo.equals("Noke")) {
					int uPos = activity.findMAC(activity.mDevice.macAddress, activity.allNokeLocks);
					if (uPos != -1) {
						activity.oneClickUnlock(uPos);
					}
				}
			}
		} else if (action.equals("nokeLockSDKService.BLUETOOTH_GATT_ERROR")) {
			// A GATT error clears the selection and the scan flags and starts a new connect.
			AppConfig.getInstance().setSelectedPosition(-1);
			activity.showSnackBar(new SnackBarMessage("BLE Error 133. Rescanning...", Snackbar.LENGTH_LONG));
			activity.scanning = false;
			activity.isConnecting = false;
			activity.connectBluetooth();
		} else if (action.equals("nokeLockSDKService.RECEIVED_APP_DATA")) {
			String macAddress = intent.getStringExtra("nokeLockSDKService.MAC_ADDRESS");
			byte[] appData = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
			Log.w("Offlinelockactivity2", "APP DATA RECEIVED: " + ByteFormatter.format(appData));
			// The second byte is the result code, so an array shorter than two bytes throws here.
			// sendingCommand is cleared before the switch for every code that is read.
			byte command = appData[1];
			activity.sendingCommand = false;
			switch (command) {
			case 0x60:
				Log.w("Offlinelockactivity2", "Command Success");
				break;
			case 0x61:
				activity.showMessage("Invalid Key");
				break;
			case 0x62:
				Log.w("Offlinelockactivity2", "Invalid Command");
				break;
			case 0x63:
				activity.showMessage("Invalid Permission");
				break;
			case 0x64:
				Log.w("Offlinelockactivity2", "Shutdown");
				// The shutdown code reports the lock as locked only while both flags are false.
				// They are reset only when a new session packet arrives.
				if (!activity.createlockedsent && !AppConfig.getInstance().isLockedSent()) {
					activity.createlockedsent = true;
					AppConfig.getInstance().setLockedSent(true);
					activity.createlocked(macAddress);
				}
				break;
			case 0x65:
				Log.w("Offlinelockactivity2", "Invalid Data");
				break;
			// Because command is a signed byte, -1 matches a byte of 0xFF.
			case -1:
				Log.w("Offlinelockactivity2", "Invalid");
				break;

			default:
				break;
			}
		} else if (action.equals("show_snackbar")) {
			// Other components ask for a snackbar by sending a SnackBarMessage as a Serializable
			// extra under the action name.
			Bundle bundle = intent.getExtras();
			SnackBarMessage snackBarMessage = (SnackBarMessage) bundle.getSerializable("show_snackbar");
			activity.showSnackBar(snackBarMessage);
		}
	}
}
