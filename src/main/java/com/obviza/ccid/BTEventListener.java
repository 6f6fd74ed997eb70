/*
 * Callbacks fired when the Bluetooth reader link connects or disconnects.
 */
package com.obviza.ccid;

public interface BTEventListener {
    void onConnected();
    void onDisConnected();
}
