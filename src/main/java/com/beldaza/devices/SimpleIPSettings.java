/*
 * A device handle for reading and writing a SimpleIP device's network settings: password,
 * hostname, an int config, and the IPv4 address, mask and gateway. It is built from a
 * SimpleIPLocator in the same way as AirSend. The static buildConfig turns three flags into an
 * int.
 */
package com.beldaza.devices;

import com.beldaza.content.SimpleIPLocator;

public class SimpleIPSettings extends SimpleIP {
	public native boolean writePassword(byte[] value) throws SimpleIPException;
	public native boolean writeHostname(String value) throws SimpleIPException;
	public native String readHostname() throws SimpleIPException;
	public native boolean writeConfig(int value) throws SimpleIPException;
	public native int readConfig() throws SimpleIPException;
	/**
	 * Addresses are passed as byte arrays, and the mask as an int.
	 */
	public native boolean writeIPv4(byte[] address, int mask, byte[] gatewayAddress) throws SimpleIPException;
	public native byte[] readIPv4Address() throws SimpleIPException;
	public native int readIPv4Mask() throws SimpleIPException;
	public native byte[] readIPv4GatewayAddress() throws SimpleIPException;
	
	public static native int buildConfig(boolean lock, boolean gateway, boolean dhcp);
	
	private static native long cpp_new(SimpleIPLocator locator);

	public SimpleIPSettings(SimpleIPLocator locator) {
		// A zero pointer from cpp_new makes SimpleIP throw NullPointerException.
		super(cpp_new(locator));
	}
}
