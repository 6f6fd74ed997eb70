/*
 * Wraps a BLE device manager whose class is loaded by reflection at run time, so this module
 * builds without that library and only fails when the manager is first created.
 * initializeBleManager constructs the manager and passes this wrapper in as its callback. Each
 * public command looks up a method of the same name on the manager through ReferenceManager and
 * invokes it, mapping null results to false, zero or STATE_SEARCHING. Events come back through the
 * BleManagerCallback methods and are forwarded to the registered callbacks in insertion order.
 * APDU responses also go to the single listener set by transmitApdu.
 */
package com.ralnevio.documentreader.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.ralnevio.common.references.ReferenceManager;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class BLEWrapper implements BleManagerCallback {
    private Context context;
    /**
     * Receives every forwarded event. add does no duplicate check, so a callback added twice is
     * notified twice. disconnect empties this list.
     */
    private List<BleManagerCallback> mCallbacks;
    /**
     * Holds one listener at a time; transmitApdu overwrites it and only removeApduListener clears
     * it.
     */
    private IBleNfcApduListener apduListener;
    /**
     * Read only when the manager is constructed, so a change made through setChangeMTU takes
     * effect the next time initializeBleManager runs.
     */
    private boolean isChangeMTU;
    /**
     * Null until construction succeeds and again after disconnect. It also stays null when
     * reflective construction fails, because those exceptions are only logged.
     */
    private Object bleManager;
    /**
     * Copied from the manager class's public static field each time initializeBleManager runs. It
     * is 0 until then, or if the field is missing, and being static it is shared by every wrapper.
     */
    public static int STATE_SEARCHING;

    /**
     * The only constructor that builds the manager at once; the other two leave it null until
     * connect creates it lazily.
     */
    public BLEWrapper(Context context, boolean isChangeMTU, BleManagerCallback bleManagerCallback) {
        this.context = context;
        this.mCallbacks = new ArrayList<>();
        this.mCallbacks.add(bleManagerCallback);
        this.isChangeMTU = isChangeMTU;

        initializeBleManager();
    }

    /**
     * isChangeMTU stays false here, so a manager created lazily by connect gets false.
     */
    public BLEWrapper(Context context, BleManagerCallback bleManagerCallback) {
        this.context = context;
        this.mCallbacks = new ArrayList<>();
        this.mCallbacks.add(bleManagerCallback);
    }

    /**
     * No callback is registered, so events are dropped until addCallback is called.
     */
    public BLEWrapper(Context context) {
        this.context = context;
        this.mCallbacks = new ArrayList<>();
    }

    public void initializeBleManager() {
        Class bleManagerClass;

        try {
            try {
                // A missing class is reported as a NullPointerException carrying this message; the
                // outer catch rethrows it unchanged, so callers of the constructor or connect see
                // that exception.
                bleManagerClass = Class.forName("com.ralnevio.btdevice.RegulaBleManager");
            } catch (ClassNotFoundException e) {
                throw new NullPointerException("BTDevice API is absent. You should include BTDevice API to your project for working with UV torch functionality in your project.");
            }
            try {
                // The constructor is selected by parameter types: the class named by
                // decodeClassName, a primitive boolean and Object. The Object slot is what lets
                // this wrapper pass itself.
                Constructor cons = bleManagerClass.
                        getConstructor(new Class[]{Class.forName(decodeClassName()), boolean.class, Object.class});

                // Passing this makes the manager deliver its events to the override methods below,
                // which fan them out to mCallbacks.
                bleManager = cons.newInstance(context, isChangeMTU, this);
            } catch (InstantiationException e) {
                // These failures are only logged. bleManager keeps its previous value, usually
                // null, and later calls still go through with it.
                RegulaLog.d(e);
            } catch (IllegalAccessException e) {
                RegulaLog.d(e);
            } catch (InvocationTargetException e) {
                RegulaLog.d(e);
            } catch (NoSuchMethodException e) {
                RegulaLog.d(e);
            }

            try {
                Field searchingField = bleManagerClass.getField("STATE_SEARCHING");
                // getInt(null) reads a static field; no manager instance is needed.
                STATE_SEARCHING = searchingField.getInt(null);
            } catch (NoSuchFieldException e) {
                RegulaLog.d(e);
            } catch (IllegalAccessException e) {
                RegulaLog.d(e);
            }

        } catch (Throwable t) {
            // rethrow lets a checked Throwable escape a method that declares none, so nothing is
            // wrapped.
            throw rethrow(t);
        }
    }

    // Decodes the class name of the manager constructor's first parameter.
    private static String decodeClassName() {
        // Builds 23 bytes one at a time. The first is a fixed value, and each later byte is the
        // previous one minus the next table entry minus 8. Because index starts at 3 and is
        // incremented before it is read, entries 4 through 25 are used.
        byte[] encoded = encodedClassName;
        byte[] decoded = new byte[23];
        int index = 3;
        int value = 97;
        for (int i = 0; ; i++) {
            decoded[i] = (byte) value;
            index++;
            if (i == 22) {
                break;
            }
            value = value - encoded[index] - 8;
        }
        // This String constructor turns each byte into a char with a zero high byte; no charset is
        // involved.
        return new String(decoded, 0);
    }

    public static final int hashSeed = 171;
    /**
     * decodeClassName never reads the first four entries.
     */
    private static byte encodedClassName[] = { 30, -94, -88, 17, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4 };

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic type erasure makes this cast unchecked, so the original throwable propagates as
        // is. The RuntimeException return type lets a caller write throw rethrow(t), which the
        // compiler accepts as the end of a path.
        throw (T) thrown;
    }

    public void connect() {
        // Lazy creation keeps the constructors that skip initialization usable. If creation
        // throws, the exception reaches the caller. If it only logs, the call below runs with a
        // null manager.
        if(bleManager == null) {
            initializeBleManager();
        }

        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"connect"));
    }

    public void connect(String serialNumber) {
        if(bleManager == null) {
            initializeBleManager();
        }

        // The parameter classes given to the lookup select which overload on the manager is
        // invoked, so this String version and the BluetoothDevice version reach different methods.
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"connect", String.class), serialNumber);
    }

    public void connect(BluetoothDevice device) {
        if(bleManager == null) {
            initializeBleManager();
        }

        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"connect", BluetoothDevice.class), device);
    }

    public void disconnect() {
        Log.d("BLEWrapper", "disconnect");
        // The manager is told to disconnect before the wrapper drops it.
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager, "disconnect"));

        // Clearing here means a manager rebuilt by a later connect reports to no callback. Any
        // callback passed to a constructor must be added again with addCallback. apduListener is
        // left in place.
        this.mCallbacks.clear();
        this.bleManager = null;
    }

    public boolean isConnected() {
        Object result = ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"isConnected"));

        // A null result, for example with no manager, reads as false. Otherwise the Boolean result
        // is unboxed.
        return ((result != null) && (boolean)result);
    }

    public boolean isDeviceReady() {
        Object result = ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"isDeviceReady"));

        return ((result != null) && (boolean)result);
    }

    public int getConnectionState () {
        Object result = ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getConnectionState"));

        // Falls back to STATE_SEARCHING, so a missing manager or result reads as searching. That
        // value is 0 if initialization never read the field.
        return result != null ? (int) result : STATE_SEARCHING;
    }

    public int getBatteryValue() {
        Object result = ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getBatteryValue"));

        // Zero stands for no value when the manager returns nothing.
        return result != null ? (int) result : 0;
    }

    public void readBatteryLevel() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"readBatteryLevel"));
    }

    public boolean isCommandWriting() {
        Object result = ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"isCommandWriting"));

        return ((result != null) && (boolean)result);
    }

    public boolean isFlashing() {
        Object result = ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"isFlashing"));

        return ((result != null) && (boolean)result);
    }

    public boolean isMtuValueMax() {
        Object result = ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"isMtuValueMax"));

        return ((result != null) && (boolean)result);
    }

    public void requestMaxMtu() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestMaxMtu"));
    }

    public void requestFlashing() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestFlashing"));
    }

    public void requestFlashingLeftIR() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestFlashingLeftIR"));
    }

    public void requestFlashingRightIR() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestFlashingRightIR"));
    }

    public void requestFlashingFullIR() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestFlashingFullIR"));
    }

    public void requestFlashingLeftWhite() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestFlashingLeftWhite"));
    }

    public void requestFlashingRightWhite() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestFlashingRightWhite"));
    }

    public void requestFlashingFullWhite() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestFlashingFullWhite"));
    }

    public void requestTurnOffAll() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"requestTurnOffAll"));
    }

    public void startPolling() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"startPolling"));
    }

    public void stopPolling() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"stopPolling"));
    }

    public void powerOn() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"powerOn"));
    }

    public void powerOff() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"powerOff"));
    }

    public void transmitApdu(byte[] apdu, IBleNfcApduListener listener) {
        // Replaces any earlier listener, so only the most recent caller receives the responses
        // that follow.
        this.apduListener = listener;
        // The cast keeps the byte array as one argument to the reflective call.
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"transmitApdu",
                byte[].class), (Object) apdu);
    }

    public void startDeviceScan(BluetoothAdapter.LeScanCallback callback) {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"startDeviceScan",
                BluetoothAdapter.LeScanCallback.class), callback);
    }

    public void startDeviceScan(BluetoothAdapter.LeScanCallback callback, String serialNumber) {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"startDeviceScan",
                BluetoothAdapter.LeScanCallback.class, String.class), callback, serialNumber);
    }

    public void stopDeviceScan() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"stopDeviceScan"));
    }

    public void readLicense() {
        ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"readLicense"));
    }

    public BluetoothDevice getConnectedDevice() {
        Object result = ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getConnectedDevice"));

        // A null result stays null; anything else must be a BluetoothDevice or the cast throws.
        return result != null ? (BluetoothDevice) result : null;
    }

    public void addCallback(BleManagerCallback bleManagerCallback) {
        // Later events are delivered to this callback after the ones added before it.
        mCallbacks.add(bleManagerCallback);
    }

    public void removeCallback(BleManagerCallback bleManagerCallback) {
        // List.remove drops only the first equal entry, so a callback added twice stays registered
        // once.
        mCallbacks.remove(bleManagerCallback);
    }

    public void removeAllCallbacks() {
        mCallbacks.clear();
    }

    public void removeApduListener() {
        apduListener = null;
    }

    public void setChangeMTU(boolean isChangeMTU) {
        this.isChangeMTU = isChangeMTU;
    }

    public String getManufacturerName() {
        // No default is applied here, unlike the boolean and int getters: null passes through, and
        // a non-String result throws ClassCastException.
        return (String) ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getManufacturerName"));
    }

    public String getModelNumber() {
        return (String) ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getModelNumber"));
    }

    public String getSerialNumber() {
        return (String) ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getSerialNumber"));
    }

    public String getHardwareRevision() {
        return (String) ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getHardwareRevision"));
    }

    public String getFirmwareRevision() {
        return (String) ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getFirmwareRevision"));
    }

    public String getSoftwareRevision() {
        return (String) ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getSoftwareRevision"));
    }

    public Long getHardwareId() {
        // Null is returned as is, so unboxing the result into a long fails when there is no
        // manager or no value.
        return (Long) ReferenceManager.executeCallback(bleManager, ReferenceManager.getExecutionCallbackMethod(bleManager,"getHardwareId"));
    }

    @Override
    public void onDeviceSearching() {
        // Every forwarder iterates mCallbacks directly, so a callback must not add or remove
        // callbacks while being notified; the ArrayList iterator would throw
        // ConcurrentModificationException.
        for(BleManagerCallback callback : mCallbacks) {
            callback.onDeviceSearching();
        }
    }

    @Override
    public void onDeviceStopSearching() {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onDeviceStopSearching();
        }
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onDeviceConnecting(bluetoothDevice);
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onDeviceConnected(bluetoothDevice);
        }
    }

    @Override
    public void onDeviceReady() {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onDeviceReady();
        }
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice bluetoothDevice) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onDeviceDisconnecting(bluetoothDevice);
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onDeviceDisconnected(bluetoothDevice);
        }

        // A pending APDU caller gets a null response on disconnect instead of waiting forever.
        // The listener is not cleared here.
        if (apduListener != null) {
            apduListener.onResponseApduAvailable(null);
        }
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice bluetoothDevice) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onLinkLossOccurred(bluetoothDevice);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice bluetoothDevice) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onServicesDiscovered(bluetoothDevice);
        }
    }

    @Override
    public void onError(BluetoothDevice bluetoothDevice, String s, int i) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onError(bluetoothDevice, s, i);
        }
    }

    @Override
    public void onBatteryValueReceived(int i) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onBatteryValueReceived(i);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic);
        }
    }

    @Override
    public void onCharacteristicNotified(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onCharacteristicNotified(bluetoothGatt, bluetoothGattCharacteristic);
        }
    }

    @Override
    public void onCardStatusChanged(byte[] bytes, boolean b) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onCardStatusChanged(bytes, b);
        }
    }

    @Override
    public void onReceivedAPDUResponse(byte[] bytes) {
        for(BleManagerCallback callback : mCallbacks) {
            // The registered callbacks see the response before the APDU listener does.
            callback.onReceivedAPDUResponse(bytes);
        }

        // The listener is not cleared after delivery, so it also receives later responses until
        // transmitApdu replaces it or removeApduListener runs.
        if (apduListener != null) {
            apduListener.onResponseApduAvailable(bytes);
        }
    }

    @Override
    public void onMtuChanged(int i) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onMtuChanged(i);
        }
    }

    @Override
    public void onReceivedATRResponse(byte[] bytes) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onReceivedATRResponse(bytes);
        }
    }

    @Override
    public void onParametersResponse(byte[] bytes) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onParametersResponse(bytes);
        }
    }

    @Override
    public void onStartFlashing() {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onStartFlashing();
        }
    }

    @Override
    public void onStartFlashingWithDelay() {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onStartFlashingWithDelay();
        }
    }

    @Override
    public void onStopBeforeFinishFlashing() {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onStopBeforeFinishFlashing();
        }
    }

    @Override
    public void onStopFlashing() {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onStopFlashing();
        }
    }

    @Override
    public void onStopFlashingWithDelay() {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onStopFlashingWithDelay();
        }
    }

    @Override
    public void onGotLicense(boolean success, String license, byte[] serialNumber) {
        for(BleManagerCallback callback : mCallbacks) {
            callback.onGotLicense(success, license, serialNumber);
        }
    }

    /**
     * Exposes the raw reflective manager; it is null before initialization succeeds and after
     * disconnect.
     */
    public Object getBleManager() {
        return bleManager;
    }

    /**
     * Receives the response bytes for transmitApdu. It receives null when the device disconnects
     * while the listener is still set.
     */
    public interface IBleNfcApduListener {
        void onResponseApduAvailable(byte[] responseApdu);
    }
}
