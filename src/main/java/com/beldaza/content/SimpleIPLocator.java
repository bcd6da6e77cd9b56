/*
 * Wraps a native object that holds the settings used to reach a device: URL, IP, password,
 * protocol, remote host and port, lock, gateway flag and timeout. Every accessor is native, and
 * the Java side keeps only the object's address in _ptr. Instances are handed to the AirSend and
 * SimpleIPSettings constructors, which build device handles from them. Equality and hashing are
 * also decided natively.
 */
package com.beldaza.content;

import com.beldaza.BeldazaSDK;

public class SimpleIPLocator {
	public native void setUrl(String url);
	public native String getUrl();
	/**
	 * The IP and password each have a byte[] overload and a String overload.
	 */
	public native void setIp(byte[] ip);
	public native void setIp(String ip);
	public native String getIp();
	public native void setPassword(byte[] pswd);
	public native void setPassword(String pswd);
	public native String getPassword();
	public native void setProtocol(int protocol);
	public native int getProtocol();
	public native void setRemoteHost(String host);
	public native String getRemoteHost();
	public native void setRemotePort(int port);
	public native int getRemotePort();
	public native void setLock(boolean lock);
	public native boolean getLock();
	public native void setGateway(boolean gateway);
	public native boolean getGateway();
	public native void setTimeout(int timeout);
	public native int getTimeout();

	static {
		// Touching BeldazaSDK runs its static initializer, which loads the native library before
		// any native call here.
		BeldazaSDK.isLoaded();
	}
	
	/**
	 * The native object's address; each constructor rejects zero, so a constructed instance always
	 * holds a nonzero value.
	 */
	private long _ptr;
	
	private native void cpp_delete(long ptr);
	private static native long cpp_new();
	private static native long cpp_new(String url);
	private static native long cpp_new(long ptr);

	/**
	 * A zero result from this constructor raises NullPointerException, while the other two
	 * constructors raise UnsatisfiedLinkError.
	 */
	public SimpleIPLocator() throws UnsatisfiedLinkError {
		_ptr = cpp_new();
		if (_ptr == 0)
			throw new NullPointerException();
	}

	public SimpleIPLocator(String url) throws UnsatisfiedLinkError {
		_ptr = cpp_new(url);
		if (_ptr == 0)
			throw new UnsatisfiedLinkError();
	}

	public SimpleIPLocator(SimpleIPLocator original) throws UnsatisfiedLinkError {
		// The new native object is built from the original's address, read directly from its
		// field, so the original must still be live.
		_ptr = cpp_new(original._ptr);
		if (_ptr == 0)
			throw new UnsatisfiedLinkError();
	}

	/**
	 * These native overrides decide equality and hashing, not Java object identity.
	 */
	@Override
	public native int hashCode();
	@Override
	public native boolean equals(Object other);

	@Override
	protected native void finalize() throws Throwable;
}
