/*
 * A device handle that extends SimpleIP and is created from a SimpleIPLocator. On top of the base
 * connection calls it adds open, a store of Packets kept on the device, radio configuration and
 * power-table byte arrays, and a blocking timeout. It also reads temperature and illuminance, and
 * offers I/O both as Frames and as raw bytes. Every operation is native and works through the
 * pointer held by SimpleIP.
 */
package com.beldaza.devices;

import com.beldaza.content.SimpleIPLocator;
import com.beldaza.rf.Frame;
import com.beldaza.rf.Packet;

public final class AirSend extends SimpleIP {
	public native boolean open() throws SimpleIPException;
	public native boolean open(boolean forceNew) throws SimpleIPException;
	
	public native int storeSize();
	public native int storeCapacity();
	/**
	 * One overload takes an index and one does not; both take a caller-supplied Packet and return
	 * a boolean.
	 */
	public native boolean storeGet(Packet packetOut);
	public native boolean storeGet(int idx, Packet packetOut);
	public native boolean storePut(Packet packet) throws SimpleIPException;
	public native boolean storeDel(Packet packet) throws SimpleIPException;

	public native int getOscillator();
	/**
	 * Being static, it needs no device instance and returns a byte array.
	 */
	public static native byte[] buildConfigOOK(int baudRate, int minBurst, boolean forcePreamble, int preamble);
	public native void setConfiguration(byte[] send30_31);
	public native void setPowerTable(byte[] send34_39);
	public native void setBlockingTimeout(int msec);

	public native byte[] getConfiguration();
	public native byte[] getPowerTable();
	public native int getBlockingTimeout();
	
	public native double readTemperature() throws SimpleIPException;
	public native int readIlluminance() throws SimpleIPException;

	/**
	 * The Frame forms return boolean, while the byte[] write returns an int and the read returns a
	 * byte array.
	 */
	public native boolean write(Frame frame, int nb) throws SimpleIPException;
	public native boolean read(Frame frameOut, boolean forceNew) throws SimpleIPException;
	public native int write(byte[] data, boolean forceNew) throws SimpleIPException;
	public native byte[] read(int nbBytes, boolean forceNew) throws SimpleIPException;

	private static native long cpp_new(SimpleIPLocator locator);

	public AirSend(SimpleIPLocator locator) {
		// cpp_new runs before the superclass constructor, so a zero result surfaces as SimpleIP's
		// NullPointerException.
		super(cpp_new(locator));
	}
}
