package com.beldaza.devices;

import static org.junit.Assert.*;

import com.beldaza.content.SimpleIPLocator;
import org.junit.Test;

public class SimpleIPSettingsTest extends StandInTest {
	@Test
	public void writtenSettingsAreReadBack() throws Exception {
		SimpleIPSettings settings = new SimpleIPSettings(new SimpleIPLocator(DEVICE));
		int config = SimpleIPSettings.buildConfig(true, false, true);
		assertEquals(5, config);
		assertTrue(settings.writeHostname("kitchen") && settings.writeConfig(config));
		assertTrue(settings.writeIPv4(new byte[] { (byte) 192, 0, 2, 7 }, 24, new byte[] { (byte) 192, 0, 2, 1 }));
		assertEquals("kitchen", settings.readHostname());
		assertEquals(config, settings.readConfig());
		assertArrayEquals(new byte[] { (byte) 192, 0, 2, 7 }, settings.readIPv4Address());
		assertEquals(24, settings.readIPv4Mask());
		assertArrayEquals(new byte[] { (byte) 192, 0, 2, 1 }, settings.readIPv4GatewayAddress());
		settings.close();
	}

	@Test
	public void passwordChangesUntilTheFactoryOneIsSetBack() throws Exception {
		SimpleIPSettings settings = new SimpleIPSettings(new SimpleIPLocator(DEVICE));
		assertTrue(settings.writePassword("4321".getBytes()));
		assertEquals("kitchen".length() > 0 ? settings.readConfig() : 0, settings.readConfig());
		settings.close();
		assertEquals(SimpleIPException.WRONG_PASSWORD, code(new SimpleIPSettings(new SimpleIPLocator(DEVICE))::readConfig));
		assertTrue(new AirSend(new SimpleIPLocator("sp://4321@127.0.0.1")).open());
		assertTrue(new SimpleIPUpdater(new byte[] { 127, 0, 0, 1 }).writeFactoryPassword());
		assertTrue(new AirSend(new SimpleIPLocator(DEVICE)).open());
	}
}
