package com.beldaza.content;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleIPLocatorTest {
	static final String URL = "sp://pw@192.0.2.7?protocol=2&remoteHost=gw&remotePort=99&gateway=1&lock=1&timeout=500";

	@Test
	public void urlGivesItsFieldsAndComesBack() {
		SimpleIPLocator locator = new SimpleIPLocator(URL);
		assertEquals("pw", locator.getPassword());
		assertEquals("gw", locator.getRemoteHost());
		assertEquals(99, locator.getRemotePort());
		assertTrue(locator.getGateway() && locator.getLock());
		assertEquals(URL, locator.getUrl());
		locator.setIp(new byte[] { (byte) 192, 0, 2, 9 });
		assertEquals(URL.replace(".7", ".9"), locator.getUrl());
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
	public void refusesAnInvalidIpOrNoScheme() {
		assertThrows(UnsatisfiedLinkError.class, () -> new SimpleIPLocator("sp://pw@300.1.2.3"));
		assertThrows(UnsatisfiedLinkError.class, () -> new SimpleIPLocator("192.0.2.7"));
	}
}
