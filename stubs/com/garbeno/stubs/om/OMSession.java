/*
 * Stand-in part: one server session of the object-manager stand-in (OMServer), which stands in for
 * the object-manager application server the client libraries talk to.
 */
package com.garbeno.stubs.om;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A session opened by a hello, named by its task id in every request header, whichever connection
 * the request comes on. Handlers keep their state for it in values().
 */
public class OMSession
{
	private final int m_taskId;
	private final int m_timeoutSec;
	private final Map<String, Object> m_values = new ConcurrentHashMap<String, Object>();
	private final AtomicInteger m_nextObjId = new AtomicInteger(1);
	private volatile String m_instance;
	private volatile String m_user;

	OMSession(int taskId, int timeoutSec)
	{
		m_taskId = taskId;
		m_timeoutSec = timeoutSec;
	}

	void logon(String instance, String user)
	{
		m_instance = instance;
		m_user = user;
	}

	public int getTaskId()
	{ return m_taskId; }

	/**
	 * The session timeout the client asked for in its hello, in seconds.
	 */
	public int getTimeoutSec()
	{ return m_timeoutSec; }

	public boolean isLoggedOn()
	{ return m_user != null; }

	/**
	 * The logon's instance ("/Enterprise/ObjMgr") and user; null before the logon.
	 */
	public String getInstance()
	{ return m_instance; }

	public String getUser()
	{ return m_user; }

	/**
	 * A new object id (service, business object ...) unique within the session, from 1 up.
	 */
	public int newObjectId()
	{ return m_nextObjId.getAndIncrement(); }

	/**
	 * Handler state of this session.
	 */
	public Map<String, Object> values()
	{ return m_values; }
}
