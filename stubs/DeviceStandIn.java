// Stand-in for the radio device on this machine, not the device itself: a UDP server that answers the
// SDK's device protocol from state in memory, and "hears" what it is told to transmit.
// Run: java stubs/DeviceStandIn.java [port [password [temperatureC [illuminanceLux]]]]
import java.io.ByteArrayOutputStream;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

public class DeviceStandIn {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 23560, config = 0;
		String password = args.length > 1 ? args[1] : "0000", hostname = "airsend";
		int[] readings = { args.length > 2 ? (int) Math.round(Double.parseDouble(args[2]) * 10) : 215,
			args.length > 3 ? Integer.parseInt(args[3]) : 300, 26000000 }; // registers 5 to 7
		byte[] ipv4 = new byte[9];
		List<byte[]> store = new ArrayList<>(), frames = new ArrayList<>();
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		SocketAddress lockHolder = null;
		DatagramSocket socket = new DatagramSocket(port);
		System.out.println("DeviceStandIn ready on UDP port " + port);
		for (byte[] buffer = new byte[65536];;) {
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			socket.receive(request);
			ByteBuffer in = ByteBuffer.wrap(buffer, 0, request.getLength()), out = ByteBuffer.allocate(65536).put((byte) -1);
			SocketAddress from = request.getSocketAddress();
			int status = 255;
			try {
				int cmd = in.get(), flags = in.get(), found, reg;
				boolean forceNew = (flags & 2) != 0, ok = password.equals(new String(take(in, in.get() & 0xFF)));
				if (cmd != 12 && !ok)
					status = 3; // WRONG_PASSWORD
				else if (cmd != 12 && lockHolder != null && !lockHolder.equals(from))
					status = 4; // BUSY
				else if (cmd >= 5 && cmd <= 7) { // the store, by index or by the protocol and address of a packet
					byte[] packet = in.remaining() == 4 ? null : take(in, 17);
					found = packet == null ? in.getInt() : -1;
					for (int i = 0; packet != null && i < store.size(); i++)
						found = Arrays.equals(store.get(i), 0, 12, packet, 0, 12) ? i : found;
					boolean present = found >= 0 && found < store.size();
					if (cmd == 5 && present)
						out.put(store.get(found));
					else if (cmd == 6 && present)
						store.set(found, packet);
					else if (cmd == 6 && store.size() < 8)
						store.add(packet);
					else if (cmd == 6)
						status = 6; // DATA_LIMIT: the store is full
					else if (cmd == 7 && present)
						store.remove(found);
				} else
					switch (cmd * 16 + (reg = cmd == 3 || cmd == 4 ? in.get() : 0)) { // a command, and its register
						case 1 * 16 -> out.putInt(1).putInt(64); // OPEN: version, data size limit
						case 2 * 16 -> lockHolder = from.equals(lockHolder) ? null : lockHolder; // CLOSE
						case 3 * 16 + 1 -> out.put(hostname.getBytes());
						case 3 * 16 + 2 -> out.putInt(config);
						case 3 * 16 + 3 -> out.put(ipv4);
						case 3 * 16 + 5, 3 * 16 + 6, 3 * 16 + 7 -> out.putInt(readings[reg - 5]);
						case 3 * 16 + 8 -> out.putInt(store.size());
						case 3 * 16 + 9 -> out.putInt(8);
						case 4 * 16 + 1 -> hostname = new String(take(in, in.remaining()));
						case 4 * 16 + 2 -> config = in.getInt();
						case 4 * 16 + 3 -> in.get(ipv4);
						case 4 * 16 + 4 -> password = new String(take(in, in.remaining()));
						case 8 * 16 -> { // FRAME_WRITE: repeat count, configuration, power table, frame
							in.getInt();
							take(in, in.get() & 0xFF);
							take(in, in.get() & 0xFF);
							frames.add(take(in, in.remaining()));
						}
						case 9 * 16 -> { // FRAME_READ
							if (forceNew)
								frames.clear();
							if (!frames.isEmpty())
								out.put(frames.remove(0));
						}
						case 10 * 16 -> { // DATA_WRITE
							if (forceNew)
								heard.reset();
							out.putInt(in.remaining());
							heard.write(take(in, in.remaining()));
						}
						case 11 * 16 -> { // DATA_READ
							byte[] all = heard.toByteArray();
							int count = forceNew ? all.length : Math.min(in.getInt(), all.length);
							heard.reset();
							heard.write(all, count, all.length - count);
							out.put(all, 0, forceNew ? 0 : count);
						}
						case 12 * 16 -> password = "0000"; // FACTORY
						default -> status = 0; // UNKNOWN
					}
				if ((flags & 1) != 0 && status == 255 && cmd != 2)
					lockHolder = from;
			} catch (RuntimeException malformed) {
				status = 0;
			}
			out.put(0, (byte) status);
			socket.send(new DatagramPacket(out.array(), status == 255 ? out.position() : 1, from));
		}
	}

	static byte[] take(ByteBuffer in, int size) {
		byte[] bytes = new byte[size];
		in.get(bytes);
		return bytes;
	}
}
