/*
 * Subclass of SCException that adds no fields or behaviour, only a no-argument constructor and a
 * message constructor.
 */
package com.quarevex.cardreader.uae.sdk;

import com.obviza.smartcard.SCException;

public class InvalidMRZKeyException extends SCException {

	private static final long serialVersionUID = -7466330288320126152L;

	public InvalidMRZKeyException() {
		super();
	}
	public InvalidMRZKeyException(String message) {
		super(message);
	}
	
}
