/*
 * Unit tests of the conversion helpers, locator URL handling, and packet and frame encoding, none
 * of which needs a device.
 */
package com.beldaza;

import static com.beldaza.rf.Packet.*;
import static org.junit.Assert.*;

import com.beldaza.content.SimpleIPLocator;
import com.beldaza.rf.*;
import com.beldaza.tools.*;
import org.junit.Test;

public class SdkTest {
	@Test
	public void tools() {
		assertTrue(BeldazaSDK.isLoaded());
		// Round trips must give back the input, except that hex output is upper case, so "0aFF"
		// returns as "0AFF".
		assertEquals("00000101", Binary.fromBytes(Binary.toBytes("00000101")));
		assertEquals("0AFF", Hexadecimal.fromBytes(Hexadecimal.toBytes("0aFF")));
		assertEquals("::1", IPAddress.fromBytes(IPAddress.toBytes("::1")));
		// Each input is invalid: a digit 2 in binary, an odd count of hex digits, an octet of 300.
		// Each parser must answer null rather than throw.
		assertTrue(Binary.toBytes("00000201") == null && Hexadecimal.toBytes("0aF") == null && IPAddress.toBytes("300.1.2.3") == null);
	}

	@Test
	public void locatorUrl() {
		String url = "sp://pw@192.0.2.7?protocol=2&remoteHost=gw&remotePort=9&gateway=1&lock=1&timeout=5";
		SimpleIPLocator locator = new SimpleIPLocator(url), copy = new SimpleIPLocator(locator);
		assertTrue(locator.getGateway() && copy.equals(locator) && copy.hashCode() == locator.hashCode());
		copy.setIp(new byte[] { (byte) 192, 0, 2, 9 });
		// Changing only the IP rebuilds the URL with every parameter kept in place, so swapping
		// ".7" for ".9" in the source string gives the expected text.
		assertEquals(url.replace(".7", ".9"), copy.getUrl());
		assertNotEquals(locator, copy);
		assertThrows(UnsatisfiedLinkError.class, () -> new SimpleIPLocator("sp://pw@300.1.2.3"));
		assertThrows(UnsatisfiedLinkError.class, () -> new SimpleIPLocator("192.0.2.7"));
	}

	@Test
	public void packetsAndFrames() {
		for (int id : getList())
			assertEquals(id, getProtocolId(getProtocolName(id)));
		Packet packet = new Packet(Protocol_EV1527, generateAddress(Protocol_EV1527), Command_2);
		assertEquals(packet, new Frame(new Frame(packet)).getPacket(0));
		assertEquals("E8888888888E8888888E", Hexadecimal.fromBytes(new Frame(new Packet(Protocol_PT2262, 0x801, Command_ON)).getData()));
		// Each bad argument gives NullPointerException: command 7, protocol id 1, address 1 << 20
		// = 1048576, and a fourth argument that EV1527 refuses though RFY accepts one in the
		// device tests.
		assertThrows(NullPointerException.class, () -> new Packet(Protocol_EV1527, 1, 7));
		assertThrows(NullPointerException.class, () -> new Packet(1, 1, Command_ON));
		assertThrows(NullPointerException.class, () -> new Packet(Protocol_EV1527, 1 << 20, Command_ON));
		assertThrows(NullPointerException.class, () -> new Packet(Protocol_EV1527, 1, Command_ON, 1));
	}
}
