// Stand-in lock of kind Noke for tests, on Robolectric's Bluetooth shadows.
package locks;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import app.base.core.device.noke.ByteFormatter;

/**
 * A Noke lock. Its state characteristic holds the session: 20 bytes, bytes 2..3 the battery in mV
 * (little-endian, 2000 + 10 per percent). It opens on a command "a2" (unlock) or "b2" (remove
 * shackle) followed by AES/ECB(key, first 16 session bytes), and answers each write on TX with
 * [0x50, code]: 0x60 done, 0x61 bad key, 0x62 bad command; 0x64 when the shackle is closed.
 * Each open starts a new session.
 */
public class NokeLock extends StandInLock {

    private BluetoothGattCharacteristic state;
    private BluetoothGattCharacteristic tx;

    public NokeLock(String lockId) {
        super(lockId);
    }

    @Override
    protected String name() {
        return "NOKE " + lockId;
    }

    @Override
    protected byte[] advertisedData() {
        return new byte[0];
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(ByteFormatter.RX_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        state = characteristic(service, ByteFormatter.STATE_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_READ, session());
        tx = characteristic(service, ByteFormatter.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[0]);
        characteristic(service, ByteFormatter.RX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[0]);
        return Collections.singletonList(service);
    }

    private byte[] session() {
        byte[] session = randomBytes(20);
        int millivolts = 2000 + 10 * battery;
        session[2] = (byte) millivolts;
        session[3] = (byte) (millivolts >> 8);
        return session;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!characteristic.getUuid().equals(ByteFormatter.RX_CHAR_UUID)) {
            return;
        }
        byte[] expected = aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", lockKey(), Arrays.copyOf(state.getValue(), 16));
        int code;
        if (value.length != 17 || (value[0] != (byte) 0xA2 && value[0] != (byte) 0xB2)) {
            code = 0x62;
        } else if (!Arrays.equals(Arrays.copyOfRange(value, 1, 17), expected)) {
            code = 0x61;
        } else {
            code = 0x60;
            open = true;
            state.setValue(session());
        }
        notify(tx, new byte[]{0x50, (byte) code});
    }

    /** The shackle is pushed closed: the lock reports its shutdown. */
    public void close() {
        open = false;
        notify(tx, new byte[]{0x50, 0x64});
    }
}
