/*
 * Declares native hex checks and conversions; class initialization calls BeldazaSDK.isLoaded(),
 * and the JVM runs this before the first native call.
 */
package com.beldaza.tools;

import com.beldaza.BeldazaSDK;

public final class Hexadecimal {
	// Ensures the native library is loaded
	static {
		BeldazaSDK.isLoaded();
	}
	public static native boolean is(String s);
	public static native byte[] toBytes(String s);
	public static native byte toByte(char c);
	public static native String fromBytes(byte[] b);

}
