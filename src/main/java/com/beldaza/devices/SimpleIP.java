/*
 * Serves as the base for device handles: each subclass passes a native pointer up, and the shared
 * native calls (open state, lock, timeout, version, last exception) use it. Only the exceptions
 * flag is held in Java.
 */
package com.beldaza.devices;

import com.beldaza.BeldazaSDK;

public class SimpleIP {
	public native boolean isOpen();
	public native void close();
	
	public native void setLock(boolean bLock);
	public native boolean getLock();
	public native void setTimeout(int msec);
	public native int getTimeout();
	
	/**
	 * Defaults to true; in this class only getExceptions reads it.
	 */
	private boolean _exceptions = true;
	public void setExceptions(boolean bEnable) {
		_exceptions = bEnable;
	}
	public boolean getExceptions() {
		return _exceptions;
	}
	
	public native boolean isLocalConnected();
	public native int getVersion();
	public native int getDataSizeLimit();
	public native SimpleIPException getLastException();
	
	static {
		BeldazaSDK.isLoaded();
	}
	
	private long _ptr;

	/**
	 * Protected, so only subclasses supply the pointer; zero is rejected.
	 */
	protected SimpleIP(long ptr) {
		_ptr = ptr;
		if (_ptr == 0)
			throw new NullPointerException();
	}
	
	private native void cpp_delete(long ptr);
	
	@Override
	public void finalize() {
		// _ptr is cleared before cpp_delete, so the field no longer holds the address being freed.
		long ptr = _ptr;
		_ptr = 0L;
		cpp_delete(ptr);
	}
}
