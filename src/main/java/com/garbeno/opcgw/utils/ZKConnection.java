/*
 * Wraps one ZooKeeper client handle together with the server string and digest credentials used to
 * open it. connect and reConnect create the handle and hand a latch and this object to a
 * ZKConnectionWatcher. They then wait up to 180 seconds on the latch and keep the handle only if
 * the connected status is true by then; otherwise they close it. The status flag is read and
 * written under this object's lock.
 */
package com.garbeno.opcgw.utils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.ZooKeeper;

public class ZKConnection {

	private ZooKeeper m_ZKHandle;
	private String m_ZKServer;
	private CountDownLatch connectedSignal = new CountDownLatch(1);
	private Boolean m_ConnectedStatus = false;
	private String m_UserName;
	private String m_UserPassword;

	public ZKConnection() {
		m_ConnectedStatus = false;
	}

	public void connect(String server, String user, String passwd) throws IOException, InterruptedException {
		// Does nothing when a handle already exists, so a second call with other arguments keeps
		// the first server and credentials.
		if (m_ZKHandle == null) {
			if (server == null || server.isEmpty() || user == null || user.isEmpty() || passwd == null
					|| passwd.isEmpty()) {
				throw new IOException();
			}
			m_ZKServer = server;
			m_UserName = user;
			m_UserPassword = passwd;
			connectedSignal = new CountDownLatch(1);
			m_ZKHandle = new ZooKeeper(m_ZKServer, 30000,
					new ZKConnectionWatcher(connectedSignal, this));
			// Waits at most 180 s. On timeout, the status check below decides the outcome; a handle
			// that did not connect is closed and cleared, so a later connect builds a new one.
			connectedSignal.await(180L, TimeUnit.SECONDS);

			synchronized (this) {
				if (m_ConnectedStatus == false) {
					close();
					throw new IOException();
				}
			}
		}
	}
	
	/**
	 * Registers the stored credentials as a digest identity in user:password form. The handle must
	 * exist, so this call belongs after a successful connect.
	 */
	public synchronized void addZkAuth()
	{
        StringBuilder authInfoBuilder = new StringBuilder();
        authInfoBuilder.append(m_UserName);
        authInfoBuilder.append(':');
        authInfoBuilder.append(m_UserPassword);

        String authInfo = authInfoBuilder.toString();
        String scheme = new String("digest");

        m_ZKHandle.addAuthInfo(scheme, authInfo.getBytes());
	}

	/**
	 * Rebuilds a closed handle from the server and credentials stored by an earlier connect,
	 * requesting a 3000000 ms session timeout instead of 30000 ms.
	 */
	public void reConnect() throws IOException, InterruptedException {
		if (m_ZKHandle == null) {
			if (m_ZKServer == null || m_ZKServer.isEmpty() || m_UserName == null || m_UserName.isEmpty() || m_UserPassword == null
					|| m_UserPassword.isEmpty()) {
				throw new IOException();
			}
			connectedSignal = new CountDownLatch(1);
			m_ZKHandle = new ZooKeeper(m_ZKServer, 3000000,
					new ZKConnectionWatcher(connectedSignal, this));
			connectedSignal.await(180L, TimeUnit.SECONDS);

			synchronized (this) {
				if (m_ConnectedStatus == false) {
					close();
					throw new IOException();
				}
			}
		}
	}


	synchronized public Boolean getStatus() {
		return m_ConnectedStatus;
	}

	public ZooKeeper getConnection() {
		return m_ZKHandle;
	}

	public String getServer() {
		return m_ZKServer;
	}

	/**
	 * Clears the handle even when closing is interrupted, so connect or reConnect can build a new
	 * one afterwards.
	 */
	public void close() {
		try {
			if (m_ZKHandle != null) {
				m_ZKHandle.close();
			}
			m_ZKHandle = null;
		} catch (InterruptedException e) {
			return;
		} finally {
			m_ZKHandle = null;
		}
	}

	synchronized public void setStatus(Boolean status) {
		m_ConnectedStatus = status;
	}
}
