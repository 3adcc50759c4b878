package app.base.core.lock;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;
import java.util.UUID;

/**
 * An AirBolt lock seen in a scan. Its macAddress is the node id the lock advertises, which is what
 * the server's lock list holds; getAddress is the Bluetooth address used to connect.
 */
public class AirBoltDevice implements Serializable {

    // AirBolt service and characteristic UUIDs: placeholder values. Battery level and TX power
    // are the Bluetooth SIG characteristics.
    public static final UUID AUTH_SERVICE_UUID = UUID.fromString("a1b00001-0000-4000-8000-000000000000");
    public static final UUID AUTH_REQUEST_CHAR_UUID = UUID.fromString("a1b00002-0000-4000-8000-000000000000");
    public static final UUID CHALLENGE_CODE_CHAR_UUID = UUID.fromString("a1b00003-0000-4000-8000-000000000000");
    public static final UUID AUTH_RESPONSE_CODE_CHAR_UUID = UUID.fromString("a1b00004-0000-4000-8000-000000000000");
    public static final UUID AUTH_KEY_VALUE_CHAR_UUID = UUID.fromString("a1b00005-0000-4000-8000-000000000000");
    public static final UUID LOCK_SERVICE_CHAR_UUID = UUID.fromString("a1b00011-0000-4000-8000-000000000000");
    public static final UUID SWITCH_STATUS_CHAR_UUID = UUID.fromString("a1b00012-0000-4000-8000-000000000000");
    public static final UUID BATTERY_LEVEL_CHAR_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID TX_POWER_CHAR_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");

    private String macAddress;
    private final transient BluetoothDevice device;
    private boolean arbltVariant;
    private String command;

    public AirBoltDevice(String macAddress, BluetoothDevice device) {
        this.macAddress = macAddress;
        this.device = device;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public void setArbltVariant(boolean arbltVariant) {
        this.arbltVariant = arbltVariant;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
