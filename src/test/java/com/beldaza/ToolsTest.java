package com.beldaza;

import static org.junit.Assert.*;

import com.beldaza.tools.Binary;
import com.beldaza.tools.Hexadecimal;
import com.beldaza.tools.IPAddress;
import org.junit.Test;

public class ToolsTest {
	@Test
	public void libraryLoadsFromTheClasses() {
		assertTrue(BeldazaSDK.isLoaded());
	}

	@Test
	public void binary() {
		assertEquals("00000101", Binary.fromBytes(new byte[] { 5 }));
		assertArrayEquals(new byte[] { 5, (byte) 0x80 }, Binary.toBytes("0000010110000000"));
		assertFalse(Binary.is("0101"));
		assertNull(Binary.toBytes("00000201"));
	}

	@Test
	public void hexadecimal() {
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, Hexadecimal.toBytes("0aFF"));
		assertEquals("0AFF", Hexadecimal.fromBytes(new byte[] { 0x0A, (byte) 0xFF }));
		assertEquals(11, Hexadecimal.toByte('b'));
		assertEquals(-1, Hexadecimal.toByte('g'));
		assertNull(Hexadecimal.toBytes("0aF"));
	}

	@Test
	public void ipAddress() {
		assertEquals(16, IPAddress.toBytes("::1").length);
		assertEquals("192.0.2.7", IPAddress.fromBytes(IPAddress.toBytes("192.0.2.7")));
		assertTrue(IPAddress.isV6("::1") && IPAddress.isV4(new byte[4]) && IPAddress.isV6(new byte[16]));
		assertFalse(IPAddress.isV4("300.1.2.3") || IPAddress.isV6("192.0.2.7"));
		assertNull(IPAddress.toBytes("300.1.2.3"));
	}
}
