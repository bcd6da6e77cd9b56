package com.beldaza.devices;

import static org.junit.Assert.*;

import com.beldaza.content.SimpleIPLocator;
import com.beldaza.rf.Frame;
import com.beldaza.rf.Packet;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import org.junit.Test;

public class AirSendTest extends StandInTest {
	static AirSend open(String url) throws Exception {
		AirSend airSend = new AirSend(new SimpleIPLocator(url));
		assertTrue(airSend.open());
		return airSend;
	}

	@Test
	public void opensAndReads() throws Exception {
		AirSend airSend = open(DEVICE);
		assertEquals(64, airSend.getDataSizeLimit());
		assertEquals(21.5, airSend.readTemperature(), 0);
		assertEquals(300, airSend.readIlluminance());
		airSend.close();
		assertFalse(airSend.isOpen());
	}

	@Test
	public void storesPackets() throws Exception {
		AirSend airSend = open(DEVICE);
		Packet first = new Packet(Packet.Protocol_DIO, 5, 1), second = new Packet(Packet.Protocol_RFY, 6, 5, 9), out = new Packet(Packet.Protocol_RFY, 6, 0);
		assertTrue(airSend.storePut(first) && airSend.storePut(second) && airSend.storePut(second));
		assertEquals(2, airSend.storeSize());
		assertTrue(airSend.storeGet(out) && out.equals(second));
		assertTrue(airSend.storeGet(0, out) && out.equals(first));
		assertTrue(airSend.storeDel(first) && airSend.storeDel(second));
		assertFalse(airSend.storeGet(0, out));
	}

	@Test
	public void hearsWhatItSends() throws Exception {
		AirSend airSend = open(DEVICE);
		Packet packet = new Packet(Packet.Protocol_AVD, 77, 3, 3);
		Frame heard = new Frame();
		airSend.setConfiguration(AirSend.buildConfigOOK(2400, 3, true, 8));
		assertTrue(airSend.write(new Frame(packet), 3) && airSend.read(heard, false));
		assertEquals(packet, heard.getPacket(0));
		assertEquals(3, airSend.write(new byte[] { 1, 2, 3 }, true));
		assertArrayEquals(new byte[] { 1, 2 }, airSend.read(2, false));
		assertEquals(SimpleIPException.DATA_LIMIT, code(() -> airSend.write(new byte[65], false)));
	}

	@Test
	public void reportsDeviceErrors() throws Exception {
		AirSend wrong = new AirSend(new SimpleIPLocator("sp://1@127.0.0.1"));
		assertEquals(SimpleIPException.WRONG_PASSWORD, code(wrong::open));
		wrong.setExceptions(false);
		assertEquals(-1, wrong.readIlluminance());
		assertEquals(SimpleIPException.CLOSED, wrong.getLastException().getCode());
		AirSend holder = open(DEVICE + "?lock=1");
		assertEquals(SimpleIPException.BUSY, code(new AirSend(new SimpleIPLocator(DEVICE))::open));
		holder.close();
	}

	@Test
	public void reportsConnectionErrors() throws Exception {
		assertFalse(open(DEVICE + "?remoteHost=localhost&gateway=1").isLocalConnected());
		try (DatagramSocket silent = new DatagramSocket()) {
			String url = DEVICE + "?remoteHost=localhost&remotePort=" + silent.getLocalPort() + "&gateway=1&timeout=99";
			assertEquals(SimpleIPException.TIMEOUT, code(new AirSend(new SimpleIPLocator(url))::open));
			silent.close();
			assertEquals(SimpleIPException.CONNECTION_LOST, code(new AirSend(new SimpleIPLocator(url))::open));
		}
	}

	@Test
	public void invalidSymbolsGiveNoPacket() throws Exception {
		try (DatagramSocket fake = new DatagramSocket()) {
			// OPEN, then a frame of PT2262's timing and size whose symbols are all 1111
			byte[][] replies = { { -1, 0, 0, 0, 1, 0, 0, 0, 64 }, { -1, 25, -35, 24, 0, 0, 0, 1, -112, 0, 0, 0, 0, 0, 80, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 } };
			new Thread(() -> {
				try {
					for (byte[] reply : replies) {
						DatagramPacket request = new DatagramPacket(new byte[99], 99);
						fake.receive(request);
						request.setData(reply);
						fake.send(request);
					}
				} catch (Exception closed) {
				}
			}).start();
			Frame heard = new Frame();
			assertTrue(open(DEVICE + "?remoteHost=localhost&remotePort=" + fake.getLocalPort() + "&gateway=1").read(heard, false));
			assertEquals(0, heard.getPacketCount());
		}
	}
}
