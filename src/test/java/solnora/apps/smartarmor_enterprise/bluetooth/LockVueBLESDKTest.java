package solnora.apps.smartarmor_enterprise.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import app.base.core.device.noke.NokeDevice;
import app.base.core.lock.SmartArmorDevice;
import app.base.core.util.ByteUtils;
import device.scan.lock.model.DeviceSearchResult;
import lockserver.LockServer;
import locks.AirBoltLock;
import locks.AstuteAccessLock;
import locks.NokeLock;
import locks.SmartArmorLock;
import locks.StandInLock;

/** The BLE service as the lock screens bind and drive it, against the stand-in locks. */
@RunWith(RobolectricTestRunner.class)
public class LockVueBLESDKTest {

    private static final String FOUND = "solnora.apps.astute.lockvue.FOUND_DEVICES";
    private static final String NOKE_STATUS = "solnora.apps.astute.lockvue.NOKE_STATUS_DATA";
    private static final String APP_DATA = "nokeLockSDKService.RECEIVED_APP_DATA";
    private static final String RESPONSE_WRITTEN = "au.com.lock.airbolt.airbolt.bluetooth.ACTION_RESPONSE_CODE_WRITE";
    private static final String DATA = "solnora.apps.astute.lockvue.ACTION_DATA_AVAILABLE";
    private static final String STATUS = "solnora.apps.astute.lockvue.ACTION_LOCK_STATUS_AVAILABLE";
    private static final String BATTERY = "solnora.apps.astute.lockvue.ACTION_BATTERY_AVAILABLE";
    private static final String DISCONNECTED = "solnora.apps.astute.lockvue.ACTION_GATT_DISCONNECTED";

    private LockVueBLESDK sdk;
    private final List<Intent> received = new ArrayList<>();
    // what the screen clicked, and the server's material for it
    private NokeDevice nokeDevice;
    private String nokeKey;
    private SmartArmorDevice smartArmorDevice;
    private StandInLock smartArmorLock;

    @Before
    public void bind() {
        LockVueBLESDK service = Robolectric.buildService(LockVueBLESDK.class).create().get();
        sdk = ((LockVueBLESDK.LocalBinder) service.onBind(new Intent(service, LockVueBLESDK.class))).getService();
        assertTrue(sdk.initialize());
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList(FOUND, NOKE_STATUS, APP_DATA, RESPONSE_WRITTEN, DATA, STATUS, BATTERY, DISCONNECTED)) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(sdk).registerReceiver(screen, filter);
    }

    // LocalBroadcastManager outlives the test
    @After
    public void unregister() {
        LocalBroadcastManager.getInstance(sdk).unregisterReceiver(screen);
    }

    private final BroadcastReceiver screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
            actAsScreen(intent);
        }
    };

    /** The service calls the lock screens' receivers make on these broadcasts. */
    private void actAsScreen(Intent intent) {
        byte[] data = intent.getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
        switch (intent.getAction()) {
            case NOKE_STATUS:
                nokeDevice.setSession(data);
                sdk.sendNokeCommand(nokeDevice, LockServer.nokeCommand(nokeKey, nokeDevice.getSession(), 0xa2));
                break;
            case RESPONSE_WRITTEN:
                sdk.readLockCharacteristic();
                break;
            case DATA:
                String command = smartArmorDevice.buildCommand(ByteUtils.toHexString(data, false));
                sdk.writeCommand(smartArmorDevice.encrypt(ByteUtils.hexToBytes(command), smartArmorLock.key, smartArmorLock.iv));
                break;
            case STATUS:
                if (data[0] == 0) {
                    sdk.readBattery();
                }
                break;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DeviceSearchResult scan(StandInLock... locks) {
        for (StandInLock lock : locks) {
            lock.place();
        }
        sdk.startScan();
        idle();
        sdk.stopScan();
        return (DeviceSearchResult) last(FOUND).getSerializableExtra(FOUND);
    }

    private void disconnect() {
        sdk.disconnect();
        idle();
        received.clear();
    }

    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : received) {
            if (intent.getAction().equals(action)) {
                found = intent;
            }
        }
        return found;
    }

    private byte[] lastData(String action) {
        return last(action).getByteArrayExtra("nokeLockSDKService.EXTRA_DATA");
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void scanFindsOneLockOfEachKind() {
        StandInLock noke = new NokeLock("noke-1"), airBolt = new AirBoltLock("airbolt-1");
        StandInLock smartArmor = new SmartArmorLock("smartarmor-1"), astute = new AstuteAccessLock("astute-1");
        DeviceSearchResult found = scan(noke, airBolt, smartArmor, astute);

        assertEquals(noke.macAddress, found.getNokeDevices().get(0).macAddress);
        assertEquals(airBolt.macAddress, found.getAirBoltDevices().get(0).getMacAddress());
        assertEquals(smartArmor.macAddress, found.getSmartArmorDevices().get(0).getMacAddress());
        assertEquals(astute.macAddress, found.getAstuteAccessDevices().get(0).getMacAddress());
        assertEquals(20, found.getAstuteAccessDevices().get(0).getBatteryLevel());
        assertEquals(4, found.getNokeDevices().size() + found.getAirBoltDevices().size()
                + found.getSmartArmorDevices().size() + found.getAstuteAccessDevices().size());
    }

    @Test
    public void unlockOfEachKindEndsInUnlockedThenBattery() {
        NokeLock noke = new NokeLock("noke-1");
        AirBoltLock airBolt = new AirBoltLock("airbolt-1");
        SmartArmorLock smartArmor = new SmartArmorLock("smartarmor-1");
        AstuteAccessLock astute = new AstuteAccessLock("astute-1");
        DeviceSearchResult found = scan(noke, airBolt, smartArmor, astute);

        nokeDevice = found.getNokeDevices().get(0);
        nokeKey = noke.key;
        sdk.connectNoke(nokeDevice);
        idle();
        assertEquals(0x60, lastData(APP_DATA)[1]);
        assertTrue(noke.isOpen());
        disconnect();
        sdk.sendAirBoltCommand(found.getAirBoltDevices().get(0).getAddress(), airBolt.key);
        idle();
        assertEquals(Arrays.asList(RESPONSE_WRITTEN, STATUS, BATTERY), actions().subList(actions().size() - 3, actions().size()));
        assertArrayEquals(new byte[]{0}, lastData(STATUS));
        assertArrayEquals(new byte[]{90}, lastData(BATTERY));
        disconnect();
        smartArmorDevice = found.getSmartArmorDevices().get(0);
        smartArmorLock = smartArmor;
        sdk.sendSmartArmorKeys(smartArmorDevice.getAddress(), smartArmor.key, smartArmor.iv);
        idle();
        assertEquals(Arrays.asList(DATA, STATUS, BATTERY), actions().subList(actions().size() - 3, actions().size()));
        assertEquals(0, lastData(STATUS)[0]);
        assertArrayEquals(new byte[]{64}, lastData(BATTERY));
        disconnect();
        sdk.sendAstuteAccessKeys(found.getAstuteAccessDevices().get(0).getAddress(), astute.key, astute.eKey);
        idle();
        assertEquals(Arrays.asList(STATUS, BATTERY), actions());
        assertArrayEquals(new byte[]{0}, lastData(STATUS));
        assertTrue(airBolt.isOpen() && smartArmor.isOpen() && astute.isOpen());
    }

    @Test
    public void refusedKeyEndsInErrorBranchWithoutRecursiveDisconnect() {
        NokeLock noke = new NokeLock("noke-1");
        AirBoltLock airBolt = new AirBoltLock("airbolt-1");
        AstuteAccessLock astute = new AstuteAccessLock("astute-1");
        DeviceSearchResult found = scan(noke.refuse(), airBolt.refuse(), astute.refuse());

        nokeDevice = found.getNokeDevices().get(0);
        nokeKey = noke.key;
        sdk.connectNoke(nokeDevice);
        idle();
        // 0x61: the screens show "Invalid Key"
        assertEquals(0x61, lastData(APP_DATA)[1]);
        disconnect();

        // the reply fails to decrypt, so the service disconnects inside the GATT callback, which
        // the GATT calls back into with the disconnection
        sdk.sendAstuteAccessKeys(found.getAstuteAccessDevices().get(0).getAddress(), astute.key, astute.eKey);
        idle();
        assertEquals(Arrays.asList(DISCONNECTED), actions());
        received.clear();
        // the challenge is not signed with the server's key
        sdk.sendAirBoltCommand(found.getAirBoltDevices().get(0).getAddress(), airBolt.key);
        idle();
        assertEquals(Arrays.asList(DISCONNECTED), actions());
        assertFalse(noke.isOpen() || airBolt.isOpen() || astute.isOpen());
    }
}
