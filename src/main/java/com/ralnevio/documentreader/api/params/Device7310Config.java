package com.ralnevio.documentreader.api.params;

import com.ralnevio.documentreader.api.ble.BLEWrapper;

/**
 * Initialization through a connected BT device, which holds the licence; the reader identifies it
 * by the device's hardware id.
 */
public class Device7310Config extends BaseDocReaderConfig {
    private final BLEWrapper bleWrapper;

    public Device7310Config(BLEWrapper bleWrapper) {
        this(bleWrapper, null);
    }

    public Device7310Config(BLEWrapper bleWrapper, byte[] customDb) {
        super(customDb);
        this.bleWrapper = bleWrapper;
    }

    public BLEWrapper getBleWrapper() {
        return bleWrapper;
    }
}
