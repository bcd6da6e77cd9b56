package com.beldaza;

import static org.junit.Assert.*;

import com.beldaza.tools.Binary;
import com.beldaza.tools.Hexadecimal;
import com.beldaza.tools.IPAddress;
import org.junit.Test;

public class ToolsTest {
	@Test
	public void binary() {
		assertTrue(BeldazaSDK.isLoaded());
		assertEquals("00000101", Binary.fromBytes(new byte[] { 5 }));
		assertArrayEquals(new byte[] { 5, -128 }, Binary.toBytes("0000010110000000"));
		assertNull(Binary.toBytes("00000201"));
	}

	@Test
	public void hexadecimal() {
		assertArrayEquals(new byte[] { 10, -1 }, Hexadecimal.toBytes("0aFF"));
		assertEquals("0AFF", Hexadecimal.fromBytes(new byte[] { 10, -1 }));
		assertEquals(-1, Hexadecimal.toByte('g'));
		assertNull(Hexadecimal.toBytes("0aF"));
	}

	@Test
	public void ipAddress() {
		assertEquals("::1", IPAddress.fromBytes(IPAddress.toBytes("::1")));
		assertTrue(IPAddress.isV4(new byte[4]) && IPAddress.isV6("::1"));
		assertNull(IPAddress.toBytes("300.1.2.3"));
	}
}
