/*
 * Declares every event as an abstract method with no defaults, so a direct implementation must
 * supply all of them. BleWrapperCallback supplies empty bodies for the lot, and listeners extend
 * it to handle only the events they need.
 */
package com.ralnevio.documentreader.api.ble.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Events of the optional BT device API's manager (search, connection, torch flashing, APDU
 * exchange, licence read), delivered to BLEWrapper and by it to its listeners.
 */
public interface BleManagerCallback {
    void onDeviceSearching();

    void onDeviceStopSearching();

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceReady();

    void onDeviceDisconnecting(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onLinkLossOccurred(BluetoothDevice device);

    void onServicesDiscovered(BluetoothDevice device);

    /**
     * Carries the device concerned along with a message and an integer code, so failures share a
     * single method and are told apart by code and message.
     */
    void onError(BluetoothDevice device, String message, int errorCode);

    void onBatteryValueReceived(int value);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Gives card presence as a separate flag beside the raw status bytes, so a listener need not
     * parse the bytes to know whether a card is there.
     */
    void onCardStatusChanged(byte[] status, boolean isCardPresent);

    void onReceivedAPDUResponse(byte[] response);

    void onMtuChanged(int mtu);

    void onReceivedATRResponse(byte[] atr);

    void onParametersResponse(byte[] parameters);

    void onStartFlashing();

    void onStartFlashingWithDelay();

    void onStopBeforeFinishFlashing();

    void onStopFlashing();

    void onStopFlashingWithDelay();

    void onGotLicense(boolean success, String license, byte[] serialNumber);
}
