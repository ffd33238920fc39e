package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;

/**
 * The reply to a session hello. Body: server id, process id, task id and timestamp.
 */
public class SessHelloAck extends ACK
{
	private int m_serverId;
	private int m_procId;
	private int m_taskId;
	private int m_timestamp;

	public SessHelloAck()
	{
	}

	protected void readBody() throws CSSException
	{
		m_serverId = readInt();
		m_procId = readInt();
		m_taskId = readInt();
		m_timestamp = readInt();
	}

	public int getServerId()
	{ return m_serverId; }

	public int getProcId()
	{ return m_procId; }

	public int getTaskId()
	{ return m_taskId; }

	public int getTimestamp()
	{ return m_timestamp; }
}
