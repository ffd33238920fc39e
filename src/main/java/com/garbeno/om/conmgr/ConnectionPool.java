package com.garbeno.om.conmgr;

import com.garbeno.common.common.CSSException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The connections to one server process, shared by all its sessions. getConnection hands out an
 * idle connection, opening new ones up to the pool size; past that, connections are shared and
 * requests wait their turn. A pool whose last connection dies removes itself from its manager.
 */
public class ConnectionPool
{
	private final SISString m_sis;
	private final int m_poolSize;
	private final IPoolManager m_mgr;
	private final int m_txTimeout;
	private final List<Connection> m_cons = new ArrayList<Connection>();
	private int m_next = 0;

	public ConnectionPool(SISString s, int poolSize, IPoolManager mgr, int txTimeoutMs)
	{
		m_sis = s;
		m_poolSize = poolSize;
		m_mgr = mgr;
		m_txTimeout = txTimeoutMs;
	}

	/**
	 * The key the manager stores this pool under: the pool key of the session handle the
	 * connect string was made from.
	 */
	public String getKey()
	{
		return m_sis.getPoolKey();
	}

	public synchronized void addConnection(Connection c)
	{
		c.setPool(this);
		m_cons.add(c);
	}

	/**
	 * An idle connection, a new one while the pool is below its size, or else the next one in
	 * turn. No hello is sent on a new connection: requests name their session themselves.
	 */
	public synchronized Connection getConnection() throws CSSException
	{
		for (Connection c : m_cons)
			if (!c.isBusy())
				return c;
		if (m_cons.size() < m_poolSize) {
			try {
				Connection c = new Connection(m_sis, m_txTimeout);
				addConnection(c);
				return c;
			} catch (IOException e) {
				throw new ConMgrException(65535, "Unable to connect to " + m_sis.getHost() + ":" + m_sis.getPort() + ": " + e, e);
			}
		}
		m_next = (m_next + 1) % m_cons.size();
		return m_cons.get(m_next);
	}

	void removeConnection(Connection c)
	{
		boolean empty;
		synchronized (this) {
			m_cons.remove(c);
			empty = m_cons.isEmpty();
		}
		if (empty && m_mgr != null)
			m_mgr.remove(this);
	}
}
