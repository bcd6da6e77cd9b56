/*
 * Integration tests that drive AirSend, SimpleIPSettings and SimpleIPUpdater over UDP against one
 * local server process, started for the class and destroyed after it. The server listens on
 * loopback port 23560 with password 0000, and it keeps its password, lock and queues across tests,
 * so a test that changes them must restore them.
 */
package com.beldaza.devices;

import static com.beldaza.devices.SimpleIPException.*;
import static org.junit.Assert.*;

import com.beldaza.content.SimpleIPLocator;
import com.beldaza.rf.*;
import java.net.*;
import org.junit.*;
import org.junit.function.ThrowingRunnable;

public class DeviceTest {
	static Process device;

	@BeforeClass
	public static void start() throws Exception {
		device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DeviceStandIn.java").start();
		// Blocks until the server prints its ready line, which it does only after binding its
		// socket, so no request goes out too early.
		device.getInputStream().read();
	}

	@AfterClass
	public static void stop() throws Exception {
		device.destroy();
		device.waitFor();
	}

	/**
	 * Fails unless call throws SimpleIPException, and returns its code for comparison with the
	 * imported constants.
	 */
	static int code(ThrowingRunnable call) {
		return assertThrows(SimpleIPException.class, call).getCode();
	}

	static AirSend airSend(String query) {
		return new AirSend(new SimpleIPLocator("sp://0000@127.0.0.1" + query));
	}

	@Test
	public void storesSendsAndHears() throws Exception {
		AirSend airSend = airSend("");
		Packet packet = new Packet(Packet.Protocol_RFY, 6, Packet.Command_UP, 9), out = new Packet(packet.getProtocolId(), 6, 0);
		Frame heard = new Frame();
		// With no arguments the server reports a 64-byte data limit and 215 tenths of a degree,
		// expected here as 21.5.
		assertTrue(airSend.open() && airSend.getDataSizeLimit() == 64 && airSend.readTemperature() == 21.5);
		// storeGet(out) fills out from the matching stored entry, which is why out then equals
		// packet.
		assertTrue(airSend.storePut(packet) && airSend.storeGet(out) && out.equals(packet) && airSend.storeSize() == 1);
		assertTrue(airSend.storeDel(packet) && !airSend.storeGet(0, out));
		assertTrue(airSend.write(new Frame(packet), 3) && airSend.read(heard, false) && packet.equals(heard.getPacket(0)));
		assertEquals(3, airSend.write(new byte[] { 1, 2, 3 }, true));
		assertArrayEquals(new byte[] { 1, 2 }, airSend.read(2, false));
		// The server accepts raw data of any size, so this DATA_LIMIT comes from AirSend checking
		// 65 bytes against the 64 reported at open.
		assertEquals(DATA_LIMIT, code(() -> airSend.write(new byte[65], false)));
		airSend.close();
		assertFalse(airSend.isOpen());
	}

	@Test
	public void errors() throws Exception {
		AirSend wrong = new AirSend(new SimpleIPLocator("sp://1@127.0.0.1")), holder = airSend("?lock=1");
		assertEquals(WRONG_PASSWORD, code(wrong::open));
		wrong.setExceptions(false);
		// With exceptions off, the failing call returns -1 and keeps its error, which is CLOSED
		// because wrong never opened.
		assertTrue(wrong.readIlluminance() == -1 && wrong.getLastException().getCode() == CLOSED && holder.open());
		// The server ties the lock to the sender's address and port, so any other client gets BUSY
		// until holder closes.
		assertEquals(BUSY, code(airSend("")::open));
		holder.close();
		// FRAME_WRITE sent as is: a frame of PT2262's timing and size whose symbols are all 1111
		byte[] write = { 8, 0, 4, 48, 48, 48, 48, 0, 0, 0, 1, 0, 0, 25, -35, 24, 0, 0, 0, 1, -112, 0, 0, 0, 0, 0, 80, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		Frame heard = new Frame();
		try (DatagramSocket socket = new DatagramSocket()) {
			// Sent straight to the server's port, so the frame waits in its queue for the gateway
			// read below.
			socket.send(new DatagramPacket(write, write.length, InetAddress.getLoopbackAddress(), 23560));
			AirSend gateway = airSend("?remoteHost=localhost&gateway=1"), silent = airSend("?remoteHost=localhost&gateway=1&timeout=99&remotePort=" + socket.getLocalPort());
			assertTrue(gateway.open() && !gateway.isLocalConnected() && gateway.read(heard, false) && heard.getPacketCount() == 0);
			// silent's remotePort is this test's socket, which receives but never replies, hence
			// TIMEOUT. Once that socket is closed, nothing listens there and open fails with
			// CONNECTION_LOST instead.
			assertEquals(TIMEOUT, code(silent::open));
			socket.close();
			assertEquals(CONNECTION_LOST, code(silent::open));
		}
	}

	@Test
	public void settingsAndFactoryPassword() throws Exception {
		SimpleIPSettings settings = new SimpleIPSettings(new SimpleIPLocator("sp://0000@127.0.0.1"));
		byte[] address = { (byte) 192, 0, 2, 7 };
		// buildConfig(true, false, true) reads back as 5, binary 101.
		assertTrue(settings.writeHostname("hall") && settings.writeConfig(SimpleIPSettings.buildConfig(true, false, true)) && settings.writeIPv4(address, 24, address));
		assertTrue(settings.readHostname().equals("hall") && settings.readConfig() == 5 && settings.readIPv4Mask() == 24);
		assertArrayEquals(address, settings.readIPv4GatewayAddress());
		assertTrue(settings.writePassword("42".getBytes()) && settings.readIPv4Address() != null);
		assertEquals(WRONG_PASSWORD, code(airSend("")::open));
		// The factory-password write resets the server to 0000 without the current password,
		// restoring it for the other tests.
		assertTrue(new SimpleIPUpdater(new byte[] { 127, 0, 0, 1 }).writeFactoryPassword() && airSend("").open());
	}
}
