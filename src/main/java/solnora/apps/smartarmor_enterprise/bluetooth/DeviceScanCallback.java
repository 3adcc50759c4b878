/*
 * Sorts each newly seen BLE scan result into one of the SDK's device lists. A device is handled
 * only the first time it enters scannedDevices. If its scan record has a name, it is tested in
 * order against the Noke name marker, a fixed primary service UUID, the AirBolt name markers and
 * the LKV marker. Only the first match is added to nokeDevices, smartArmorDevices, airBoltDevices
 * or accessDevices, followed by notifyDevicesChanged. For Noke locks with the onestepunlock
 * preference on, a match with a saved lock starts a connection while the SDK is disconnected.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

import solnora.apps.smartarmor_enterprise.R;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

import app.base.core.astute.AstuteAccessDevice;
import app.shared.core.access.AdvertisementParser;
import app.crypto.SecureCodec;
import app.base.core.lock.AirBoltDevice;
import app.base.core.lock.SmartArmorDevice;
import app.base.core.device.noke.NokeDevice;

class DeviceScanCallback extends ScanCallback {
    final LockVueBLESDK sdk;

    DeviceScanCallback(LockVueBLESDK sdk) {
        this.sdk = sdk;
    }
    @Override
    public void onScanResult(final int callbackType, final ScanResult result) {
        super.onScanResult(callbackType, result);
        if (result.getDevice() != null) {
            final BluetoothDevice btDevice = result.getDevice();
            final int rssi = result.getRssi();

            // BluetoothDevice equality compares addresses, so repeated advertisements from one
            // device are skipped while it stays in the list. A device first seen without a name is
            // therefore never classified later.
            if (!sdk.scannedDevices.contains(btDevice)) {
                sdk.scannedDevices.add(btDevice);

                // A result without a scan record has no name, so it is not classified.
                final ScanRecord sr = result.getScanRecord();
                final String deviceName = sr == null ? null : sr.getDeviceName();
                String serviceUUid = "";
                // Only the first advertised service UUID is checked; with none, the SmartArmor
                // comparison below cannot match.
                if(sr != null && sr.getServiceUuids() != null && !sr.getServiceUuids().isEmpty()){
                    serviceUUid = sr.getServiceUuids().get(0).getUuid().toString();
                }

                if (deviceName != null) {
                    Log.w(LockVueBLESDK.TAG, "Found Device: " + deviceName);

                    // The name test runs before the service UUID test, so a Noke-named device
                    // never reaches the SmartArmor branch.
                    if (deviceName.contains(sdk.getString(R.string.NOKEIDENTIFIER))) {
                        final String macAddress = btDevice.getAddress();
                        final NokeDevice d = new NokeDevice(deviceName, macAddress);
                        d.device = btDevice;
                        sdk.nokeDevices.add(d);

                        // With one-step unlock, a scanned lock that is already saved connects
                        // automatically while the service is disconnected.
                        final boolean oneStep = sdk.preferences.getBoolean("onestepunlock", false);

                        if (oneStep) {
                            // if one step unlock is true, then connect automatically
                            Log.e(LockVueBLESDK.TAG, "FLAG IS TRUE");
                            for (final NokeDevice savedLock : sdk.savedLocks) {
                                // Matching ignores case, so upper- and lower-case spellings of the
                                // same MAC still match. The loop stops at the first saved lock
                                // that matches.
                                if (savedLock.macAddress.equalsIgnoreCase(macAddress) && sdk.connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                                    Log.e(LockVueBLESDK.TAG, "Connecting to noke? " + sdk.connectNoke(d));
                                    sdk.notifyDevicesChanged();
                                    break;
                                }
                            }
                            sdk.notifyDevicesChanged();

                        } else {
                            sdk.notifyDevicesChanged();
                        }
                    }
                    else if (serviceUUid.toLowerCase().equals("BB9D8932-1200-006B-37AD-AA4A2C890000".toLowerCase())) {
                        final SmartArmorDevice sad = new SmartArmorDevice(deviceName, btDevice);

                        sdk.smartArmorDevices.add(sad);
                        sdk.notifyDevicesChanged();
                    }
                    else if(deviceName.toLowerCase().contains(sdk.getString(R.string.AIRBOLTIDENTIFIER).toLowerCase())|| deviceName.toLowerCase().contains("arblt")){

                        // the node id is carried in bytes 8..13 of the advertisement
                        final String nodeid = SecureCodec.toHex(Arrays.copyOfRange(result.getScanRecord().getBytes(), 8, 14));
                        Log.e(LockVueBLESDK.TAG, "Found airbolt: " + nodeid);
                        final AirBoltDevice airBolt = new AirBoltDevice(nodeid, btDevice);
                        // A name containing arblt marks the variant; a name that matches only the
                        // AirBolt string resource gets the other flag value.
                        if (deviceName.toLowerCase().contains("arblt")) {
                            airBolt.setArbltVariant(true);
                        } else {
                            airBolt.setArbltVariant(false);
                        }

                        sdk.airBoltDevices.add(airBolt);
                        sdk.notifyDevicesChanged();
                    }
                    else if(deviceName.contains("LKV")){
                        // AdvertisementParser turns the advertised name into a map, from which
                        // device_id and battery are read to build the access device.
                        final Map<String, Object> data = new AdvertisementParser().parse(deviceName);
                        final String deviceId = (String) data.get("device_id");
                        final int batteryCap = (int) data.get("battery");
                        final AstuteAccessDevice ad = new AstuteAccessDevice(deviceId, btDevice, batteryCap);
                        sdk.accessDevices.add(ad);
                        sdk.notifyDevicesChanged();
                    }
                }
            }
        }
    }
}
