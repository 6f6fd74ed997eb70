package com.ralnevio.documentreader.api.params;

/**
 * Initialization with the content of a licence file and, optionally, of a database file.
 */
public class DocReaderConfig extends BaseDocReaderConfig {
    private final byte[] license;

    public DocReaderConfig(byte[] license) {
        this(license, null);
    }

    public DocReaderConfig(byte[] license, byte[] customDb) {
        super(customDb);
        this.license = license;
    }

    public byte[] getLicense() {
        return license;
    }
}
