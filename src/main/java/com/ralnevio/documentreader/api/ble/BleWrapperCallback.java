/*
 * Adapter over the BleManagerCallback interface: each of its methods is implemented with an empty
 * body and the class holds no state. A subclass compiles after overriding any subset of the
 * events, and the ones it leaves alone return at once with their arguments unused.
 */
package com.ralnevio.documentreader.api.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;

/**
 * BleManagerCallback with every event ignored: a listener overrides the events it wants.
 */
public abstract class BleWrapperCallback implements BleManagerCallback {

    @Override
    public void onDeviceSearching() {
    }

    @Override
    public void onDeviceStopSearching() {
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
    }

    @Override
    public void onDeviceReady() {
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device) {
    }

    /**
     * Left empty like the rest, so a subclass that does not override this gets no report of the
     * device, message or error code.
     */
    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
    }

    @Override
    public void onBatteryValueReceived(int value) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    /**
     * The raw status bytes and the presence flag both arrive here; by default neither is looked
     * at.
     */
    @Override
    public void onCardStatusChanged(byte[] status, boolean isCardPresent) {
    }

    @Override
    public void onReceivedAPDUResponse(byte[] response) {
    }

    @Override
    public void onMtuChanged(int mtu) {
    }

    @Override
    public void onReceivedATRResponse(byte[] atr) {
    }

    @Override
    public void onParametersResponse(byte[] parameters) {
    }

    @Override
    public void onStartFlashing() {
    }

    @Override
    public void onStartFlashingWithDelay() {
    }

    @Override
    public void onStopBeforeFinishFlashing() {
    }

    @Override
    public void onStopFlashing() {
    }

    @Override
    public void onStopFlashingWithDelay() {
    }

    /**
     * Ignored by default; a subclass that needs the license text or serial number has to override
     * this.
     */
    @Override
    public void onGotLicense(boolean success, String license, byte[] serialNumber) {
    }
}
