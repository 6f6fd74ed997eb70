package com.ralnevio.documentreader.api.params;

/**
 * Settings of the chip reading. The core takes the access data from the session's recognized MRZ,
 * so nothing is set here by default.
 */
public class RfidScenario {

    public String toJson() {
        return "{}";
    }
}
