// Native side of the com.beldaza SDK. Each Java object keeps the address of its C++ struct in _ptr.
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <poll.h>
#include <unistd.h>
#include <cstring>
#include <random>
#include <sstream>
#include <vector>
using namespace std;
typedef string Bytes;

// A macro a class; o is the object, or the class of a static method.
#define JNI(ret, name, ...) extern "C" JNIEXPORT ret JNICALL Java_com_beldaza_##name(JNIEnv* e, jobject o, ##__VA_ARGS__)
#define TOOLS(ret, name, ...) JNI(ret, tools_##name, ##__VA_ARGS__)
#define LOCATOR(ret, name, ...) JNI(ret, content_SimpleIPLocator_##name, ##__VA_ARGS__)
#define PACKET(ret, name, ...) JNI(ret, rf_Packet_##name, ##__VA_ARGS__)
#define FRAME(ret, name, ...) JNI(ret, rf_Frame_##name, ##__VA_ARGS__)
#define EXCEPTION(ret, name, ...) JNI(ret, devices_SimpleIPException_##name, ##__VA_ARGS__)
#define SIMPLEIP(ret, name, ...) JNI(ret, devices_SimpleIP_##name, ##__VA_ARGS__)
#define AIRSEND(ret, name, ...) JNI(ret, devices_AirSend_##name, ##__VA_ARGS__)
#define SETTINGS(ret, name, ...) JNI(ret, devices_SimpleIPSettings_##name, ##__VA_ARGS__)
#define UPDATER(ret, name, ...) JNI(ret, devices_SimpleIPUpdater_##name, ##__VA_ARGS__)

static jfieldID field(JNIEnv* e, jobject o, const char* name, const char* sig) { return e->GetFieldID(e->GetObjectClass(o), name, sig); }
template <class T> static T* self(JNIEnv* e, jobject o) { return (T*)e->GetLongField(o, field(e, o, "_ptr", "J")); }

#define GET(CLASS, T, type, name, value) CLASS(type, name) { return self<T>(e, o)->value; }
#define FIELD(CLASS, T, type, Name, member) \
	CLASS(void, set##Name, type v) { self<T>(e, o)->member = v; } \
	GET(CLASS, T, type, get##Name, member)
#define DELETE(CLASS, T) CLASS(void, cpp_1delete, jlong p) { delete (T*)p; }
#define COPY(CLASS, T) CLASS(jlong, cpp_1new__J, jlong p) { return p ? (jlong) new T(*(T*)p) : 0; }
// equals and hashCode compare a key of the struct.
#define OBJECT(CLASS, T, key) \
	DELETE(CLASS, T) \
	CLASS(void, finalize) { delete self<T>(e, o); e->SetLongField(o, field(e, o, "_ptr", "J"), 0); } \
	CLASS(jint, hashCode) { return hash<Bytes>()(key(*self<T>(e, o))); } \
	CLASS(jboolean, equals, jobject b) { \
		return b && e->IsSameObject(e->GetObjectClass(o), e->GetObjectClass(b)) && key(*self<T>(e, o)) == key(*self<T>(e, b)); \
	}

static string str(JNIEnv* e, jstring s) {
	const char* c = s ? e->GetStringUTFChars(s, nullptr) : "";
	string r = c;
	if (s)
		e->ReleaseStringUTFChars(s, c);
	return r;
}

static jstring text(JNIEnv* e, const string& s) { return e->NewStringUTF(s.c_str()); }

static Bytes bytes(JNIEnv* e, jbyteArray a) {
	Bytes r(a ? e->GetArrayLength(a) : 0, 0);
	if (a)
		e->GetByteArrayRegion(a, 0, r.size(), (jbyte*)&r[0]);
	return r;
}

static jbyteArray jbytes(JNIEnv* e, const Bytes& b) {
	jbyteArray a = e->NewByteArray(b.size());
	e->SetByteArrayRegion(a, 0, b.size(), (const jbyte*)b.data());
	return a;
}

/** Big-endian integers of n bytes, as on the wire. */
static Bytes num(uint64_t v, int n) {
	Bytes b;
	while (n--)
		b += char(v >> 8 * n);
	return b;
}

static jlong get(const Bytes& b, size_t at, int n) {
	uint64_t v = 0;
	while (n--)
		v = v << 8 | (uint8_t)b[at++];
	return v;
}

// ---- tools

static const char digits[] = "0123456789ABCDEFabcdef";

TOOLS(jbyte, Hexadecimal_toByte, jchar c) {
	return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

/** Binary has 1 bit a digit, Hexadecimal 4. */
static bool isDigits(const string& t, int bits) {
	return !t.empty() && t.size() * bits % 8 == 0 && t.find_first_not_of(bits == 1 ? "01" : digits) == string::npos;
}

static jstring toDigits(JNIEnv* e, jbyteArray a, int bits) {
	string t;
	for (unsigned char c : bytes(e, a))
		for (int i = 8 - bits; i >= 0; i -= bits)
			t += digits[c >> i & ((1 << bits) - 1)];
	return a ? text(e, t) : nullptr;
}

static jbyteArray fromDigits(JNIEnv* e, jstring s, int bits) {
	string t = str(e, s);
	Bytes b(t.size() * bits / 8, 0);
	bool ok = isDigits(t, bits);
	for (size_t i = 0; i < t.size() && ok; i++)
		b[i * bits / 8] |= Java_com_beldaza_tools_Hexadecimal_toByte(e, s, t[i]) << (8 - bits - i * bits % 8);
	return ok ? jbytes(e, b) : nullptr;
}

#define DIGITS(Class, bits) \
	TOOLS(jboolean, Class##_is, jstring s) { return isDigits(str(e, s), bits); } \
	TOOLS(jbyteArray, Class##_toBytes, jstring s) { return fromDigits(e, s, bits); } \
	TOOLS(jstring, Class##_fromBytes, jbyteArray a) { return toDigits(e, a, bits); }
DIGITS(Binary, 1)
DIGITS(Hexadecimal, 4)

static Bytes ipBytes(const string& ip) {
	unsigned char b[16];
	return Bytes((char*)b, inet_pton(AF_INET, ip.c_str(), b) == 1 ? 4 : inet_pton(AF_INET6, ip.c_str(), b) == 1 ? 16 : 0);
}

static string ipText(const Bytes& b) {
	char t[INET6_ADDRSTRLEN] = "";
	if (b.size() == 4 || b.size() == 16)
		inet_ntop(b.size() == 4 ? AF_INET : AF_INET6, b.data(), t, sizeof t);
	return t;
}

#define IS(V, n) \
	TOOLS(jboolean, IPAddress_is##V##__Ljava_lang_String_2, jstring s) { return ipBytes(str(e, s)).size() == n; } \
	TOOLS(jboolean, IPAddress_is##V##___3B, jbyteArray a) { return bytes(e, a).size() == n; }
IS(V4, 4)
IS(V6, 16)

TOOLS(jbyteArray, IPAddress_toBytes, jstring s) {
	Bytes b = ipBytes(str(e, s));
	return b.empty() ? nullptr : jbytes(e, b);
}

TOOLS(jstring, IPAddress_fromBytes, jbyteArray a) {
	string t = ipText(bytes(e, a));
	return t.empty() ? nullptr : text(e, t);
}

// ---- SimpleIPLocator

const int DevicePort = 23560;

struct Locator {
	string ip, password, remoteHost;
	jint protocol = 0, remotePort = DevicePort, timeout = 1000;
	jboolean lock = false, gateway = false;
};

/** The keys that differ from the defaults. */
static Bytes url(const Locator& l) {
	string q;
	auto add = [&](bool on, string key, const string& value) { q += on ? (q.empty() ? "?" : "&") + key + "=" + value : ""; };
	add(l.protocol, "protocol", to_string(l.protocol));
	add(!l.remoteHost.empty(), "remoteHost", l.remoteHost);
	add(l.remotePort != DevicePort, "remotePort", to_string(l.remotePort));
	add(l.gateway, "gateway", "1");
	add(l.lock, "lock", "1");
	add(l.timeout != 1000, "timeout", to_string(l.timeout));
	return "sp://" + (l.password.empty() ? "" : l.password + "@") + l.ip + q;
}

static bool parseUrl(const string& u, Locator& out) {
	if (u.compare(0, 5, "sp://"))
		return false;
	size_t q = min(u.find('?'), u.size()), at = max(u.rfind('@', q) + 1, size_t(5));
	Locator l;
	l.password = u.substr(5, max(at, size_t(6)) - 6);
	l.ip = u.substr(at, q - at);
	istringstream query(u.substr(min(q + 1, u.size())));
	for (string kv; getline(query, kv, '&');) {
		string key = kv.substr(0, kv.find('=')), value = kv.substr(min(key.size() + 1, kv.size()));
		jint n = atoi(value.c_str());
		l.protocol = key == "protocol" ? n : l.protocol;
		l.remoteHost = key == "remoteHost" ? value : l.remoteHost;
		l.remotePort = key == "remotePort" ? n : l.remotePort;
		l.gateway = key == "gateway" ? n != 0 : l.gateway;
		l.lock = key == "lock" ? n != 0 : l.lock;
		l.timeout = key == "timeout" ? n : l.timeout;
	}
	bool ok = !ipBytes(l.ip).empty();
	if (ok)
		out = l;
	return ok;
}

#define LOC self<Locator>(e, o)
LOCATOR(jlong, cpp_1new__) { return (jlong) new Locator(); }

LOCATOR(jlong, cpp_1new__Ljava_lang_String_2, jstring s) {
	Locator l;
	return parseUrl(str(e, s), l) ? (jlong) new Locator(l) : 0;
}

COPY(LOCATOR, Locator)
OBJECT(LOCATOR, Locator, url)
LOCATOR(void, setUrl, jstring s) { parseUrl(str(e, s), *LOC); }
LOCATOR(jstring, getUrl) { return text(e, url(*LOC)); }

LOCATOR(void, setIp___3B, jbyteArray a) {
	string t = ipText(bytes(e, a));
	LOC->ip = t.empty() ? LOC->ip : t;
}

LOCATOR(void, setIp__Ljava_lang_String_2, jstring s) {
	string t = str(e, s);
	LOC->ip = ipBytes(t).empty() ? LOC->ip : t;
}

LOCATOR(jstring, getIp) { return text(e, LOC->ip); }
LOCATOR(void, setPassword___3B, jbyteArray a) { LOC->password = bytes(e, a); }
LOCATOR(void, setPassword__Ljava_lang_String_2, jstring s) { LOC->password = str(e, s); }
LOCATOR(jstring, getPassword) { return text(e, LOC->password); }
LOCATOR(void, setRemoteHost, jstring s) { LOC->remoteHost = str(e, s); }
LOCATOR(jstring, getRemoteHost) { return text(e, LOC->remoteHost); }
FIELD(LOCATOR, Locator, jint, Protocol, protocol)
FIELD(LOCATOR, Locator, jint, RemotePort, remotePort)
FIELD(LOCATOR, Locator, jboolean, Lock, lock)
FIELD(LOCATOR, Locator, jboolean, Gateway, gateway)
FIELD(LOCATOR, Locator, jint, Timeout, timeout)

// ---- Packet and Frame

struct Protocol {
	jint id;
	const char* name;
	int addressBits, counter;
	jlong periodUs, frequency = 433920000;
};

static const Protocol protocols[] = {
	{800, "EV1527", 20, 0, 350}, {801, "EV1527_1", 20, 0, 300}, {808, "PT2262", 12, 0, 400}, {832, "DOOYA", 28, 0, 360},
	{816, "OTI", 24, 0, 380}, {1360, "EVF", 24, 0, 500, 868300000}, {1392, "DIO", 26, 0, 275},
	{1312, "ATR", 24, 0, 420}, {1328, "X10", 16, 0, 560, 310000000}, {4896, "B24", 24, 0, 440},
	{4928, "EQT", 24, 0, 460}, {4944, "HCTEL", 28, 0, 480}, {4976, "GSA", 24, 0, 520}, {4872, "B12", 12, 0, 540},
	{4873, "B12_1", 12, 0, 580}, {4880, "GT7000", 24, 0, 600}, {13152, "AVD", 28, 1, 620}, {13184, "V2E", 28, 1, 640},
	{13155, "BLYP0", 28, 1, 660}, {13921, "ASA", 24, 1, 680, 433420000}, {13920, "RFY", 24, 1, 604, 433420000},
	{9056, "FLOR", 20, 1, 700}, {9057, "FLOX", 20, 1, 720}, {25488, "WSR", 32, 0, 740, 868950000},
	{4915, "MTH", 16, 0, 760},
};

static const Protocol* protocol(jint id) {
	for (const Protocol& p : protocols)
		if (p.id == id)
			return &p;
	return nullptr;
}

struct Packet { jint protocol; jlong address; jint command, counter; };

static Bytes wire(const Packet& p) { return num(p.protocol, 4) + num(p.address, 8) + num(p.command, 1) + num(p.counter, 4); }
static bool validCommand(jint c) { return (c >= 0 && c <= 6) || (c >= 16 && c <= 19); }

static Packet* newPacket(jint id, jlong address, jint command, jint counter) {
	const Protocol* p = protocol(id);
	bool ok = p && validCommand(command) && address >= 0 && !(address >> p->addressBits) && counter >= 0 && counter <= 0xFFFF * p->counter;
	return ok ? new Packet{id, address, command, counter} : nullptr;
}

static Packet* readPacket(const Bytes& b) { return b.size() == 17 ? newPacket(get(b, 0, 4), get(b, 4, 8), get(b, 12, 1), get(b, 13, 4)) : nullptr; }

PACKET(jboolean, hasCounter, jint id) { auto p = protocol(id); return p && p->counter; }
PACKET(jboolean, isCopyable, jint id) { auto p = protocol(id); return p && !p->counter; }

PACKET(jlong, generateAddress, jint id) {
	static mt19937_64 random(random_device{}());
	auto p = protocol(id);
	return p ? 1 + random() % ((1ULL << p->addressBits) - 1) : 0;
}

PACKET(jintArray, getList) {
	jintArray a = e->NewIntArray(size(protocols));
	for (const Protocol& p : protocols)
		e->SetIntArrayRegion(a, &p - protocols, 1, &p.id);
	return a;
}

PACKET(jstring, getProtocolName, jint id) { auto p = protocol(id); return p ? text(e, p->name) : nullptr; }

PACKET(jint, getProtocolId__Ljava_lang_String_2, jstring s) {
	string name = str(e, s);
	for (const Protocol& p : protocols)
		if (name == p.name)
			return p.id;
	return 0;
}

GET(PACKET, Packet, jint, getProtocolId__, protocol)
GET(PACKET, Packet, jlong, getSourceAddress, address)
GET(PACKET, Packet, jint, getCommand, command)
GET(PACKET, Packet, jint, getValue, command >= 16 ? self<Packet>(e, o)->command - 16 : -1)
GET(PACKET, Packet, jint, getRollingCounter, counter)
PACKET(jlong, cpp_1new__IJII, jint id, jlong address, jint command, jint counter) { return (jlong)newPacket(id, address, command, counter); }
COPY(PACKET, Packet)
OBJECT(PACKET, Packet, wire)

struct Frame {
	jlong frequency = 0, periodUs = 0, modulation = 0, coding = 0, bits = 0;
	Bytes data;
	/** Each payload bit is 4 NRZ symbols: 1110 for 1, 1000 for 0. */
	void add(uint64_t value, int n) {
		for (; n--; bits += 4) {
			data.resize(bits / 8 + 1);
			data.back() |= (value >> n & 1 ? 0xE : 0x8) << (bits % 8 ? 0 : 4);
		}
	}
};

static Frame* encode(const Packet& k) {
	const Protocol* p = protocol(k.protocol);
	Frame* f = new Frame{p->frequency, p->periodUs};
	f->add(k.address, p->addressBits);
	f->add(k.command, 8);
	f->add(k.counter, 16 * p->counter);
	return f;
}

static vector<Packet> decode(const Frame& f) {
	vector<Packet> found;
	for (const Protocol& p : protocols) {
		int n = p.addressBits + 8 + 16 * p.counter;
		uint64_t v[3] = {0, 0, 0};
		bool valid = f.frequency == p.frequency && f.periodUs == p.periodUs && f.bits == 4 * n;
		for (int i = 0; i < n && valid; i++) {
			int symbol = (unsigned char)f.data[i / 2] >> (i % 2 ? 0 : 4) & 15;
			int part = i < p.addressBits ? 0 : i < p.addressBits + 8 ? 1 : 2;
			v[part] = v[part] << 1 | (symbol == 0xE);
			valid = symbol == 0xE || symbol == 0x8;
		}
		if (valid && validCommand(v[1]))
			found.push_back({p.id, (jlong)v[0], (jint)v[1], (jint)v[2]});
	}
	return found;
}

static Bytes wire(const Frame& f) {
	return num(f.frequency, 4) + num(f.periodUs, 4) + num(f.modulation, 1) + num(f.coding, 1) + num(f.bits, 4) + f.data;
}

static bool readFrame(const Bytes& b, Frame& f) {
	bool ok = b.size() >= 14 && b.size() - 14 == (get(b, 10, 4) + 7) / 8;
	if (ok)
		f = Frame{get(b, 0, 4), get(b, 4, 4), get(b, 8, 1), get(b, 9, 1), get(b, 10, 4), b.substr(14)};
	return ok;
}

GET(FRAME, Frame, jint, getFrequency, frequency)
GET(FRAME, Frame, jint, getPeriodUs, periodUs)
GET(FRAME, Frame, jint, getModulation, modulation)
GET(FRAME, Frame, jint, getCoding, coding)
GET(FRAME, Frame, jint, getDataBitsSize, bits)
FRAME(jbyteArray, getData) { return jbytes(e, self<Frame>(e, o)->data); }
FRAME(jint, getPacketCount) { return decode(*self<Frame>(e, o)).size(); }

FRAME(jobject, getPacket, jint idx) {
	vector<Packet> found = decode(*self<Frame>(e, o));
	jclass c = e->FindClass("com/beldaza/rf/Packet");
	bool in = idx >= 0 && idx < (jint)found.size();
	return in ? e->NewObject(c, e->GetMethodID(c, "<init>", "(J)V"), (jlong) new Packet(found[idx])) : nullptr;
}

DELETE(FRAME, Frame)
FRAME(jlong, cpp_1new__) { return (jlong) new Frame(); }
COPY(FRAME, Frame)
FRAME(jlong, cpp_1new__Lcom_beldaza_rf_Packet_2, jobject packet) { return (jlong)encode(*self<Packet>(e, packet)); }

enum { UNKNOWN, CONNECTION_LOST, RESPONSE_LOST, WRONG_PASSWORD, BUSY, CLOSED, DATA_LIMIT, TIMEOUT, NONE = 255 };

EXCEPTION(jstring, toString, jint code) {
	static const char* texts[] = {"unknown error", "connection lost", "response lost", "wrong password",
		"device busy", "connection closed", "data size limit exceeded", "timeout"};
	return text(e, code == NONE ? "no error" : texts[code >= 0 && code <= TIMEOUT ? code : UNKNOWN]);
}

EXCEPTION(jint, getCode) { return *self<jint>(e, o); }
EXCEPTION(jlong, cpp_1new, jint code) { return (jlong) new jint(code); }
OBJECT(EXCEPTION, jint, to_string)

// ---- the device client, for SimpleIP and its kinds

enum { OPEN = 1, CLOSE, READ, WRITE, STORE_GET, STORE_PUT, STORE_DEL, FRAME_WRITE, FRAME_READ, DATA_WRITE, DATA_READ, FACTORY };
enum { HOSTNAME = 1, CONFIG, IPV4, PASSWORD, TEMPERATURE, ILLUMINANCE, OSCILLATOR, STORE_SIZE, STORE_CAPACITY };

struct Device {
	Locator loc;
	bool autoOpen = false, open = false, lock = loc.lock;
	jint timeout = loc.timeout, version = 0, limit = 0, err = NONE, blocking = 0;
	Bytes configuration, powerTable, iface, peer; // an updater's
	int sock = -1;
	void disconnect() {
		if (sock >= 0)
			close(sock);
		sock = -1;
		open = false;
	}
	~Device() { disconnect(); }
};

#define DEV self<Device>(e, o)
// For a method declared without throws.
#define QUIET(value) { auto v = value; e->ExceptionClear(); return v; }

static bool fail(JNIEnv* e, jobject o, int code) {
	DEV->err = code;
	if (e->GetBooleanField(o, field(e, o, "_exceptions", "Z")))
		e->ThrowNew(e->FindClass("com/beldaza/devices/SimpleIPException"), to_string(code).c_str());
	return false;
}

/** The device, its gateway, or an updater's broadcast. */
static int reach(Device* d) {
	string host = d->loc.gateway ? d->loc.remoteHost : d->iface.empty() ? d->loc.ip : ipText(d->iface.substr(0, 3) + '\xFF');
	addrinfo hints{0, 0, SOCK_DGRAM}, *ai;
	sockaddr_in local{AF_INET};
	int on = 1;
	if (d->sock >= 0)
		return NONE;
	if (getaddrinfo(host.c_str(), to_string(d->loc.gateway ? d->loc.remotePort : DevicePort).c_str(), &hints, &ai))
		return CONNECTION_LOST;
	memcpy(&local.sin_addr, d->iface.data(), d->iface.size());
	d->sock = socket(ai->ai_family, SOCK_DGRAM, 0);
	if (d->iface.empty() ? connect(d->sock, ai->ai_addr, ai->ai_addrlen)
						 : setsockopt(d->sock, SOL_SOCKET, SO_BROADCAST, &on, sizeof on) || bind(d->sock, (sockaddr*)&local, sizeof local))
		d->disconnect();
	d->peer = d->iface.empty() ? "" : Bytes((char*)ai->ai_addr, ai->ai_addrlen);
	freeaddrinfo(ai);
	return d->sock < 0 ? CONNECTION_LOST : NONE;
}

/** One request and its reply; limited is the size that the data size limit applies to. */
static bool request(JNIEnv* e, jobject o, int cmd, const Bytes& payload, Bytes& reply, bool forceNew = false, size_t limited = 0) {
	Device* d = DEV;
	char in[65536];
	ssize_t n = 0;
	Bytes out = Bytes{char(cmd), char(d->lock | forceNew << 1), char(d->loc.password.size())} + d->loc.password + payload;
	if (!d->open && cmd != OPEN && cmd != FACTORY && !(d->autoOpen ? request(e, o, OPEN, "", reply) : fail(e, o, CLOSED)))
		return false;
	int code = limited > (size_t)d->limit ? DATA_LIMIT : reach(d);
	pollfd wait{d->sock, POLLIN};
	if (code == NONE && sendto(d->sock, out.data(), out.size(), 0, d->peer.empty() ? nullptr : (sockaddr*)d->peer.data(), d->peer.size()) < 0)
		code = CONNECTION_LOST;
	else if (code == NONE && poll(&wait, 1, d->timeout) <= 0)
		code = TIMEOUT;
	else if (code == NONE)
		n = recv(d->sock, in, sizeof in, 0), code = n < 0 ? CONNECTION_LOST : n ? (unsigned char)in[0] : RESPONSE_LOST;
	reply.assign(in + 1, max(n - 1, ssize_t(0)));
	if (cmd == OPEN && code == NONE && !(d->open = reply.size() >= 8))
		code = RESPONSE_LOST;
	if (code != NONE)
		return fail(e, o, code);
	if (cmd == OPEN)
		d->version = get(reply, 0, 4), d->limit = get(reply, 4, 4);
	d->err = NONE;
	return true;
}

static bool send(JNIEnv* e, jobject o, int cmd, const Bytes& payload, bool forceNew = false) {
	Bytes r;
	return request(e, o, cmd, payload, r, forceNew);
}

/** Asks every 20 ms until something comes or the blocking timeout has passed. */
static bool readUntil(JNIEnv* e, jobject o, int cmd, const Bytes& payload, bool forceNew, Bytes& r) {
	for (int waited = 0; request(e, o, cmd, payload, r, forceNew); forceNew = false, waited += 20) {
		if (!r.empty() || waited >= DEV->blocking)
			return true;
		usleep(20000);
	}
	return false;
}

static bool readRegister(JNIEnv* e, jobject o, int reg, Bytes& value, size_t size = 0) {
	return request(e, o, READ, Bytes(1, char(reg)), value) && (value.size() >= size || fail(e, o, RESPONSE_LOST));
}

static jint readInt(JNIEnv* e, jobject o, int reg, jint failed = -1) {
	Bytes b;
	return readRegister(e, o, reg, b, 4) ? get(b, 0, 4) : failed;
}

GET(SIMPLEIP, Device, jboolean, isOpen, open)
FIELD(SIMPLEIP, Device, jboolean, Lock, lock)
FIELD(SIMPLEIP, Device, jint, Timeout, timeout)
GET(SIMPLEIP, Device, jboolean, isLocalConnected, loc.gateway == false)
GET(SIMPLEIP, Device, jint, getVersion, version)
GET(SIMPLEIP, Device, jint, getDataSizeLimit, limit)

SIMPLEIP(void, close) {
	if (DEV->open)
		send(e, o, CLOSE, "");
	e->ExceptionClear();
	DEV->disconnect();
}

SIMPLEIP(jobject, getLastException) {
	jclass c = e->FindClass("com/beldaza/devices/SimpleIPException");
	return DEV->err == NONE ? nullptr : e->NewObject(c, e->GetMethodID(c, "<init>", "(I)V"), DEV->err);
}

DELETE(SIMPLEIP, Device)

// ---- AirSend

AIRSEND(jlong, cpp_1new, jobject locator) { return (jlong) new Device{*self<Locator>(e, locator)}; }

AIRSEND(jboolean, open__Z, jboolean forceNew) { return (DEV->open && !forceNew) || send(e, o, OPEN, "", forceNew); }
AIRSEND(jboolean, open__) { return Java_com_beldaza_devices_AirSend_open__Z(e, o, false); }
AIRSEND(jint, storeSize) QUIET(readInt(e, o, STORE_SIZE))
AIRSEND(jint, storeCapacity) QUIET(readInt(e, o, STORE_CAPACITY))
AIRSEND(jint, getOscillator) QUIET(readInt(e, o, OSCILLATOR))

static jboolean storeGet(JNIEnv* e, jobject o, const Bytes& key, jobject packetOut) {
	Bytes r;
	bool got = request(e, o, STORE_GET, key, r) && !r.empty();
	Packet* p = got ? readPacket(r) : nullptr;
	if (p)
		*self<Packet>(e, packetOut) = *p;
	else if (got)
		fail(e, o, RESPONSE_LOST);
	delete p;
	QUIET(p != nullptr)
}

AIRSEND(jboolean, storeGet__Lcom_beldaza_rf_Packet_2, jobject out) { return storeGet(e, o, wire(*self<Packet>(e, out)), out); }
AIRSEND(jboolean, storeGet__ILcom_beldaza_rf_Packet_2, jint idx, jobject out) { return storeGet(e, o, num(idx, 4), out); }
AIRSEND(jboolean, storePut, jobject packet) { return send(e, o, STORE_PUT, wire(*self<Packet>(e, packet))); }
AIRSEND(jboolean, storeDel, jobject packet) { return send(e, o, STORE_DEL, wire(*self<Packet>(e, packet))); }

AIRSEND(jbyteArray, buildConfigOOK, jint baudRate, jint minBurst, jboolean forcePreamble, jint preamble) {
	return jbytes(e, num(baudRate, 4) + num(minBurst, 2) + num(forcePreamble, 1) + num(preamble, 1));
}

#define BYTES(Name, member) \
	AIRSEND(void, set##Name, jbyteArray a) { DEV->member = bytes(e, a); } \
	AIRSEND(jbyteArray, get##Name) { return jbytes(e, DEV->member); }
BYTES(Configuration, configuration)
BYTES(PowerTable, powerTable)
FIELD(AIRSEND, Device, jint, BlockingTimeout, blocking)
AIRSEND(jdouble, readTemperature) { return readInt(e, o, TEMPERATURE, -10) / 10.0; }
AIRSEND(jint, readIlluminance) { return readInt(e, o, ILLUMINANCE); }

AIRSEND(jboolean, write__Lcom_beldaza_rf_Frame_2I, jobject frame, jint nb) {
	Device* d = DEV;
	Frame* f = self<Frame>(e, frame);
	Bytes r, settings = num(nb, 4) + char(d->configuration.size()) + d->configuration + char(d->powerTable.size()) + d->powerTable;
	return request(e, o, FRAME_WRITE, settings + wire(*f), r, false, f->data.size());
}

AIRSEND(jboolean, read__Lcom_beldaza_rf_Frame_2Z, jobject frameOut, jboolean forceNew) {
	Bytes r;
	Frame f;
	if (!readUntil(e, o, FRAME_READ, "", forceNew, r) || r.empty())
		return false;
	return readFrame(r, f) ? (*self<Frame>(e, frameOut) = f, true) : fail(e, o, RESPONSE_LOST);
}

AIRSEND(jint, write___3BZ, jbyteArray data, jboolean forceNew) {
	Bytes b = bytes(e, data), r;
	return !request(e, o, DATA_WRITE, b, r, forceNew, b.size()) ? -1 : r.size() == 4 ? get(r, 0, 4) : (fail(e, o, RESPONSE_LOST), -1);
}

AIRSEND(jbyteArray, read__IZ, jint nbBytes, jboolean forceNew) {
	Bytes r;
	return readUntil(e, o, DATA_READ, num(nbBytes, 4), forceNew, r) ? jbytes(e, r) : nullptr;
}

// ---- SimpleIPSettings and SimpleIPUpdater

SETTINGS(jlong, cpp_1new, jobject locator) { return (jlong) new Device{*self<Locator>(e, locator), true}; }

SETTINGS(jboolean, writePassword, jbyteArray value) {
	return send(e, o, WRITE, char(PASSWORD) + bytes(e, value)) && (DEV->loc.password = bytes(e, value), true);
}

SETTINGS(jboolean, writeHostname, jstring value) { return send(e, o, WRITE, char(HOSTNAME) + str(e, value)); }

SETTINGS(jstring, readHostname) {
	Bytes r;
	return readRegister(e, o, HOSTNAME, r) ? text(e, r) : nullptr;
}

SETTINGS(jboolean, writeConfig, jint value) { return send(e, o, WRITE, char(CONFIG) + num(value, 4)); }
SETTINGS(jint, readConfig) { return readInt(e, o, CONFIG); }
SETTINGS(jint, buildConfig, jboolean lock, jboolean gateway, jboolean dhcp) { return lock | gateway << 1 | dhcp << 2; }

SETTINGS(jboolean, writeIPv4, jbyteArray address, jint mask, jbyteArray gateway) {
	return send(e, o, WRITE, char(IPV4) + bytes(e, address) + char(mask) + bytes(e, gateway));
}

static jbyteArray readIPv4(JNIEnv* e, jobject o, size_t at) {
	Bytes b;
	return readRegister(e, o, IPV4, b, 9) ? jbytes(e, b.substr(at, 4)) : nullptr;
}

SETTINGS(jbyteArray, readIPv4Address) { return readIPv4(e, o, 0); }
SETTINGS(jbyteArray, readIPv4GatewayAddress) { return readIPv4(e, o, 5); }

SETTINGS(jint, readIPv4Mask) {
	Bytes b;
	return readRegister(e, o, IPV4, b, 9) ? (unsigned char)b[4] : -1;
}

UPDATER(jlong, cpp_1new, jbyteArray ifaceIp) {
	Device* d = new Device();
	d->iface = bytes(e, ifaceIp);
	return d->iface.size() == 4 ? (jlong)d : (delete d, 0);
}

UPDATER(jboolean, writeFactoryPassword) { return send(e, o, FACTORY, ""); }
