/*
 * Robolectric tests that drive the LockVueBLESDK service directly and judge it only by the local
 * broadcasts it sends. Setup binds and initializes the service, then registers a receiver that
 * logs each FOUND or DISCONNECTED action and keeps the latest scan result. Each test scans first,
 * idles the main looper so queued callbacks and broadcasts run, and then checks that log.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.scan.lock.model.DeviceSearchResult;
import locks.AirBoltLock;
import locks.AstuteAccessLock;

/** The BLE service's error paths that no screen test reaches: a lock whose reply fails the check, a result without a record. */
@RunWith(RobolectricTestRunner.class)
public class LockVueBLESDKTest {

    private static final String FOUND = "solnora.apps.astute.lockvue.FOUND_DEVICES";
    private static final String DISCONNECTED = "solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED";

    private LockVueBLESDK sdk;
    /**
     * Action names in arrival order; the tests compare the whole list, so an extra or repeated
     * broadcast fails them.
     */
    private final List<String> received = new ArrayList<>();
    private DeviceSearchResult found;
    private final BroadcastReceiver screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
            if (intent.getAction().equals(FOUND)) {
                // The result travels as a Serializable extra keyed by the action name itself, and
                // each later FOUND broadcast replaces the one kept before.
                found = (DeviceSearchResult) intent.getSerializableExtra(FOUND);
            }
        }
    };

    @Before
    public void bind() {
        LockVueBLESDK service = Robolectric.buildService(LockVueBLESDK.class).create().get();
        // The binder from onBind is cast to LocalBinder and asked for the service, so no
        // ServiceConnection is involved.
        sdk = ((LockVueBLESDK.LocalBinder) service.onBind(new Intent(service, LockVueBLESDK.class))).getService();
        // initialize has to report success before the tests can scan or send anything.
        assertTrue(sdk.initialize());
        IntentFilter filter = new IntentFilter(FOUND);
        filter.addAction(DISCONNECTED);
        LocalBroadcastManager.getInstance(sdk).registerReceiver(screen, filter);
    }

    // LocalBroadcastManager outlives the test
    @After
    public void unregister() {
        LocalBroadcastManager.getInstance(sdk).unregisterReceiver(screen);
    }

    @Test
    public void refusedKeyEndsInErrorBranchWithoutRecursiveDisconnect() {
        AirBoltLock airBolt = new AirBoltLock("airbolt-1");
        AstuteAccessLock astute = new AstuteAccessLock("astute-1");
        airBolt.refuse().place();
        astute.refuse().place();
        sdk.startScan();
        // Idling runs the scan callbacks and delivers the FOUND broadcast; without it found stays
        // null and the lookups below would throw.
        shadowOf(Looper.getMainLooper()).idle();
        sdk.stopScan();
        // Clearing drops the FOUND entries so the assertions below see only what each command
        // causes.
        received.clear();

        // the reply fails to decrypt, so the service disconnects inside the GATT callback, which
        // the GATT calls back into with the disconnection
        sdk.sendAstuteAccessKeys(found.getAstuteAccessDevices().get(0).getAddress(), astute.key, astute.eKey);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one DISCONNECTED is expected, so a disconnect re-entered from the disconnection
        // callback would log a second entry and fail here.
        assertEquals(Arrays.asList(DISCONNECTED), received);
        received.clear();
        // the challenge is not signed with the server's key
        sdk.sendAirBoltCommand(found.getAirBoltDevices().get(0).getAddress(), airBolt.key);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(DISCONNECTED), received);
        // Neither lock may report itself open after its refused exchange.
        assertFalse(airBolt.isOpen() || astute.isOpen());
    }

    @Test
    public void scanPassesOverAResultWithoutScanRecord() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A result for a remote device with a null scan record, RSSI -70 and timestamp 0, added to
        // the shadow scanner alongside the placed lock.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("AA:BB:CC:00:00:09"), null, -70, 0));
        new AirBoltLock("airbolt-1").place();
        sdk.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        // The record-less result has to be skipped rather than crash the scan, leaving only the
        // placed lock, which gives one AirBolt device.
        assertEquals(1, found.getAirBoltDevices().size());
    }
}
