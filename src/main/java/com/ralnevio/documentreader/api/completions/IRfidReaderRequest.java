package com.ralnevio.documentreader.api.completions;

/**
 * Handed to readRFID / startRFIDReader by the caller that wants the RFID requests; the reader
 * keeps it on the data transceiver with the chip session.
 */
public interface IRfidReaderRequest {
}
