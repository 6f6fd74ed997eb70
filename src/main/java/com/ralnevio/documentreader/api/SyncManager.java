package com.ralnevio.documentreader.api;

/**
 * What the reader's RFID session shares between the core's thread and the screen.
 */
final class SyncManager {
    private static final SyncManager INSTANCE = new SyncManager();

    private SyncManager() {
    }

    static SyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * The chip session is over: the core's data channel lets go of the tag, so no later request
     * of the core reaches a chip that has left.
     */
    void clearData() {
        UniversalDataTransceiver transceiver = DocumentReader.Instance().universalDataTransceiver;
        if (transceiver != null) {
            transceiver.nfcTag = null;
        }
    }
}
