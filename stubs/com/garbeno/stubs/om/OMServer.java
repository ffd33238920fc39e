/*
 * Stand-in for the object-manager application server that the client libraries
 * (com.garbeno.om.conmgr, com.garbeno.om.sisnapi, com.garbeno.data.SiebelDataBean) talk to.
 * It speaks the project's request protocol over plain TCP and TLS on 127.0.0.1: session hello,
 * logon checked against its settings, logoff, and OM RPC requests routed by the session id in
 * each request to the registered RpcHandlers. Failures are answered with a NAK; a hello past the
 * session limit with a notify refusing the session.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=com.garbeno.stubs.om.OMServer -Dexec.args=SETTINGS_FILE
 */
package com.garbeno.stubs.om;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.APIConsts;
import com.garbeno.om.sisnapi.APIConsts.ErrorType;
import com.garbeno.om.sisnapi.APIConsts.MessageType;
import com.garbeno.om.sisnapi.APIConsts.RequestType;
import com.garbeno.om.sisnapi.APIConsts.SISNotifyType;
import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.ArgSpec;
import com.garbeno.om.sisnapi.IDataBlock;
import com.garbeno.om.sisnapi.Packet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Settings (a properties file; every key is optional):
 * <pre>
 * om.port                  plain TCP port, 0 (default) for any free port
 * om.tls.keystore          keystore with the server key; the TLS listener runs only when set
 * om.tls.keystorepassword  its password
 * om.tls.port              TLS port, 0 (default) for any free port
 * om.serverid, om.procid   ids in the hello reply (non-negative; defaults 1 and this process id)
 * om.maxsessions           open sessions allowed (default 100)
 * om.idletimeout           ms a connection may stay silent before it is closed (default 600000)
 * om.user.NAME             the password of user NAME; users without this key are refused
 * om.user.NAME.loginid, .positionid, .positionname   the user's logon reply values
 * om.currency              the currency code (default USD)
 * </pre>
 */
public class OMServer implements AutoCloseable
{
	// NAK codes of the stand-in
	public static final int ERR_LOGON		= 7000;		// bad user or password
	public static final int ERR_SESSION		= 7001;		// unknown or not logged-on session
	public static final int ERR_RPC			= 7002;		// no handler for the RPC code
	public static final int ERR_REQUEST		= 7003;		// unknown request type or bad packet

	private static final int MAX_PACKET		= 16 * 1024 * 1024;

	protected final Properties m_settings;
	private final Map<Integer, RpcHandler> m_handlers = new ConcurrentHashMap<Integer, RpcHandler>();
	private final Map<Integer, OMSession> m_sessions = new ConcurrentHashMap<Integer, OMSession>();
	private final Set<Socket> m_clients = ConcurrentHashMap.newKeySet();
	private final AtomicInteger m_nextTask = new AtomicInteger(1);
	private final int m_serverId;
	private final int m_procId;
	private final int m_maxSessions;
	private final int m_idleTimeout;
	private ServerSocket m_plain;
	private ServerSocket m_tls;

	public OMServer(Properties settings)
	{
		m_settings = settings;
		m_serverId = Integer.parseInt(settings.getProperty("om.serverid", "1"));
		m_procId = Integer.parseInt(settings.getProperty("om.procid",
				String.valueOf(ProcessHandle.current().pid() & 0x7fffffff)));
		m_maxSessions = Integer.parseInt(settings.getProperty("om.maxsessions", "100"));
		m_idleTimeout = Integer.parseInt(settings.getProperty("om.idletimeout", "600000"));
		registerHandlers();
	}

	/**
	 * ===== RPC handlers: register every OM RPC handler here (or call register from outside). =====
	 */
	protected void registerHandlers()
	{
		ModelHandlers.registerAll(this);
	}

	public void register(int rpcCode, RpcHandler handler)
	{
		m_handlers.put(rpcCode, handler);
	}

	/**
	 * The session's login info, the body of the logon ACK and of the reply to RPC 13: the values
	 * come from the settings, the position from the session once it has switched.
	 */
	static ArgList loginInfo(Properties settings, OMSession s)
	{
		String u = "om.user." + s.getUser();
		Object pos = s.values().get("position");
		ArgList a = new ArgList();
		a.addArg("loginId", new ArgSpec(settings.getProperty(u + ".loginid", "")));
		a.addArg("loginName", new ArgSpec(s.getUser()));
		a.addArg("positionId", new ArgSpec(pos != null ? (String) pos : settings.getProperty(u + ".positionid", "")));
		a.addArg("positionName", new ArgSpec(pos != null ? settings.getProperty("om.position." + pos)
				: settings.getProperty(u + ".positionname", "")));
		return a;
	}

	public static Properties load(String path) throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
		}
		return p;
	}

	/**
	 * Opens the listeners on 127.0.0.1 and returns at once; connections are served on daemon
	 * threads.
	 */
	public OMServer start() throws Exception
	{
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		m_plain = new ServerSocket(Integer.parseInt(m_settings.getProperty("om.port", "0")), 50, lo);
		listen(m_plain);
		String ks = m_settings.getProperty("om.tls.keystore");
		if (ks != null) {
			char[] pw = m_settings.getProperty("om.tls.keystorepassword", "").toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File(ks), pw), pw);
			SSLContext ctx = SSLContext.getInstance("TLSv1.2");
			ctx.init(kmf.getKeyManagers(), null, null);
			m_tls = ctx.getServerSocketFactory().createServerSocket(
					Integer.parseInt(m_settings.getProperty("om.tls.port", "0")), 50, lo);
			((SSLServerSocket) m_tls).setEnabledProtocols(new String[] { "TLSv1.2" });
			listen(m_tls);
		}
		return this;
	}

	public int getPort()
	{ return m_plain.getLocalPort(); }

	public int getTlsPort()
	{ return m_tls == null ? -1 : m_tls.getLocalPort(); }

	public OMSession getSession(int taskId)
	{ return m_sessions.get(taskId); }

	public int getSessionCount()
	{ return m_sessions.size(); }

	/**
	 * Closes the listeners and every client connection; sessions stay.
	 */
	public void close()
	{
		for (ServerSocket ss : new ServerSocket[] { m_plain, m_tls })
			closeQuietly(ss);
		for (Socket s : m_clients)
			closeQuietly(s);
	}

	private void listen(ServerSocket ss)
	{
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					m_clients.add(s);
					Thread c = new Thread(() -> serve(s), "om-stub-conn");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
				}
			}
		}, "om-stub-accept");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s)
	{
		try {
			s.setSoTimeout(m_idleTimeout);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] data = Packet.readPacket(in, MAX_PACKET);
				Packet req = new Packet();
				int rawType = 0, sid = 0, seq = 0;
				Packet reply;
				try {
					req.setData(data);
					rawType = req.readInt();
					sid = req.readInt();
					seq = req.readInt();
					req.readInt();			// white-listed method
					if (req.getMessageType() != MessageType.TypeRequest)
						throw new RpcHandler.Fault(ERR_REQUEST, "Not a request");
					reply = dispatch(rawType, sid, seq, req);
				} catch (RpcHandler.Fault f) {
					reply = nak(rawType, sid, seq, f.code, f.getMessage());
				} catch (CSSException | RuntimeException e) {
					reply = nak(rawType, sid, seq, ERR_REQUEST, "Bad request: " + e);
				}
				reply.writeTo(out);
			}
		} catch (IOException e) {
			// the client went away, idled out, or the server is closing
		} finally {
			m_clients.remove(s);
			closeQuietly(s);
		}
	}

	private Packet dispatch(int rawType, int sid, int seq, Packet req) throws RpcHandler.Fault, CSSException
	{
		switch (rawType & 0x7fffffff) {
		case RequestType.TypeHello: {
			req.readInt();							// hello kind
			int timeout = req.readInt();
			req.readInt();							// translation code
			if (req.readInt() != APIConsts.ProtocolVersion)
				return notify(rawType, sid, seq, SISNotifyType.TypeProtocol, "Protocol version mismatch");
			OMSession s;
			synchronized (m_sessions) {
				if (m_sessions.size() >= m_maxSessions)
					return notify(rawType, sid, seq, SISNotifyType.TypeNoAccept,
							"The server is at its limit of " + m_maxSessions + " sessions");
				s = new OMSession(m_nextTask.getAndIncrement(), timeout);
				m_sessions.put(s.getTaskId(), s);
			}
			Packet p = reply(MessageType.TypeACK, rawType, sid, seq);
			p.writeInt(m_serverId);
			p.writeInt(m_procId);
			p.writeInt(s.getTaskId());
			p.writeInt((int) (System.currentTimeMillis() / 1000));
			return p;
		}
		case RequestType.TypeLogon: {
			OMSession s = session(sid, false);
			String instance = req.readString();
			String user = req.readString();
			String password = req.readString();
			String expected = user == null ? null : m_settings.getProperty("om.user." + user);
			if (expected == null || !expected.equals(password)) {
				m_sessions.remove(sid);
				throw new RpcHandler.Fault(ERR_LOGON, "Invalid user name or password");
			}
			s.logon(instance, user);
			return ack(rawType, sid, seq, loginInfo(m_settings, s));
		}
		case RequestType.TypeLogoff:
			session(sid, false);
			m_sessions.remove(sid);
			return ack(rawType, sid, seq, new ArgList());
		case RequestType.TypeOMRPC: {
			OMSession s = session(sid, true);
			int rpc = req.readInt();
			int idType = req.readInt();
			int id = idType != 0 ? req.readInt() : 0;
			ArgList args = new ArgList();
			req.readDataBlock(args);
			RpcHandler h = m_handlers.get(rpc);
			if (h == null)
				throw new RpcHandler.Fault(ERR_RPC, "Unknown RPC code " + rpc);
			IDataBlock body = h.handle(s, new RpcHandler.Call(rpc, idType, id, args, rawType < 0));
			return ack(rawType, sid, seq, body == null ? new ArgList() : body);
		}
		default:
			throw new RpcHandler.Fault(ERR_REQUEST, "Unsupported request type " + rawType);
		}
	}

	private OMSession session(int sid, boolean loggedOn) throws RpcHandler.Fault
	{
		OMSession s = m_sessions.get(sid);
		if (s == null || (loggedOn && !s.isLoggedOn()))
			throw new RpcHandler.Fault(ERR_SESSION, "No logged-on session " + sid);
		return s;
	}

	private static Packet reply(int msgType, int rawType, int sid, int seq) throws CSSException
	{
		Packet p = new Packet();
		p.startPacket(msgType);
		p.writeInt(rawType);
		p.writeInt(sid);
		p.writeInt(seq);
		p.writeInt(0);					// status
		return p;
	}

	private static Packet ack(int rawType, int sid, int seq, IDataBlock body) throws CSSException
	{
		Packet p = reply(MessageType.TypeACK, rawType, sid, seq);
		p.writeDataBlock(body);
		return p;
	}

	private static Packet nak(int rawType, int sid, int seq, int code, String msg)
	{
		try {
			Packet p = reply(MessageType.TypeNAK, rawType, sid, seq);
			p.writeInt(ErrorType.TypeObjmgr);
			p.writeInt(code);
			p.writeString(msg);
			return p;
		} catch (CSSException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Packet notify(int rawType, int sid, int seq, int type, String msg) throws CSSException
	{
		Packet p = reply(MessageType.TypeSISNotify, rawType, sid, seq);
		p.writeInt(type);
		p.writeInt(APIConsts.SISNotifySubtype.TypeNone);
		p.writeString(msg);
		return p;
	}

	private static void closeQuietly(AutoCloseable c)
	{
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the stand-in with the settings file named by the first argument or the system
	 * property om.stub.config, prints its ports and serves until the process is stopped.
	 */
	public static void main(String[] args) throws Exception
	{
		String path = args.length > 0 ? args[0] : System.getProperty("om.stub.config");
		OMServer server = new OMServer(path == null ? new Properties() : load(path)).start();
		System.out.println("Object-manager stand-in on 127.0.0.1 port " + server.getPort()
				+ (server.getTlsPort() > 0 ? ", TLS port " + server.getTlsPort() : ""));
		Thread.currentThread().join();
	}
}
