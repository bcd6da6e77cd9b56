package com.beldaza.rf;

import static org.junit.Assert.*;

import com.beldaza.tools.Hexadecimal;
import org.junit.Test;

public class PacketFrameTest {
	@Test
	public void everyIdMapsToItsNameAndBack() {
		for (int id : Packet.getList())
			assertEquals(id, Packet.getProtocolId(Packet.getProtocolName(id)));
		assertEquals("EV1527_1", Packet.getProtocolName(Packet.Protocol_EV1527_1));
	}

	@Test
	public void packetsComeBackFromTheirFrames() {
		Packet counted = new Packet(Packet.Protocol_RFY, Packet.generateAddress(Packet.Protocol_RFY), Packet.Command_2, 513);
		Packet copyable = new Packet(Packet.Protocol_EV1527, 0xFFFFF, Packet.Command_UP);
		assertEquals(2, counted.getValue());
		for (Packet packet : new Packet[] { counted, copyable }) {
			Frame frame = new Frame(new Frame(packet));
			assertEquals(1, frame.getPacketCount());
			assertEquals(packet, frame.getPacket(0));
		}
		assertNotEquals(copyable, new Packet(Packet.Protocol_EV1527, 0xFFFFF, Packet.Command_DOWN));
	}

	@Test
	public void frameSendsEachBitAsFourSymbols() {
		Frame frame = new Frame(new Packet(Packet.Protocol_PT2262, 0x801, Packet.Command_ON));
		assertEquals(80, frame.getDataBitsSize());
		assertEquals("E8888888888E8888888E", Hexadecimal.fromBytes(frame.getData()));
	}

	@Test
	public void refusesWhatTheProtocolDoesNotAllow() {
		assertThrows(NullPointerException.class, () -> new Packet(Packet.Protocol_EV1527, 1, 7));
		assertThrows(NullPointerException.class, () -> new Packet(1, 1, Packet.Command_ON));
		assertThrows(NullPointerException.class, () -> new Packet(Packet.Protocol_EV1527, 1 << 20, Packet.Command_ON));
		assertThrows(NullPointerException.class, () -> new Packet(Packet.Protocol_EV1527, 1, Packet.Command_ON, 1));
	}
}
