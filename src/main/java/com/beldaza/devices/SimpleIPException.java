/*
 * An IOException whose error code lives in a native object. The static ints name the codes, and
 * toString builds its text from the native toString(int) applied to getCode().
 */
package com.beldaza.devices;

import com.beldaza.BeldazaSDK;

import java.io.IOException;

public class SimpleIPException extends IOException {
	/**
	 * These fields are public and not final; NONE (0xFF, 255) is the fallback code used by the
	 * String constructor.
	 */
	public static int NONE = 0xFF;
	public static int UNKNOWN = 0;
	public static int CONNECTION_LOST = 1;
	public static int RESPONSE_LOST = 2;
	public static int WRONG_PASSWORD = 3;
	public static int BUSY = 4;
	public static int CLOSED = 5;
	public static int DATA_LIMIT = 6;
	public static int TIMEOUT = 7;
	public static native String toString(int code);
	public native int getCode();

	@Override
	public String toString() {
		// The fixed class-name prefix is followed by the native text for the code.
		return "com.beldaza.devices.SimpleIPException: " + toString(getCode());
	}

	private static final long serialVersionUID = -2898846094298037173L;
	static {
		BeldazaSDK.isLoaded();
	}
	
	private long _ptr;

	private native void cpp_delete(long ptr);
	private static native long cpp_new(int code);

	@Override
	public native int hashCode();
	@Override
	public native boolean equals(Object other);

	@Override
	protected native void finalize() throws Throwable;

	public SimpleIPException(int err) throws UnsatisfiedLinkError {
		// Unlike the other wrappers, this constructor stores the pointer without a zero check.
		_ptr = cpp_new(err);
	}

	private SimpleIPException(String s) {
		int err = NONE;
		try {
			// Text that doesn't parse, such as "abc" or null, leaves err at NONE (255), while "7"
			// yields the TIMEOUT code.
			err = Integer.parseInt(s);
		} catch (Exception er) {
		}
		_ptr = cpp_new(err);
	}
}
