package com.beldaza.devices;

import static org.junit.Assert.*;

import com.beldaza.content.SimpleIPLocator;
import org.junit.Test;

public class SimpleIPSettingsTest extends StandInTest {
	@Test
	public void settingsAreReadBack() throws Exception {
		SimpleIPSettings settings = new SimpleIPSettings(new SimpleIPLocator(DEVICE));
		byte[] address = { (byte) 192, 0, 2, 7 }, gateway = { (byte) 192, 0, 2, 1 };
		assertTrue(settings.writeHostname("kitchen") && settings.writeConfig(SimpleIPSettings.buildConfig(true, false, true)));
		assertTrue(settings.writeIPv4(address, 24, gateway));
		assertEquals("kitchen", settings.readHostname());
		assertEquals(5, settings.readConfig());
		assertArrayEquals(address, settings.readIPv4Address());
		assertEquals(24, settings.readIPv4Mask());
		assertArrayEquals(gateway, settings.readIPv4GatewayAddress());
	}

	@Test
	public void factoryPasswordComesBack() throws Exception {
		assertTrue(new SimpleIPSettings(new SimpleIPLocator(DEVICE)).writePassword("42".getBytes()));
		assertEquals(SimpleIPException.WRONG_PASSWORD, code(new AirSend(new SimpleIPLocator(DEVICE))::open));
		assertTrue(new AirSend(new SimpleIPLocator("sp://42@127.0.0.1")).open());
		assertTrue(new SimpleIPUpdater(new byte[] { 127, 0, 0, 1 }).writeFactoryPassword());
		assertTrue(new AirSend(new SimpleIPLocator(DEVICE)).open());
	}
}
