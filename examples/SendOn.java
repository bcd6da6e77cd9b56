import com.beldaza.content.SimpleIPLocator;
import com.beldaza.devices.AirSend;
import com.beldaza.rf.Frame;
import com.beldaza.rf.Packet;
import com.beldaza.tools.Hexadecimal;

/** Sends a protocol's ON command through a device and decodes the frame that the device hears back. */
public class SendOn {
	public static void main(String[] args) throws Exception {
		int protocol = Packet.getProtocolId(args[1]);
		if (protocol == 0) {
			System.out.println("unknown protocol " + args[1]);
			return;
		}
		AirSend airSend = new AirSend(new SimpleIPLocator(args[0]));
		Packet packet = new Packet(protocol, Packet.generateAddress(protocol), Packet.Command_ON);
		Frame heard = new Frame();
		airSend.open();
		airSend.setBlockingTimeout(500);
		airSend.write(new Frame(packet), 1);
		airSend.read(heard, false);
		Packet decoded = heard.getPacket(0);
		System.out.printf("sent %s address %d command %d%n", args[1], packet.getSourceAddress(), packet.getCommand());
		System.out.printf("heard %d Hz, %d us, data %s%n", heard.getFrequency(), heard.getPeriodUs(), Hexadecimal.fromBytes(heard.getData()));
		System.out.println("decoded the same packet: " + packet.equals(decoded));
		System.out.println("temperature " + airSend.readTemperature() + " C");
		airSend.close();
	}
}
