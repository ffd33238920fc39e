package com.garbeno.om.conmgr;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.ACK;
import com.garbeno.om.sisnapi.APIConsts;
import com.garbeno.om.sisnapi.APIConsts.MessageType;
import com.garbeno.om.sisnapi.APIConsts.RequestType;
import com.garbeno.om.sisnapi.APIConsts.SISNotifyType;
import com.garbeno.om.sisnapi.Packet;
import com.garbeno.om.sisnapi.Request;
import com.garbeno.om.sisnapi.SessHelloAck;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One socket to an object-manager server, TLS-wrapped when the connect string asks for SSL or
 * TLS. Requests go one at a time: send writes the request and waits for its reply.
 */
public class Connection
{
	// Largest reply accepted
	private static final int MAX_PACKET		= 64 * 1024 * 1024;

	private static final AtomicInteger s_nextId = new AtomicInteger(1);

	private final int m_conId = s_nextId.getAndIncrement();
	private final Socket m_socket;		// the plain socket
	private final Socket m_io;			// the socket the streams come from (SSL or plain)
	private final InputStream m_in;
	private final OutputStream m_out;
	private int m_sequence = 0;
	private volatile boolean m_closed = false;
	private final AtomicInteger m_users = new AtomicInteger();	// sends in progress or waiting
	private ConnectionPool m_pool;

	/**
	 * Connects to the server of the connect string. The connect and every read are bounded by
	 * txTimeoutMs.
	 */
	public Connection(SISString s, int txTimeoutMs) throws IOException, CSSException
	{
		m_socket = new Socket();
		try {
			m_socket.connect(new InetSocketAddress(s.getHost(), s.getPort()), txTimeoutMs);
			m_socket.setSoTimeout(txTimeoutMs);
			m_socket.setTcpNoDelay(true);
			if (s.getTransport() == APIConsts.SIS_COMM_SSL || s.getTransport() == APIConsts.SIS_COMM_TLS) {
				SSLClient ssl = new SSLClient(s.getTransport());
				if (ssl.open(m_socket, s.getHost(), s.getPort()) != 1)
					throw new ConMgrException(65535, "SSL connection to " + s.getHost() + ":" + s.getPort() + " failed");
				m_io = ssl.getSSLSocket();
			}
			else
				m_io = m_socket;
			m_in = m_io.getInputStream();
			m_out = m_io.getOutputStream();
		} catch (IOException | CSSException | RuntimeException e) {
			m_socket.close();
			throw e;
		}
	}

	public int getConId()
	{ return m_conId; }

	/**
	 * All strings travel as UTF-8.
	 */
	public int getTransCode()
	{ return APIConsts.TranslationType.TranslationUNCUTF8; }

	boolean isBusy()
	{ return m_users.get() > 0; }

	void setPool(ConnectionPool pool)
	{ m_pool = pool; }

	/**
	 * Sends the transaction's request and returns the server's ACK (a SessHelloAck for a hello),
	 * also set as the transaction's response. A NAK gives a CSSException with the server's code
	 * and message (a HelloNAKException for a hello); a notify refusing the session gives a
	 * MaxTasksException. A broken connection gives a ConMgrException and closes the connection.
	 */
	public ACK send(Transaction t) throws CSSException
	{
		m_users.incrementAndGet();
		try {
			return exchange(t);
		} finally {
			m_users.decrementAndGet();
		}
	}

	private synchronized ACK exchange(Transaction t) throws CSSException
	{
		// A transaction may be reused (open sends one hello transaction per attempt), so any
		// reply left from an earlier send is cleared first.
		t.setResponse(null);
		if (m_closed)
			throw new ConMgrException(65535, "Connection " + m_conId + " is closed");
		Request req = t.getRequest();
		int seq = ++m_sequence;
		req.setSequence(seq);
		t.setSequence(seq);
		t.setConnectionId(String.valueOf(m_conId));
		t.setStartTime(System.currentTimeMillis());
		req.startRequest();
		Packet reply = new Packet();
		byte[] data;
		try {
			req.writeTo(m_out);
			data = Packet.readPacket(m_in, MAX_PACKET);
			reply.setData(data);
		} catch (IOException | CSSException e) {
			close();
			throw new ConMgrException(65535, "Connection " + m_conId + ": " + e, e);
		}
		int reqType = reply.readInt();
		reply.readInt();
		if (reply.readInt() != seq) {
			close();
			throw new ConMgrException(65535, "Connection " + m_conId + ": reply out of sequence");
		}
		reply.readInt();
		boolean hello = req.getRequestType() == RequestType.TypeHello;
		switch (reply.getMessageType()) {
		case MessageType.TypeACK:
			ACK ack = hello ? new SessHelloAck() : new ACK();
			ack.setData(data);
			t.setStopTime(System.currentTimeMillis());
			t.setResponse(ack);
			return ack;
		case MessageType.TypeNAK:
		case MessageType.TypeNAK2:
			reply.readInt();					// error type
			int code = reply.readInt();
			String msg = reply.readString();
			// A refused hello leaves a connection no session can use.
			if (hello) {
				close();
				throw new HelloNAKException(code, msg);
			}
			throw new CSSException(code, msg);
		case MessageType.TypeSISNotify:
		case MessageType.TypeSISASYNCNotify:
			int type = reply.readInt();
			reply.readInt();					// subtype
			String text = reply.readString();
			if (type == SISNotifyType.TypeNoAccept)
				throw new MaxTasksException(65535, text);
			if (type == SISNotifyType.TypeProtocol) {
				close();
				throw new HelloNAKException(65535, text);
			}
			// Shutdown, timeout and the rest: the server is done with this connection.
			close();
			throw new ConMgrException(65535, text);
		default:
			close();
			throw new ConMgrException(65535, "Connection " + m_conId + ": unexpected message type " + reply.getMessageType());
		}
	}

	/**
	 * Ends the output side, then closes the connection, which is dropped by its caller.
	 */
	public void shutdownOutput()
	{
		try {
			if (m_io == m_socket)
				m_socket.shutdownOutput();
		} catch (IOException e) {
		}
		close();
	}

	/**
	 * Closes the socket and takes the connection out of its pool.
	 */
	void close()
	{
		m_closed = true;
		try {
			m_io.close();
			m_socket.close();
		} catch (IOException e) {
		}
		if (m_pool != null)
			m_pool.removeConnection(this);
	}
}
