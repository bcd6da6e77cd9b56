/*
 * Wraps a native RF frame that exposes frequency, period, modulation, coding, data bits and the
 * Packets it contains. The three public constructors all route through the private Frame(long),
 * which rejects a zero pointer.
 */
package com.beldaza.rf;

import com.beldaza.BeldazaSDK;

public class Frame {
	/**
	 * Package-private, so these are visible only inside com.beldaza.rf.
	 */
	static final int Modulation_OOK = 0;
	static final int Coding_NRZ = 0;
	
	public native int getFrequency();
	public native int getPeriodUs();
	public native int getModulation();
	public native int getCoding();
	public native int getDataBitsSize();
	public native byte[] getData();
	
	public native int getPacketCount();
	public native Packet getPacket(int idx);

	static {
		BeldazaSDK.isLoaded();
	}
	
	private long _ptr;

	private native void cpp_delete(long ptr);
	private static native long cpp_new();
	private static native long cpp_new(Packet packet);
	private static native long cpp_new(long ptr);
	
	@Override
	public void finalize() {
		// _ptr is zeroed before cpp_delete, as in SimpleIP.
		long ptr = _ptr;
		_ptr = 0L;
		cpp_delete(ptr);
	}
	
	public Frame() throws UnsatisfiedLinkError {
		this(cpp_new());
	}
	
	public Frame(Packet packet) throws UnsatisfiedLinkError {
		this(cpp_new(packet));
	}
	
	public Frame(Frame original) throws UnsatisfiedLinkError {
		// Reads the original's pointer field directly, so the original must still be live.
		this(cpp_new(original._ptr));
	}
	
	/**
	 * Because every public constructor delegates here, a zero pointer from any cpp_new raises
	 * NullPointerException.
	 */
	private Frame(long ptr) {
		_ptr = ptr;
		if (_ptr == 0)
			throw new NullPointerException();
	}
}
