/*
 * Wraps a native RF packet made of a protocol id, a source address, a command and a rolling
 * counter. The Protocol_ and Command_ ints are the values the constructors take and the getters
 * return. Static natives query protocols by id: whether a protocol has a counter, whether it can
 * be copied, a generated address, and conversions between names and ids. Equality, hashing and
 * finalization are native.
 */
package com.beldaza.rf;

import com.beldaza.BeldazaSDK;

public class Packet {
	/**
	 * The ids are neither sequential nor sorted by name, and some sit next to each other (800 and
	 * 801, 4872 and 4873), so treat each as an opaque value.
	 */
	public static final int Protocol_EV1527 = 800;
	public static final int Protocol_EV1527_1 = 801;
	public static final int Protocol_PT2262 = 808;
	public static final int Protocol_DOOYA = 832;
	public static final int Protocol_OTI = 816;
	public static final int Protocol_EVF = 1360;
	public static final int Protocol_DIO = 1392;
	public static final int Protocol_ATR = 1312;
	public static final int Protocol_X10 = 1328;
	public static final int Protocol_B24 = 4896;
	public static final int Protocol_EQT = 4928;
	public static final int Protocol_HCTEL = 4944;
	public static final int Protocol_GSA = 4976;
	public static final int Protocol_B12 = 4872;
	public static final int Protocol_B12_1 = 4873;
	public static final int Protocol_GT7000 = 4880;
	public static final int Protocol_AVD = 13152;
	public static final int Protocol_V2E = 13184;
	public static final int Protocol_BLYP0 = 13155;
	public static final int Protocol_ASA = 13921;
	public static final int Protocol_RFY = 13920;
	public static final int Protocol_FLOR = 9056;
	public static final int Protocol_FLOX = 9057;
	public static final int Protocol_WSR = 25488;
	public static final int Protocol_MTH = 4915;
	
	/**
	 * Commands 0 to 6 are contiguous, and then the numbering jumps to 16 through 19.
	 */
	public static final int Command_OFF = 0;
	public static final int Command_ON = 1;
	public static final int Command_PROG = 2;
	public static final int Command_STOP = 3;
	public static final int Command_DOWN = 4;
	public static final int Command_UP = 5;
	public static final int Command_TOGGLE = 6;
	public static final int Command_0 = 16;
	public static final int Command_1 = 17;
	public static final int Command_2 = 18;
	public static final int Command_3 = 19;

	public static native boolean hasCounter(int protocol);
	public static native boolean isCopyable(int protocol);
	/**
	 * Returns a long, the same type as the constructors' sourceAddr.
	 */
	public static native long generateAddress(int protocol);
	
	/**
	 * This no-argument instance getter sits beside the static getProtocolId(String) overload
	 * further down.
	 */
	public native int getProtocolId();
	public native long getSourceAddress();
	public native int getCommand();
	public native int getValue();
	public native int getRollingCounter();

	/**
	 * Returns an int array that can be passed to getProtocolName one element at a time.
	 */
	public static native int[] getList();
	public static native String getProtocolName(int protocol);
	public static native int getProtocolId(String name);

	static {
		BeldazaSDK.isLoaded();
	}
	
	private long _ptr;

	private native void cpp_delete(long ptr);
	private static native long cpp_new(int protocolId, long sourceAddr, int command, int rollingCtr);
	private static native long cpp_new(long ptr);

	@Override
	public native int hashCode();
	@Override
	public native boolean equals(Object other);
	
	@Override
	protected native void finalize() throws Throwable;
	
	public Packet(int protocolId, long sourceAddr, int command) throws UnsatisfiedLinkError {
		// The three-argument form passes a rolling counter of 0, so new Packet(Protocol_DIO, addr,
		// Command_ON) calls cpp_new(1392, addr, 1, 0).
		this(cpp_new(protocolId, sourceAddr, command, 0));
	}
	
	public Packet(int protocolId, long sourceAddr, int command, int rollingCtr) throws UnsatisfiedLinkError {
		this(cpp_new(protocolId, sourceAddr, command, rollingCtr));
	}

	/**
	 * This constructor sets _ptr itself rather than going through Packet(long), so a zero result
	 * raises UnsatisfiedLinkError instead of NullPointerException.
	 */
	public Packet(Packet original) throws UnsatisfiedLinkError {
		// The original's pointer is read directly, so the original must still be live.
		_ptr = cpp_new(original._ptr);
		if (_ptr == 0)
			throw new UnsatisfiedLinkError();
	}
	
	/**
	 * Both public value constructors delegate here, so a zero from cpp_new becomes
	 * NullPointerException.
	 */
	private Packet(long ptr) {
		_ptr = ptr;
		if (_ptr == 0)
			throw new NullPointerException();
	}
}
