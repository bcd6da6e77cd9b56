// Stand-in for the radio device on this machine, not the device itself: a UDP server that answers the
// SDK's device protocol from state kept in memory. What it is told to transmit, it "hears" back.
// Run: java stubs/DeviceStandIn.java [port [password [temperatureC [illuminanceLux]]]]
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceStandIn {
	static final int VERSION = 1, DATA_SIZE_LIMIT = 64, STORE_CAPACITY = 8, OSCILLATOR = 26000000;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 23560;
		String factoryPassword = "0000", password = args.length > 1 ? args[1] : factoryPassword;
		int temperature = args.length > 2 ? (int) Math.round(Double.parseDouble(args[2]) * 10) : 215;
		int illuminance = args.length > 3 ? Integer.parseInt(args[3]) : 300;
		String hostname = "airsend";
		int config = 0;
		byte[] ipv4 = new byte[9];
		List<byte[]> store = new ArrayList<>(), frames = new ArrayList<>();
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		SocketAddress lockHolder = null;
		DatagramSocket socket = new DatagramSocket(port);
		System.out.println("DeviceStandIn ready on UDP port " + port);
		byte[] buffer = new byte[65536];
		while (true) {
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			socket.receive(request);
			ByteBuffer in = ByteBuffer.wrap(buffer, 0, request.getLength()), out = ByteBuffer.allocate(65536);
			SocketAddress from = request.getSocketAddress();
			int status = 255;
			out.put((byte) status);
			try {
				int cmd = in.get(), flags = in.get();
				byte[] given = new byte[in.get() & 0xFF];
				in.get(given);
				boolean forceNew = (flags & 2) != 0;
				if (cmd != 12 && !password.equals(new String(given)))
					status = 3;
				else if (cmd != 12 && lockHolder != null && !lockHolder.equals(from))
					status = 4;
				else {
					if ((flags & 1) != 0 && cmd != 2)
						lockHolder = from;
					int reg = cmd == 3 || cmd == 4 ? in.get() : 0;
					if (cmd == 1) // OPEN
						out.putInt(VERSION).putInt(DATA_SIZE_LIMIT);
					else if (cmd == 2 && from.equals(lockHolder)) // CLOSE
						lockHolder = null;
					else if (cmd == 3 && reg == 1)
						out.put(hostname.getBytes());
					else if (cmd == 3 && reg == 2)
						out.putInt(config);
					else if (cmd == 3 && reg == 3)
						out.put(ipv4);
					else if (cmd == 3 && reg >= 5 && reg <= 9)
						out.putInt(new int[] { temperature, illuminance, OSCILLATOR, store.size(), STORE_CAPACITY }[reg - 5]);
					else if (cmd == 4 && reg == 1)
						hostname = new String(rest(in));
					else if (cmd == 4 && reg == 2)
						config = in.getInt();
					else if (cmd == 4 && reg == 3)
						in.get(ipv4);
					else if (cmd == 4 && reg == 4)
						password = new String(rest(in));
					else if (cmd >= 5 && cmd <= 7) { // STORE_GET, STORE_PUT, STORE_DEL
						int found = -1;
						byte[] packet = in.remaining() == 4 ? null : new byte[17];
						if (packet == null)
							found = in.getInt();
						else
							in.get(packet);
						for (int i = 0; i < store.size() && packet != null; i++)
							if (Arrays.equals(store.get(i), 0, 12, packet, 0, 12)) // same protocol and address
								found = i;
						boolean present = found >= 0 && found < store.size();
						if (cmd == 5 && present)
							out.put(store.get(found));
						else if (cmd == 6 && present)
							store.set(found, packet);
						else if (cmd == 6 && store.size() >= STORE_CAPACITY)
							status = 6;
						else if (cmd == 6)
							store.add(packet);
						else if (cmd == 7 && present)
							store.remove(found);
					} else if (cmd == 8) { // FRAME_WRITE: repeat count, configuration, power table, frame
						in.getInt();
						in.get(new byte[in.get() & 0xFF]);
						in.get(new byte[in.get() & 0xFF]);
						frames.add(rest(in));
					} else if (cmd == 9) { // FRAME_READ
						if (forceNew)
							frames.clear();
						if (!frames.isEmpty())
							out.put(frames.remove(0));
					} else if (cmd == 10) { // DATA_WRITE
						if (forceNew)
							heard.reset();
						out.putInt(in.remaining());
						heard.write(rest(in));
					} else if (cmd == 11) { // DATA_READ
						byte[] all = heard.toByteArray();
						int count = forceNew ? 0 : Math.min(in.getInt(), all.length);
						heard.reset();
						heard.write(all, count, forceNew ? 0 : all.length - count);
						out.put(all, 0, count);
					} else if (cmd == 12) // FACTORY
						password = factoryPassword;
					else if (cmd != 2)
						status = 0;
				}
			} catch (RuntimeException malformed) {
				status = 0;
			}
			if (status != 255)
				out.clear().put((byte) status);
			socket.send(new DatagramPacket(out.array(), out.position(), from));
		}
	}

	static byte[] rest(ByteBuffer in) {
		byte[] bytes = new byte[in.remaining()];
		in.get(bytes);
		return bytes;
	}
}
