package com.beldaza.tools;

import com.beldaza.BeldazaSDK;

public final class Binary {
	// Ensures the native library is loaded
	static {
		BeldazaSDK.isLoaded();
	}
	/**
	 * Class initialization runs before the first native call here, so the library loads before
	 * these methods bind.
	 */
	public static native boolean is(String s);
	public static native byte[] toBytes(String s);
	public static native String fromBytes(byte[] b);

}
