package app.base.core.device.noke;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.io.Serializable;

import app.base.core.util.ByteUtils;

/**
 * A Noke lock seen in a scan: its address, its connection and the state bytes it reported.
 */
public class NokeDevice implements Serializable {

    private final String name;
    public final String macAddress;
    public transient BluetoothDevice device;
    public transient BluetoothGatt gatt;
    // raw value of the state characteristic
    public byte[] statusData;
    // hex of the state bytes the screen handed back, sent to the server for the unlock command
    private String session;

    public NokeDevice(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public void setStatus(byte[] status) {
        statusData = status;
    }

    public String getStatus() {
        return statusData == null ? null : ByteUtils.toHexString(statusData, false);
    }

    public void setSession(byte[] data) {
        session = ByteUtils.toHexString(data, false);
    }

    public String getSession() {
        return session;
    }
}
