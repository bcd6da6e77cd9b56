/*
 * Command-line example taking a device locator URL and a protocol name: it sends that protocol's
 * ON command with a generated address, then reads one heard frame and prints its first packet,
 * timing, hex bytes and the device temperature, all between open and close.
 */
import com.beldaza.content.SimpleIPLocator;
import com.beldaza.devices.AirSend;
import com.beldaza.rf.*;
import com.beldaza.tools.Hexadecimal;

/** Sends a protocol's ON command through a device, then decodes the frame that it heard. */
public class SendOn {
	public static void main(String[] args) throws Exception {
		int protocol = Packet.getProtocolId(args[1]);
		AirSend airSend = new AirSend(new SimpleIPLocator(args[0]));
		Frame heard = new Frame();
		// An id of 0 marks an unknown name; nothing has been opened or sent yet.
		if (protocol == 0) {
			System.out.println("unknown protocol " + args[1]);
			return;
		}
		airSend.open();
		airSend.setBlockingTimeout(500);
		airSend.write(new Frame(new Packet(protocol, Packet.generateAddress(protocol), Packet.Command_ON)), 1);
		airSend.read(heard, false);
		Packet packet = heard.getPacket(0);
		System.out.println(args[1] + " address " + packet.getSourceAddress() + " command " + packet.getCommand());
		System.out.println(heard.getFrequency() + " Hz, " + heard.getPeriodUs() + " us, " + Hexadecimal.fromBytes(heard.getData()));
		System.out.println(airSend.readTemperature() + " C");
		airSend.close();
	}
}
