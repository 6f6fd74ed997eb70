package com.ralnevio.documentreader.api;

/**
 * State shared by the reader, its tasks and its screens.
 */
class SharedObject {
    /** set at initialization: the device has an NFC adapter */
    static boolean isNativeNfcAvailable;
    /** set when the chip was lost during a reading; reset when a new reading starts */
    static boolean rfidSessionWasInvalidated;
}
