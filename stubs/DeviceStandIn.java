// Stand-in for the radio device on this machine: a UDP server that answers the device protocol from
// memory and hears what it transmits. java stubs/DeviceStandIn.java [port [password [celsius [lux]]]]
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

public class DeviceStandIn {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 23560;
		String password = args.length > 1 ? args[1] : "0000";
		int temperature = args.length > 2 ? (int) Math.round(Double.parseDouble(args[2]) * 10) : 215;
		int illuminance = args.length > 3 ? Integer.parseInt(args[3]) : 300;
		Map<Integer, byte[]> registers = new HashMap<>(Map.of(1, "airsend".getBytes(), 2, new byte[4], 3, new byte[9]));
		List<byte[]> store = new ArrayList<>(), frames = new ArrayList<>();
		ByteBuffer heard = ByteBuffer.allocate(65536);
		SocketAddress lockHolder = null;
		DatagramSocket socket = new DatagramSocket(port);
		System.out.println("ready on port " + port);
		for (byte[] buffer = new byte[65536];;) {
			DatagramPacket request = new DatagramPacket(buffer, buffer.length);
			socket.receive(request);
			ByteBuffer in = ByteBuffer.wrap(buffer, 0, request.getLength()), out = ByteBuffer.allocate(65536).put((byte) -1);
			SocketAddress from = request.getSocketAddress();
			int status = 255;
			try {
				int cmd = in.get(), flags = in.get();
				boolean factory = cmd == 12, forceNew = (flags & 2) != 0, right = password.equals(new String(take(in, in.get() & 0xFF)));
				int reg = cmd == 3 || cmd == 4 ? in.get() : 0;
				if (!factory && !right)
					status = 3; // WRONG_PASSWORD
				else if (!factory && lockHolder != null && !lockHolder.equals(from))
					status = 4; // BUSY
				else if (cmd == 1) // OPEN: version, data size limit
					out.putInt(1).putInt(64);
				else if (cmd == 2 && from.equals(lockHolder)) // CLOSE
					lockHolder = null;
				else if (cmd == 3 && reg >= 5 && reg <= 9)
					out.putInt(new int[] { temperature, illuminance, 26000000, store.size(), 8 }[reg - 5]);
				else if (cmd == 3 && registers.containsKey(reg))
					out.put(registers.get(reg));
				else if (cmd == 4 && reg == 4)
					password = new String(take(in, in.remaining()));
				else if (cmd == 4 && reg >= 1 && reg <= 3)
					registers.put(reg, take(in, in.remaining()));
				else if (cmd >= 5 && cmd <= 7) { // the store, by index or by protocol and address
					byte[] packet = take(in, in.remaining());
					int found = packet.length == 4 ? ByteBuffer.wrap(packet).getInt() : -1;
					for (int i = 0; packet.length > 4 && i < store.size(); i++)
						found = Arrays.equals(store.get(i), 0, 12, packet, 0, 12) ? i : found;
					boolean present = found >= 0 && found < store.size();
					if (cmd == 5 && present)
						out.put(store.get(found));
					else if (cmd == 6 && present)
						store.set(found, packet);
					else if (cmd == 6 && store.size() < 8)
						store.add(packet);
					else if (cmd == 6)
						status = 6; // DATA_LIMIT
					else if (cmd == 7 && present)
						store.remove(found);
				} else if (cmd == 8) { // FRAME_WRITE: repeat count, configuration, power table, frame
					in.getInt();
					take(in, in.get() & 0xFF);
					take(in, in.get() & 0xFF);
					frames.add(take(in, in.remaining()));
				} else if (cmd == 9 && forceNew) // FRAME_READ
					frames.clear();
				else if (cmd == 9 && !frames.isEmpty())
					out.put(frames.remove(0));
				else if (cmd == 10) { // DATA_WRITE
					if (forceNew)
						heard.clear();
					out.putInt(in.remaining());
					heard.put(in);
				} else if (cmd == 11) { // DATA_READ
					if (forceNew)
						heard.clear();
					out.put(take(heard.flip(), Math.min(in.getInt(), heard.remaining())));
					heard.compact();
				} else if (factory)
					password = "0000";
				else if (cmd != 2 && cmd != 9)
					status = 0; // UNKNOWN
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
