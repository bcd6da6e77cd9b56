package com.beldaza.devices;

import static com.beldaza.devices.SimpleIPException.*;
import static org.junit.Assert.*;

import com.beldaza.content.SimpleIPLocator;
import com.beldaza.rf.Frame;
import com.beldaza.rf.Packet;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** Runs against stubs/DeviceStandIn.java, which it starts on the device port. */
public class DeviceTest {
	static final String DEVICE = "sp://0000@127.0.0.1";
	static Process device;

	@BeforeClass
	public static void startDevice() throws Exception {
		device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DeviceStandIn.java", "23560", "0000", "21.5", "300").start();
		device.getInputStream().read();
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.destroy();
		device.waitFor();
	}

	static int code(ThrowingRunnable call) {
		return assertThrows(SimpleIPException.class, call).getCode();
	}

	static AirSend open(String query) throws Exception {
		AirSend airSend = new AirSend(new SimpleIPLocator(DEVICE + query));
		assertTrue(airSend.open());
		return airSend;
	}

	@Test
	public void readsAndStores() throws Exception {
		AirSend airSend = open("");
		Packet first = new Packet(Packet.Protocol_DIO, 5, 1), second = new Packet(Packet.Protocol_RFY, 6, 5, 9), out = new Packet(Packet.Protocol_RFY, 6, 0);
		assertEquals(64, airSend.getDataSizeLimit());
		assertEquals(21.5, airSend.readTemperature(), 0);
		assertEquals(300, airSend.readIlluminance());
		assertTrue(airSend.storePut(first) && airSend.storePut(second) && airSend.storePut(second) && airSend.storeSize() == 2);
		assertTrue(airSend.storeGet(out) && out.equals(second));
		assertTrue(airSend.storeGet(0, out) && out.equals(first));
		assertTrue(airSend.storeDel(first) && airSend.storeDel(second) && !airSend.storeGet(0, out));
		airSend.close();
		assertFalse(airSend.isOpen());
	}

	@Test
	public void hearsWhatItSends() throws Exception {
		AirSend airSend = open("");
		Packet packet = new Packet(Packet.Protocol_AVD, 77, 3, 3);
		Frame heard = new Frame();
		airSend.setConfiguration(AirSend.buildConfigOOK(2400, 3, true, 8));
		assertTrue(airSend.write(new Frame(packet), 3) && airSend.read(heard, false));
		assertEquals(packet, heard.getPacket(0));
		assertEquals(3, airSend.write(new byte[] { 1, 2, 3 }, true));
		assertArrayEquals(new byte[] { 1, 2 }, airSend.read(2, false));
		assertEquals(DATA_LIMIT, code(() -> airSend.write(new byte[65], false)));
	}

	@Test
	public void deviceErrors() throws Exception {
		AirSend wrong = new AirSend(new SimpleIPLocator("sp://1@127.0.0.1"));
		assertEquals(WRONG_PASSWORD, code(wrong::open));
		wrong.setExceptions(false);
		assertEquals(-1, wrong.readIlluminance());
		assertEquals(CLOSED, wrong.getLastException().getCode());
		AirSend holder = open("?lock=1");
		assertEquals(BUSY, code(new AirSend(new SimpleIPLocator(DEVICE))::open));
		holder.close();
	}

	@Test
	public void gatewayErrorsAndInvalidSymbols() throws Exception {
		assertFalse(open("?remoteHost=localhost&gateway=1").isLocalConnected());
		try (DatagramSocket fake = new DatagramSocket()) {
			// OPEN, then a frame of PT2262's timing and size whose symbols are all 1111, then nothing
			byte[][] replies = { { -1, 0, 0, 0, 1, 0, 0, 0, 64 }, { -1, 25, -35, 24, 0, 0, 0, 1, -112, 0, 0, 0, 0, 0, 80, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 } };
			new Thread(() -> {
				for (byte[] reply : replies)
					try {
						DatagramPacket request = new DatagramPacket(new byte[99], 99);
						fake.receive(request);
						request.setData(reply);
						fake.send(request);
					} catch (Exception closed) {
					}
			}).start();
			AirSend airSend = open("?remoteHost=localhost&gateway=1&timeout=99&remotePort=" + fake.getLocalPort());
			Frame heard = new Frame();
			assertTrue(airSend.read(heard, false));
			assertEquals(0, heard.getPacketCount());
			assertEquals(TIMEOUT, code(() -> airSend.read(heard, false)));
			fake.close();
			assertEquals(CONNECTION_LOST, code(() -> airSend.read(heard, false)));
		}
	}

	@Test
	public void settingsAndFactoryPassword() throws Exception {
		SimpleIPSettings settings = new SimpleIPSettings(new SimpleIPLocator(DEVICE));
		byte[] address = { (byte) 192, 0, 2, 7 };
		assertTrue(settings.writeHostname("kitchen") && settings.writeConfig(SimpleIPSettings.buildConfig(true, false, true)));
		assertTrue(settings.writeIPv4(address, 24, address));
		assertEquals("kitchen", settings.readHostname());
		assertEquals(5, settings.readConfig());
		assertArrayEquals(address, settings.readIPv4GatewayAddress());
		assertEquals(24, settings.readIPv4Mask());
		assertTrue(settings.writePassword("42".getBytes()) && settings.readIPv4Address() != null);
		assertEquals(WRONG_PASSWORD, code(new AirSend(new SimpleIPLocator(DEVICE))::open));
		assertTrue(new SimpleIPUpdater(new byte[] { 127, 0, 0, 1 }).writeFactoryPassword());
		open("").close();
	}
}
