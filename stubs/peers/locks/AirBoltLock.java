// Stand-in lock of kind AirBolt for tests, on Robolectric's Bluetooth shadows.
package locks;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

import org.robolectric.RuntimeEnvironment;

import app.base.core.lock.AirBoltDevice;

/**
 * An AirBolt lock. It advertises its node id (the seed's MAC digits) in bytes 8..13 of the
 * advertisement and must be paired first: the phone's createBond succeeds and the lock then sends
 * the bond broadcast. Its challenge is data(6) + the last 4 bytes of AES/ECB(key, data padded); it
 * opens on the response prefix(6) + the last 4 bytes of AES/ECB(key, prefix padded), prefix being
 * the first 6 bytes of AES/ECB(key, data padded). The lock characteristic reads 0 open, 1 closed,
 * 0xFE after a wrong response.
 */
public class AirBoltLock extends StandInLock {

    private static final UUID LOCK_SERVICE_UUID = UUID.fromString("a1b00010-0000-4000-8000-000000000000");
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    private BluetoothGattCharacteristic challenge;
    private BluetoothGattCharacteristic lock;
    private boolean bondAnnounced;

    public AirBoltLock(String lockId) {
        super(lockId);
    }

    @Override
    public AirBoltLock place() {
        super.place();
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(device).setCreatedBond(true);
        return this;
    }

    @Override
    protected String name() {
        return "AirBolt " + lockId;
    }

    @Override
    protected byte[] advertisedData() {
        byte[] data = new byte[]{0x0A, (byte) 0xFF, 0x59, 0x00, 0x01, 0, 0, 0, 0, 0, 0};
        System.arraycopy(hex(macAddress.replace(":", "")), 0, data, 5, 6);
        return data;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService auth = new BluetoothGattService(AirBoltDevice.AUTH_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        challenge = characteristic(auth, AirBoltDevice.CHALLENGE_CODE_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_READ,
                new byte[0]);
        characteristic(auth, AirBoltDevice.AUTH_RESPONSE_CODE_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE,
                new byte[0]);
        BluetoothGattService lockService = new BluetoothGattService(LOCK_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        lock = characteristic(lockService, AirBoltDevice.LOCK_SERVICE_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                new byte[]{(byte) (open ? 0 : 1)});
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(batteryService, AirBoltDevice.BATTERY_LEVEL_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                new byte[]{(byte) battery});
        return Arrays.asList(auth, lockService, batteryService);
    }

    @Override
    protected void onConnected() {
        byte[] data = randomBytes(6);
        byte[] signed = Arrays.copyOf(data, 10);
        System.arraycopy(block(data), 12, signed, 6, 4);
        challenge.setValue(signed);
    }

    private byte[] block(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", lockKey(), Arrays.copyOf(data, 16));
    }

    @Override
    protected void connectionChanged(int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED && !bondAnnounced
                && device.getBondState() == BluetoothDevice.BOND_BONDED) {
            bondAnnounced = true;
            post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
                            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)), 0);
        }
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!characteristic.getUuid().equals(AirBoltDevice.AUTH_RESPONSE_CODE_CHAR_UUID)) {
            return;
        }
        byte[] prefix = Arrays.copyOf(block(Arrays.copyOf(challenge.getValue(), 6)), 6);
        byte[] expected = Arrays.copyOf(prefix, 10);
        System.arraycopy(block(prefix), 12, expected, 6, 4);
        open = Arrays.equals(value, expected);
        lock.setValue(new byte[]{(byte) (open ? 0 : 0xFE)});
    }

    /** The shackle is pushed closed: the lock characteristic notifies 1. */
    public void close() {
        open = false;
        notify(lock, new byte[]{1});
    }
}
