/*
 * Two frame shapes, each tied to a fixed integer code.
 */
package com.fenvabex.mfl.face;

public enum FrameStyle {

	OVAL(1),

	RECTANGLE(2);

	private final int value;

	FrameStyle(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
