/*
 * Serializes Bluetooth GATT reads, characteristic writes and descriptor writes through a FIFO of
 * operations, each started on the main looper. Enqueuing on an idle queue marks it busy and posts
 * the first start. Each completion callback posts the next start, and an empty poll clears busy. A
 * read may carry a follow-up that is posted before the next start, so the follow-up runs first.
 */
package solnora.apps.smartarmor_enterprise.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;

/**
 * Runs GATT reads and writes one at a time: Android drops an operation started while another is
 * in flight. The GATT callback reports each completion here; the next operation then starts from
 * the main looper.
 */
class GattCommandQueue {

    /**
     * start returns the result of the platform call; false means the stack refused it and the
     * queue moves on.
     */
    private interface Operation {
        boolean start();
    }

    private final BluetoothGatt gatt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Operation> operations = new ArrayDeque<Operation>();
    /**
     * True from the first add on an idle queue until next() finds the deque empty; while it is
     * true, add only enqueues.
     */
    private boolean busy;
    // runs once the read in flight has completed
    private Runnable afterRead;

    GattCommandQueue(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        readCharacteristic(characteristic, null);
    }

    void readCharacteristic(final BluetoothGattCharacteristic characteristic, final Runnable then) {
        add(new Operation() {
            @Override
            public boolean start() {
                // Set before the read is issued so the completion callback finds it; a refused
                // read clears it in next() so it cannot fire for a later read.
                afterRead = then;
                return gatt.readCharacteristic(characteristic);
            }
        });
    }

    void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        add(new Operation() {
            @Override
            public boolean start() {
                characteristic.setValue(value);
                return gatt.writeCharacteristic(characteristic);
            }
        });
    }

    void writeDescriptor(final BluetoothGattDescriptor descriptor) {
        add(new Operation() {
            @Override
            public boolean start() {
                return gatt.writeDescriptor(descriptor);
            }
        });
    }

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Posted before completed() posts next(); the main handler runs them in that order, so the
        // follow-up sees the value just read before another operation starts.
        if (afterRead != null) {
            handler.post(afterRead);
            afterRead = null;
        }
        completed();
    }

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        completed();
    }

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        completed();
    }

    private void add(Operation operation) {
        operations.add(operation);
        if (!busy) {
            busy = true;
            completed();
        }
    }

    private void completed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                next();
            }
        });
    }

    private void next() {
        Operation operation = operations.poll();
        if (operation == null) {
            busy = false;
        } else if (!operation.start()) {
            Log.w(LockVueBLESDK.TAG, "GATT operation not started, skipping it");
            afterRead = null;
            next();
        }
    }
}
