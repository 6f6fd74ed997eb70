package com.ralnevio.documentreader.api.params;

/**
 * What every initialization config carries: an optional database (db.dat content) that is
 * installed instead of the packaged one.
 */
public abstract class BaseDocReaderConfig {
    private final byte[] customDb;

    protected BaseDocReaderConfig(byte[] customDb) {
        this.customDb = customDb;
    }

    public byte[] getCustomDb() {
        return customDb;
    }
}
