package com.beldaza.rf;

import static org.junit.Assert.*;

import com.beldaza.tools.Hexadecimal;
import org.junit.Test;

public class PacketFrameTest {
	@Test
	public void everyIdMapsToItsNameAndBack() {
		assertEquals(25, Packet.getList().length);
		for (int id : Packet.getList())
			assertEquals(id, Packet.getProtocolId(Packet.getProtocolName(id)));
		assertEquals("EV1527_1", Packet.getProtocolName(Packet.Protocol_EV1527_1));
		assertEquals(0, Packet.getProtocolId("NONE"));
	}

	@Test
	public void packetsComeBackFromTheirFrames() {
		Packet withCounter = new Packet(Packet.Protocol_RFY, Packet.generateAddress(Packet.Protocol_RFY), Packet.Command_2, 513);
		Packet without = new Packet(Packet.Protocol_EV1527, 0xFFFFF, Packet.Command_UP);
		assertTrue(Packet.hasCounter(Packet.Protocol_RFY) && Packet.isCopyable(Packet.Protocol_EV1527));
		assertEquals(2, withCounter.getValue());
		assertEquals(-1, without.getValue());
		for (Packet packet : new Packet[] { withCounter, without }) {
			Frame frame = new Frame(new Frame(packet));
			assertEquals(1, frame.getPacketCount());
			assertEquals(packet, frame.getPacket(0));
			assertEquals(packet.hashCode(), frame.getPacket(0).hashCode());
			assertNull(frame.getPacket(1));
		}
		assertNotEquals(without, new Packet(Packet.Protocol_EV1527, 0xFFFFF, Packet.Command_DOWN));
	}

	@Test
	public void frameSendsEachBitAsFourSymbols() {
		Frame frame = new Frame(new Packet(Packet.Protocol_PT2262, 0x801, Packet.Command_ON));
		assertEquals(433920000, frame.getFrequency());
		assertEquals(400, frame.getPeriodUs());
		assertEquals(Frame.Modulation_OOK, frame.getModulation());
		assertEquals(Frame.Coding_NRZ, frame.getCoding());
		assertEquals(80, frame.getDataBitsSize());
		assertEquals("E8888888888E8888888E", Hexadecimal.fromBytes(frame.getData()));
		assertEquals(0, new Frame().getPacketCount());
	}

	@Test
	public void refusesWhatNoProtocolAllows() {
		assertThrows(NullPointerException.class, () -> new Packet(Packet.Protocol_EV1527, 1, 7));
		assertThrows(NullPointerException.class, () -> new Packet(1, 1, Packet.Command_ON));
		assertThrows(NullPointerException.class, () -> new Packet(Packet.Protocol_EV1527, 1 << 20, Packet.Command_ON));
		assertThrows(NullPointerException.class, () -> new Packet(Packet.Protocol_EV1527, 1, Packet.Command_ON, 1));
		assertEquals(0, Packet.generateAddress(1));
	}
}
