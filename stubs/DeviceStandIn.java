// Stand-in for the radio device on this machine, not the device itself: a UDP server that answers the
// SDK's device protocol from state in memory, and "hears" what it is told to transmit.
// Run: java stubs/DeviceStandIn.java [port [password [temperatureC [illuminanceLux]]]]
import java.io.ByteArrayOutputStream;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

public class DeviceStandIn {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 23560, capacity = 8, config = 0;
		String password = args.length > 1 ? args[1] : "0000", hostname = "airsend";
		int[] readings = { args.length > 2 ? (int) Math.round(Double.parseDouble(args[2]) * 10) : 215,
			args.length > 3 ? Integer.parseInt(args[3]) : 300, 26000000, 0, capacity }; // registers 5 to 9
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
				int cmd = in.get(), flags = in.get();
				String given = new String(rest(in, in.get() & 0xFF));
				if (cmd != 12 && !password.equals(given))
					status = 3; // WRONG_PASSWORD
				else if (cmd != 12 && lockHolder != null && !lockHolder.equals(from))
					status = 4; // BUSY
				else if (cmd == 1) // OPEN: version, data size limit
					out.putInt(1).putInt(64);
				else if (cmd == 2 && from.equals(lockHolder)) // CLOSE
					lockHolder = null;
				else if (cmd == 3 || cmd == 4) { // READ, WRITE a register
					boolean write = cmd == 4;
					int reg = in.get();
					if (reg == 1 && write)
						hostname = new String(rest(in, in.remaining()));
					else if (reg == 1)
						out.put(hostname.getBytes());
					else if (reg == 2 && write)
						config = in.getInt();
					else if (reg == 2)
						out.putInt(config);
					else if (reg == 3 && write)
						in.get(ipv4);
					else if (reg == 3)
						out.put(ipv4);
					else if (reg == 4 && write)
						password = new String(rest(in, in.remaining()));
					else if (reg >= 5 && reg <= 9 && !write)
						out.putInt(reg == 8 ? store.size() : readings[reg - 5]);
					else
						status = 0;
				} else if (cmd >= 5 && cmd <= 7) { // STORE_GET, STORE_PUT, STORE_DEL: by index, or by protocol and address
					byte[] packet = in.remaining() == 4 ? null : rest(in, 17);
					int found = packet == null ? in.getInt() : -1;
					for (int i = 0; packet != null && i < store.size(); i++)
						found = Arrays.equals(store.get(i), 0, 12, packet, 0, 12) ? i : found;
					boolean present = found >= 0 && found < store.size();
					if (cmd == 5 && present)
						out.put(store.get(found));
					else if (cmd == 6 && present)
						store.set(found, packet);
					else if (cmd == 6 && store.size() < capacity)
						store.add(packet);
					else if (cmd == 6)
						status = 6; // DATA_LIMIT
					else if (cmd == 7 && present)
						store.remove(found);
				} else if (cmd == 8) { // FRAME_WRITE: repeat count, configuration, power table, frame
					in.getInt();
					rest(in, in.get() & 0xFF);
					rest(in, in.get() & 0xFF);
					frames.add(rest(in, in.remaining()));
				} else if (cmd == 9) { // FRAME_READ
					if ((flags & 2) != 0)
						frames.clear();
					if (!frames.isEmpty())
						out.put(frames.remove(0));
				} else if (cmd == 10) { // DATA_WRITE
					if ((flags & 2) != 0)
						heard.reset();
					out.putInt(in.remaining());
					heard.write(rest(in, in.remaining()));
				} else if (cmd == 11) { // DATA_READ
					byte[] all = heard.toByteArray();
					int count = (flags & 2) != 0 ? 0 : Math.min(in.getInt(), all.length);
					heard.reset();
					heard.write(all, count, (flags & 2) != 0 ? 0 : all.length - count);
					out.put(all, 0, count);
				} else if (cmd == 12) // FACTORY
					password = "0000";
				else if (cmd != 2)
					status = 0; // UNKNOWN
				if ((flags & 1) != 0 && status == 255 && cmd != 2)
					lockHolder = from;
			} catch (RuntimeException malformed) {
				status = 0;
			}
			if (status != 255)
				out.clear().put((byte) status);
			socket.send(new DatagramPacket(out.array(), out.position(), from));
		}
	}

	static byte[] rest(ByteBuffer in, int size) {
		byte[] bytes = new byte[size];
		in.get(bytes);
		return bytes;
	}
}
