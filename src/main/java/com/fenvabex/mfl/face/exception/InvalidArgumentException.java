package com.fenvabex.mfl.face.exception;

/**
 * Thrown by the SDK's API when a caller passes an illegal or empty argument.
 */
public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
