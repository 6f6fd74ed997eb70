/*
 * Single-method callback receiving an integer notification code and a Bundle of values.
 */
package com.ralnevio.documentreader.api.completions;

import android.os.Bundle;

public interface IRfidNotificationCompletion {
    void onRfidNotification(int notification, Bundle value);
}
