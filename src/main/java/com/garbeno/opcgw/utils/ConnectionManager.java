package com.garbeno.opcgw.utils;

import java.io.IOException;

import org.apache.zookeeper.ZooKeeper;

/**
 * Holds the one registry connection of the process. The first successful connect fixes the server
 * and the credentials; later connects keep them.
 */
public class ConnectionManager {

	private static final ConnectionManager m_instance = new ConnectionManager();
	private ZKConnection m_conn = new ZKConnection();

	private ConnectionManager() {
	}

	public static ConnectionManager getInstance() {
		return m_instance;
	}

	/**
	 * Connects, then adds the digest credentials that the nodes' ACLs require.
	 */
	public synchronized void connect(String server, String user, String passwd) throws IOException, InterruptedException {
		m_conn.connect(server, user, passwd);
		m_conn.addZkAuth();
	}

	public ZooKeeper getConnection() {
		return m_conn.getConnection();
	}
}
