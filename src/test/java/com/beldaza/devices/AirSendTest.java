package com.beldaza.devices;

import static org.junit.Assert.*;

import com.beldaza.content.SimpleIPLocator;
import com.beldaza.rf.Frame;
import com.beldaza.rf.Packet;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import org.junit.Test;

public class AirSendTest extends StandInTest {
	static AirSend open(String url) throws Exception {
		AirSend airSend = new AirSend(new SimpleIPLocator(url));
		assertTrue(airSend.open());
		return airSend;
	}

	@Test
	public void opensAndReadsTheDevice() throws Exception {
		AirSend airSend = open(DEVICE);
		assertTrue(airSend.isOpen() && airSend.isLocalConnected());
		assertEquals(1, airSend.getVersion());
		assertEquals(64, airSend.getDataSizeLimit());
		assertEquals(21.5, airSend.readTemperature(), 0);
		assertEquals(300, airSend.readIlluminance());
		assertEquals(26000000, airSend.getOscillator());
		assertNull(airSend.getLastException());
		airSend.close();
		assertFalse(airSend.isOpen());
	}

	@Test
	public void storesPackets() throws Exception {
		AirSend airSend = open(DEVICE);
		Packet first = new Packet(Packet.Protocol_DIO, 5, Packet.Command_ON), second = new Packet(Packet.Protocol_RFY, 6, Packet.Command_UP, 9);
		Packet out = new Packet(Packet.Protocol_RFY, 6, Packet.Command_OFF);
		assertTrue(airSend.storePut(first) && airSend.storePut(second) && airSend.storePut(second));
		assertEquals(2, airSend.storeSize());
		assertEquals(8, airSend.storeCapacity());
		assertTrue(airSend.storeGet(out));
		assertEquals(second, out);
		assertTrue(airSend.storeGet(0, out));
		assertEquals(first, out);
		assertTrue(airSend.storeDel(first) && airSend.storeDel(second));
		assertFalse(airSend.storeGet(0, out));
		airSend.close();
	}

	@Test
	public void hearsWhatItTransmits() throws Exception {
		AirSend airSend = open(DEVICE);
		Packet packet = new Packet(Packet.Protocol_AVD, 77, Packet.Command_STOP, 3);
		Frame heard = new Frame();
		airSend.setConfiguration(AirSend.buildConfigOOK(2400, 3, true, 8));
		assertArrayEquals(new byte[] { 0, 0, 9, 96, 0, 3, 1, 8 }, airSend.getConfiguration());
		airSend.setBlockingTimeout(100);
		assertFalse(airSend.read(heard, true));
		assertTrue(airSend.write(new Frame(packet), 3));
		assertTrue(airSend.read(heard, false));
		assertEquals(packet, heard.getPacket(0));
		assertEquals(3, airSend.write(new byte[] { 1, 2, 3 }, true));
		assertArrayEquals(new byte[] { 1, 2 }, airSend.read(2, false));
		assertArrayEquals(new byte[] { 3 }, airSend.read(5, false));
		assertEquals(SimpleIPException.DATA_LIMIT, code(() -> airSend.write(new byte[65], false)));
		airSend.close();
	}

	@Test
	public void reportsDeviceErrors() throws Exception {
		AirSend wrong = new AirSend(new SimpleIPLocator("sp://1111@127.0.0.1"));
		assertEquals(SimpleIPException.WRONG_PASSWORD, code(wrong::open));
		wrong.setExceptions(false);
		assertFalse(wrong.open());
		assertEquals(SimpleIPException.WRONG_PASSWORD, wrong.getLastException().getCode());
		assertEquals(-1, wrong.readIlluminance());
		assertEquals(SimpleIPException.CLOSED, wrong.getLastException().getCode());
		AirSend holder = open(DEVICE + "?lock=1"), other = new AirSend(new SimpleIPLocator(DEVICE));
		assertEquals(SimpleIPException.BUSY, code(other::open));
		holder.close();
		assertTrue(other.open());
		other.close();
	}

	@Test
	public void reportsConnectionErrors() throws Exception {
		AirSend gateway = open(DEVICE + "?remoteHost=localhost&gateway=1");
		assertFalse(gateway.isLocalConnected());
		gateway.close();
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			String through = DEVICE + "?remoteHost=127.0.0.1&remotePort=" + silent.getLocalPort() + "&gateway=1&timeout=100";
			assertEquals(SimpleIPException.TIMEOUT, code(new AirSend(new SimpleIPLocator(through))::open));
			silent.close();
			assertEquals(SimpleIPException.CONNECTION_LOST, code(new AirSend(new SimpleIPLocator(through))::open));
		}
	}

	@Test
	public void framesOfInvalidSymbolsGiveNoPacket() throws Exception {
		try (DatagramSocket fake = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// OPEN, then a frame of the size and timing of PT2262 whose symbols are all 1111
			byte[][] replies = { { -1, 0, 0, 0, 1, 0, 0, 0, 64 }, { -1, 25, -35, 24, 0, 0, 0, 1, -112, 0, 0, 0, 0, 0, 80, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 } };
			new Thread(() -> {
				try {
					for (byte[] reply : replies) {
						DatagramPacket request = new DatagramPacket(new byte[512], 512);
						fake.receive(request);
						fake.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
					}
				} catch (Exception closed) {
				}
			}).start();
			AirSend airSend = open(DEVICE + "?remoteHost=127.0.0.1&remotePort=" + fake.getLocalPort() + "&gateway=1");
			Frame heard = new Frame();
			assertTrue(airSend.read(heard, false));
			assertEquals(80, heard.getDataBitsSize());
			assertEquals(0, heard.getPacketCount());
		}
	}
}
