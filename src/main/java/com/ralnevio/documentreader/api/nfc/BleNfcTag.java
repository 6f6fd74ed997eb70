/*
 * Bridges APDU exchanges to a card reached over BLE, turning the wrapper's asynchronous response
 * callback into a blocking call. sendApduCommand hands the command to BLEWrapper, then waits on a
 * fresh latch until the response listener or cardAbsent() releases it, or 15 seconds pass. A
 * volatile cardAbsent flag, cleared by connect() and set by cardAbsent(), makes both new and
 * in-flight exchanges return null.
 */
package com.ralnevio.documentreader.api.nfc;

import android.util.Log;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.ble.BLEWrapper;
import com.ralnevio.documentreader.api.utils.ByteUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BleNfcTag implements IUniversalNfcTag {
    private static final String TAG = BleNfcTag.class.getSimpleName();
    private BLEWrapper bleManager;
    private volatile boolean cardAbsent = false;
    /**
     * Replaced for each exchange; released either by the response listener or by cardAbsent().
     */
    private volatile CountDownLatch latch = new CountDownLatch(1);


    public BleNfcTag(BLEWrapper bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public byte[] sendApduCommand(final byte[] apduCommand) {
        Log.d(TAG, "Command to BLE: " + ByteUtil.bytesToHex(apduCommand));
        if (cardAbsent) {
            return null;
        }

        // One-element array so the anonymous listener can hand the response back, since captured
        // locals must be effectively final.
        final byte[][] bleBytes = new byte[1][1];

        final long timeStart = System.currentTimeMillis();

        if (bleManager == null) {
            return null;
        }

        // A CountDownLatch cannot be reset, so each call needs a new one; reusing a latch already
        // at zero would let await return at once.
        latch = new CountDownLatch(1);
        // Checked again after the swap: a cardAbsent() that ran just before counted down the
        // previous latch, not this one.
        if (cardAbsent) {
            return null;
        }
        bleManager.transmitApdu(apduCommand, new BLEWrapper.IBleNfcApduListener() {
            @Override
            public void onResponseApduAvailable(byte[] response) {
                Log.d(TAG, "Response from BLE: " + ByteUtil.bytesToHex(response));
                bleBytes[0] = response;
                bleManager.removeApduListener();
                latch.countDown();
            }
        });

        // Wait for the BLE response, or until the card is reported absent
        try {
            // On timeout null is returned.
            if (!latch.await(15, TimeUnit.SECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            RegulaLog.d(e);
            Thread.currentThread().interrupt();
            return null;
        }

        Log.d(TAG, "APDU to CORE (" + (System.currentTimeMillis() - timeStart) + " ms): " + ByteUtil.bytesToHex(bleBytes[0]));
        // When cardAbsent() released the wait, bleBytes[0] may still be the initial one-byte
        // array, so null is returned instead.
        return !cardAbsent ? bleBytes[0] : null;
    }

    @Override
    public int getTransceiveTimeout() {
        // No timeout is kept: 0 is reported, the setter ignores its value, and the wait above is
        // fixed at 15 seconds.
        return 0;
    }

    @Override
    public void setTransceiveTimeout(int timeout) {
    }

    public BLEWrapper getBleManager() {
        return bleManager;
    }

    @Override
    public void connect() {
        cardAbsent = false;
    }

    public void cardAbsent() {
        cardAbsent = true;
        latch.countDown();
    }
}
