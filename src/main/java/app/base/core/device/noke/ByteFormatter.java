package app.base.core.device.noke;

import java.util.UUID;

import app.base.core.util.ByteUtils;

/**
 * Noke GATT identifiers and the log form of Noke packets.
 */
public class ByteFormatter {

    // Noke service and characteristic UUIDs: placeholder values.
    public static final UUID RX_SERVICE_UUID = UUID.fromString("4e4b0001-0000-4000-8000-000000000000");
    // write: commands from the server go to the lock here
    public static final UUID RX_CHAR_UUID = UUID.fromString("4e4b0002-0000-4000-8000-000000000000");
    // notify: the lock's replies
    public static final UUID TX_CHAR_UUID = UUID.fromString("4e4b0003-0000-4000-8000-000000000000");
    // read: the lock state, which is the session the server signs
    public static final UUID STATE_CHAR_UUID = UUID.fromString("4e4b0004-0000-4000-8000-000000000000");
    public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Placeholder rule: the server's command is written in packets of at most this many bytes, the
    // next one after the lock's reply to the previous one.
    public static final int PACKET_SIZE = 20;

    public static String format(byte[] data) {
        return ByteUtils.toHexString(data, true);
    }
}
