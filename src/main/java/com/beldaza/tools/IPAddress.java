/*
 * Declares native IPv4 and IPv6 checks and conversions between address text and raw bytes, with
 * fixed sizes for both forms.
 */
package com.beldaza.tools;

import com.beldaza.BeldazaSDK;

public final class IPAddress {
	public static final int Addr4Size = 4;
	public static final int Addr6Size = 16;
	/**
	 * Each text size is one more than the longest address text: 15 characters for IPv4 and 45 for
	 * IPv6.
	 */
	public static final int Addr4StrSize = 16;
	public static final int Addr6StrSize = 46;
	// Ensures the native library is loaded
	static {
		BeldazaSDK.isLoaded();
	}
	public static native boolean isV4(String ip);
	public static native boolean isV6(String ip);
	public static native boolean isV4(byte[] ip);
	public static native boolean isV6(byte[] ip);
	public static native byte[] toBytes(String ip);
	public static native String fromBytes(byte[] ip);
}
