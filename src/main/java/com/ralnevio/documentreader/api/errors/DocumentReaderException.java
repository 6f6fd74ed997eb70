package com.ralnevio.documentreader.api.errors;

/**
 * The error handed to completions: a code and a message. Codes: 1 the reader or its core refused
 * or failed, 2 an input was missing; codes from the core are passed on as the core gave them.
 */
public class DocumentReaderException extends Exception {
    private final int errorCode;

    public DocumentReaderException(String message) {
        this(1, message);
    }

    public DocumentReaderException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DocumentReaderException(Exception cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = 1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "DocumentReaderException(" + errorCode + "): " + getMessage();
    }
}
