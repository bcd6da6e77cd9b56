package com.beldaza.content;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleIPLocatorTest {
	static final String URL = "sp://pw@192.0.2.7?protocol=2&remoteHost=gw.example&remotePort=1234&gateway=1&lock=1&timeout=500";

	@Test
	public void urlGivesItsFieldsAndComesBack() {
		SimpleIPLocator locator = new SimpleIPLocator(URL);
		assertEquals("pw", locator.getPassword());
		assertEquals("192.0.2.7", locator.getIp());
		assertEquals(2, locator.getProtocol());
		assertEquals("gw.example", locator.getRemoteHost());
		assertEquals(1234, locator.getRemotePort());
		assertTrue(locator.getGateway() && locator.getLock());
		assertEquals(500, locator.getTimeout());
		assertEquals(URL, locator.getUrl());
		locator.setIp(new byte[] { (byte) 192, 0, 2, 9 });
		locator.setIp("no ip");
		assertEquals(URL.replace(".7?", ".9?"), locator.getUrl());
	}

	@Test
	public void copyIsEqualUntilAFieldChanges() {
		SimpleIPLocator original = new SimpleIPLocator(URL), copy = new SimpleIPLocator(original);
		assertEquals(original, copy);
		assertEquals(original.hashCode(), copy.hashCode());
		copy.setTimeout(1000);
		assertNotEquals(original, copy);
	}

	@Test
	public void refusesAnInvalidIpOrAMissingScheme() {
		assertThrows(UnsatisfiedLinkError.class, () -> new SimpleIPLocator("sp://pw@300.1.2.3"));
		assertThrows(UnsatisfiedLinkError.class, () -> new SimpleIPLocator("192.0.2.7"));
	}
}
