/*
 * A device handle created from an interface IP byte array that adds writeFactoryPassword.
 */
package com.beldaza.devices;

public class SimpleIPUpdater extends SimpleIP {
	public native boolean writeFactoryPassword() throws SimpleIPException;

	private static native long cpp_new(byte[] ip);

	public SimpleIPUpdater(byte[] ifaceIp) throws UnsatisfiedLinkError {
		super(cpp_new(ifaceIp));
	}
}
