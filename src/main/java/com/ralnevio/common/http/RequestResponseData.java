package com.ralnevio.common.http;

/**
 * One request or response passed between the core and the API's data transceiver. The core's
 * object is carried as it is; the transceiver reads it and puts its answer back.
 */
public class RequestResponseData {
    private Object requestResponse;

    public Object getRequestResponse() {
        return requestResponse;
    }

    public void setRequestResponse(Object requestResponse) {
        this.requestResponse = requestResponse;
    }
}
